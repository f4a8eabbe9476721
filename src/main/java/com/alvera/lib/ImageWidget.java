package com.alvera.lib;

import android.graphics.Bitmap;

/**
 * A Widget displaying only a single Image.
 */
public abstract class ImageWidget extends Widget {
    protected Bitmap image, pressedImage;

    /**
     * A null image name gives a zero size widget that draws nothing.
     */
    public ImageWidget(int x, int y, String imageName) {
        setPosition(x, y);

        if (imageName != null) {
            image = ScreenCanvas.loadBitmap(imageName);
            width = image.getWidth();
            height = image.getHeight();
        } else {
            width = 0;
            height = 0;
        }
        hovered = false;
        pressed = false;
    }

    /**
     * Set the origin of this widget
     */
    @Override
    public final void setPosition(int x, int y) {
        left = x;
        top = y;
    }

    /**
     * Draw the image if we're not disabled (draws nothing, if image is null).
     */
    @Override
    public final void draw(ScreenCanvas renderer) {
        if (disabled) return;
        // Images are drawn centred on the widget box; 0x3 is passed to drawBitmapAnchored as the
        // anchor.
        if (pressed && pressedImage != null)
            renderer.drawBitmapAnchored(pressedImage, left + (width >> 1), top + (height >> 1), 0x3);
        else if (image != null)
            renderer.drawBitmapAnchored(image, left + (width >> 1), top + (height >> 1), 0x3);
    }

    /**
     * Change the image, releasing the old, and adjusting the origin to compensate for difference in size
     */
    public final void setImage(String imageName) {
        // The new image is loaded before the old one is recycled.
        Bitmap otherImage = ScreenCanvas.loadBitmap(imageName);

        if (image != null) image.recycle();

        image = otherImage;
        if (image != null) {
            // Keeps the centre fixed: going from a width of 100 to 60 moves left by 20.
            if (width != 0) left += (width - image.getWidth()) >> 1;
            width = image.getWidth();
            if (height != 0) top += (height - image.getHeight()) >> 1;
            height = image.getHeight();
        }
    }

    /**
     * Presses the widget on touches inside it and reports the action through onAction
     */
    @Override
    public final boolean handleTouch(int action, int x, int y) {
        // Actions 1 and 3 (release and click) inside the box unpress it and fire onAction(1); the
        // first other touch inside presses and fires onAction(2); a touch outside a pressed widget
        // fires onAction(0).
        boolean capture = false;
        do {
            if (disabled) break;
            if (contains(x, y)) {
                capture = true;
                if (action == 1 || action == 3) {
                    pressed = false;
                    onAction(1);
                    break;
                }
                if (pressed) break;
                pressed = true;
                onAction(2);
                break;
            }
            if (pressed) onAction(0);
            pressed = false;
            break;
        } while (true);
        return capture;
    }

    /**
     * Release the images
     */
    @Override
    public final void release() {
        if (image != null) {
            image.recycle();
            image = null;
        }
        if (pressedImage != null) {
            pressedImage.recycle();
            pressedImage = null;
        }
    }

    // Provide the widget with sanely reset position and size
    @Override
    public final void resetBounds()
    {
        left = 0;
        top = 0;
        width = 400;
        height = 80;
    }
}
