/*
 * Shows one content widget through a clipped box at (40,200) sized 400x360, shifting it by a
 * floating offset held in VectorF's speedX/speedY. Drag actions (2) move the offset directly from
 * MainViewT.dragDelta, with growing resistance past either end. When not dragging, draw each frame
 * eases the offset toward the target, or coasts on vertical velocity that decays, snaps to
 * scrollStep and pulls overscroll back inside bounds. Scrollbar hints fade out after a drag.
 */
package com.alvera.lib;

/**
 * A basic scroller around a single content widget, with easing and scrollbar hints.
 */
public final class ScrollPanel extends Widget {
    /**
     * Holds the scrollHorizontal/scrollVertical bits for the axes where the content is larger than
     * the box.
     */
    public int flags;

    Widget content;
    /**
     * Scroll position in content pixels; target is where it eases to.
     */
    VectorF offset = new VectorF();
    Position target = new Position();
    /**
     * Scrollable extent, never smaller than the box. For example, 400x900 content gives (400,900)
     * with only vertical scrolling.
     */
    Position bounds = new Position();
    /**
     * Fling amount per frame, one third of the last drag step. The integer division on dragDelta
     * makes a step of 7 give 2.
     */
    VectorF velocity = new VectorF();
    boolean dragging;
    /**
     * scrollStep is the snap unit, where 1 means no snapping. hintAlpha is a 0–960 fade timer for
     * the hints.
     */
    int scrollStep, hintAlpha;

    public ScrollPanel(Widget widget) {
        left = 40;
        top = 200;
        width = 400;
        height = 360;

        content = widget;
        scrollStep = 1;

        offset.speedX = 0;
        offset.speedY = 0;
        bounds.posX = widget.width;
        bounds.posY = widget.height;

        if (bounds.posX > width) flags |= Flags.scrollHorizontal;
        else bounds.posX = width;
        if (bounds.posY > height) flags |= Flags.scrollVertical;
        else bounds.posY = height;
    }

    private void setTargetX(int posX) {
        target.posX = posX;
    }

    private void setTargetY(int posY) {
        target.posY = posY;
    }

    // Ignore actions
    @Override
    public final void onAction(int cmd) {
    }

    @Override
    public final void draw(ScreenCanvas renderer) {
        renderer.setClip(left, top, width, height);
        // The content is placed at the box origin minus the offset, and the clip hides what lies
        // outside.
        content.setPosition(left - (int) offset.speedX, top - (int) offset.speedY);
        content.draw(renderer);
        renderer.resetClip();

        // Drag or easing...
        if (dragging) {
            hintAlpha = 960;
        } else {
            // Once the offset has reached the target, vertical velocity decays by frameTime × 0.01
            // per frame. At 24 ms that is 0.24, so a velocity of 6 stops after 25 frames.
            if (target.posX == (int) offset.speedX && target.posY == (int) offset.speedY) {
                if (velocity.speedY > Scene.frameTime * .01f) velocity.speedY -= Scene.frameTime * .01f;
                else if (velocity.speedY < -Scene.frameTime * .01f) velocity.speedY += Scene.frameTime * .01f;
                else velocity.speedY = 0.0f;

                offset.speedX -= velocity.speedX;
                // target follows the offset so the next frame stays in this coasting branch.
                target.posX = (int) offset.speedX;

                offset.speedY -= velocity.speedY;
                target.posY = (int) offset.speedY;

                // Snap the target to multiples of scrollStep
                if (scrollStep > 1) {
                    // Vertical snapping takes priority. Integer division truncates, so an offset
                    // of 130 with step 50 targets 100.
                    if ((flags & Flags.scrollVertical) != 0 && (int) offset.speedY % scrollStep != 0) {
                        setTargetY(((int) offset.speedY / scrollStep) * scrollStep);
                    } else if ((flags & Flags.scrollHorizontal) != 0 && (int) offset.speedX % scrollStep != 0) {
                        setTargetX(((int) offset.speedX / scrollStep) * scrollStep);
                    }
                }
            } else {
                // Each frame closes frameTime/size of the remaining gap, 24/400 = 6% at 24 ms;
                // velocity is cleared, so no coasting follows easing.
                offset.speedX += (target.posX - offset.speedX) * Scene.frameTime / (float)width; // ease towards the target
                offset.speedY += (target.posY - offset.speedY) * Scene.frameTime / (float)height;
                velocity.speedY = 0.0f;
                velocity.speedX = 0.0f;
            }

            // Counts down in milliseconds, so the hints fade out within 960 ms.
            hintAlpha -= Scene.frameTime;
            if (hintAlpha < 0) hintAlpha = 0;
        }
        // Touches find the content where the next frame draws it.
        content.setPosition(left - (int) offset.speedX, top - (int) offset.speedY);

        //~ Scrollbar hints
        renderer.setFillColor(0xFF777777);
        renderer.setAlpha(hintAlpha >> 3); // hintAlpha is 0 - 960
        // Past the left end, the target is pulled back to 0 and the bar shrinks by the overscroll.
        // With width 400, bounds 800 and offset -40, the length is 200 - 20 = 180.
        if (offset.speedX < 0) {
            if (!dragging) setTargetX(0);
            renderer.fillRoundRect(left, top + height, ((width * width) / bounds.posX) + (offset.speedX * width / bounds.posX), 5);
        } else {
            // Past the right end, the target is pulled back to the last full page.
            if (offset.speedX > (bounds.posX - width)) {
                if (!dragging) setTargetX(bounds.posX - width);
                renderer.fillRoundRect(left + (offset.speedX * width / bounds.posX), top + height, width - (offset.speedX * width / bounds.posX), 5);
            } else if ((flags & Flags.scrollHorizontal) != 0 && hintAlpha > 0) {
                // A normal hint has length width²/bounds at offset × width/bounds, shown only when
                // scrolling is possible and the hint is still fading.
                renderer.fillRoundRect(left + (offset.speedX * width / bounds.posX), top + height, width * width / bounds.posX, 5);
            }
        }

        // The vertical bar follows the same rules along the right edge.
        if (offset.speedY < 0) {
            if (!dragging) setTargetY(0);
            renderer.fillRoundRect(left + width - 5, top, 5, ((height * height) / bounds.posY) + (offset.speedY * height / bounds.posY));
        } else {
            if (offset.speedY > (bounds.posY - height)) {
                if (!dragging) setTargetY(bounds.posY - height);
                renderer.fillRoundRect(left + width - 5, top + (offset.speedY * height / bounds.posY), 5, height - (offset.speedY * height / bounds.posY));
            } else if ((flags & Flags.scrollVertical) != 0 && hintAlpha > 0) {
                renderer.fillRoundRect(left + width - 5 , top + (offset.speedY * height / bounds.posY), 5, height * height / bounds.posY);
            }
        }
        renderer.setAlpha(0xFF);
    }

    @Override
    public final boolean handleTouch(int action, int x, int y) {
        // Action 2 is taken as a drag step wherever it lands and always reports it handled.
        if (action == 2) {
            do {
                // Left-right
                if ((flags & Flags.scrollHorizontal) == 0) break;

                velocity.speedX = game.mainView.dragDelta.posX / 3;
                offset.speedX -= game.mainView.dragDelta.posX;
                // Past an end, part of the step is given back in proportion to the overscroll.
                // From -80 with a +20 step the offset becomes -100, then gets 20 × 100 / 400 = 5
                // back, ending at -95.
                if (offset.speedX < 0) offset.speedX += (game.mainView.dragDelta.posX * -offset.speedX) / width;
                else if (offset.speedX > (bounds.posX - width))
                    offset.speedX += (game.mainView.dragDelta.posX * (offset.speedX - (bounds.posX - width))) / width;

                // target matches the offset, so no easing happens mid-drag.
                target.posX = (int) offset.speedX;
                break;
            } while (true);

            do {
                // Top-down
                if ((flags & Flags.scrollVertical) == 0) break;

                velocity.speedY = game.mainView.dragDelta.posY / 3;
                offset.speedY -= game.mainView.dragDelta.posY;
                if (offset.speedY < 0) offset.speedY += (game.mainView.dragDelta.posY * -offset.speedY) / height;
                else if (offset.speedY > (bounds.posY - height))
                    offset.speedY += (game.mainView.dragDelta.posY * (offset.speedY - (bounds.posY - height))) / height;

                target.posY = (int) offset.speedY;
                break;
            } while (true);

            dragging = true;
            return true;
        } else if (contains(x, y)) {
            // Other actions inside the box reach the content, which was already placed where it
            // was drawn. dragging stays set only for action 0.
            dragging = action == 0;
            return content.handleTouch(action, x, y);
        }
        return false;
    }
}
