package com.alvera.lib;

/**
 * Abstract group of widgets which linearly scans its children registering touches
 * and drawing.
 */
public abstract class WidgetGroup extends Widget {
    Widget[] children;
    int focusIndex;
    public int selected;
    boolean vertical;

    /**
     * Constructor: resets the state; the subclass calls buildChildren once its own fields are set.
     */
    public WidgetGroup(int height) {
        left = 0;
        top = 0;
        width = 400;
        this.height = height;

        pressed = false;
        hovered = false;
        focusIndex = -1;

        vertical = true;
    }

    // Build the Widget group, abstract by design
    public abstract void buildChildren();

    /**
     * Move the group and all children by the same offset
     */
    @Override
    public final void setPosition(int x, int y) {
        for (int s = 0; s < children.length; s++)
        {
            // Children keep their offsets from the group origin; the group origin must change only
            // after they move.
            children[s].setPosition(children[s].left + x - left, children[s].top + y - top);
        }
        super.setPosition(x, y);
    }

    /**
     * Default behaviour: Initiate a call to draw on all children
     */
    @Override
    public final void draw(ScreenCanvas renderer) {
        for (int s = 0; s < children.length; s++) {
            children[s].draw(renderer);
        }
    }

    /**
     * Manually set the children Widgets.
     */
    public final void setChildren(Widget[] group) {
        selected = 0;
        children = group;
    }

    /**
     * Pass touch events to the first matching child of this Widget group
     */
    @Override
    public final boolean handleTouch(int action, int x, int y) {
        // A disabled group ignores all touches.
        if (disabled) return false;
        do {
            if (contains(x, y)) {
                for (int s = 0; s < children.length; s++)
                {
                    // Only the first visible, enabled child under the touch is used, in array
                    // order.
                    if (children[s].contains(x, y) && !children[s].hidden && !children[s].disabled) {
                        lastAction = action;
                        if (action == 1 || action == 3) {
                            pressed = true;
                            select(s);
                            onAction(1);
                            return true;
                        }
                        // A repeated touch on the child already pressed reports nothing more.
                        if (pressed && selected == s) return true;
                        pressed = true;
                        select(s);
                        onAction(2);
                        return true;
                    }
                }
                break;
            }

            // Touch outside: release the selected child unless hovered
            if (!hovered) {
                children[selected].pressed = false;
                pressed = false;
            }
            onAction(0);
            break;
        } while (true);
        return false;
    }

    // Select the requested child, resetting the previous selection
    private void select(int child) {
        // An index out of range or a hidden child leaves nothing selected, with selected set to
        // -1.
        if (child >= 0 && child < children.length) {
            if (selected >= 0 && selected < children.length)
                children[selected].pressed = false;
            if (!children[child].hidden) {
                selected = child;
                children[selected].pressed = true;
                return;
            }
        }

        children[selected].pressed = false;
        selected = -1;
    }

    // Get the requested child
    public final Widget getChild(int index) {
        // Only the upper bound is checked; a negative index throws.
        return index >= children.length ? null : children[index];
    }

    // Release all expensive resources of the children
    @Override
    public final void release() {
        for (int s = 0; s < children.length; s++)
        {
            if (children[s] != null) {
                children[s].release();
            }
        }
    }

    // Spread the children vertically or horizontally
    public final void layout() {
        Position p = new Position();
        if (vertical) {
            for (int s = 0; s < children.length; s++)
            {
                if (children[s] != null) {
                    // A single child is centred; otherwise children are spread evenly from top to
                    // bottom, for example three children in a box 200 high with 40 high children
                    // sit at offsets 0, 80 and 160.
                    if (children.length <= 1)
                        children[s].setPosition(left + ((width - children[s].width) >> 1), top + (height - children[s].height) / 2);
                    else
                        children[s].setPosition(left + ((width - children[s].width) >> 1), top + (((height - children[s].height)) * s / (children.length - 1)));
                }
            }
        } else {
            for (int s = 0; s < children.length; s++)
            {
                if (children[s] != null) {
                    if (children.length <= 1)
                        children[s].setPosition(left + ((width - children[s].width) >> 1), top + ((height - children[s].height) >> 1));
                    else
                        children[s].setPosition(left + (((width - children[s].width) * s / (children.length - 1))), top + ((height - children[s].height) >> 1));
                }
            }
        }
    }
}
