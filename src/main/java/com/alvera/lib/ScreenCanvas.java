/*
 * Off-screen Canvas bound to a fixed 480×800 ARGB bitmap, so the game draws in one logical size
 * and drawBufferTo copies the result onto a real canvas. The static context from setContext must
 * be set before construction and before any asset or string lookup, and setScreenSize keeps the
 * scale from buffer to screen. fillPaint serves shapes and bitmaps, textPaint serves text. In the
 * bitmap helpers, anchor bit 1 centers and 8 right-aligns horizontally, 2 centers and 32
 * bottom-aligns vertically, otherwise the point is top-left.
 */
package com.alvera.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;

import com.alvera.gemstyle.R;

import java.io.InputStream;

public final class ScreenCanvas extends Canvas {
    public static Context context;
    public static float screenHeight;
    public static float screenWidth;
    public static float scaleX;
    public static float scaleY;
    static BitmapFactory.Options decodeOptions;
    Bitmap tempBitmap;
    Rect clipBounds = new Rect();
    public Paint fillPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    Rect tmpRect = new Rect();
    Bitmap canvasBitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);

    public static void setContext(Context c) {
        context = c;
    }

    /**
     * The typeface is loaded from context's assets, so context must already be set. Binding to
     * canvasBitmap makes every draw land in the buffer.
     */
    public ScreenCanvas() {
        setBitmap(this.canvasBitmap);
        new BitmapFactory.Options().inPreferredConfig = Bitmap.Config.ARGB_8888;
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setSubpixelText(true);
        this.textPaint.setLinearText(true);
        this.textPaint.setTextSize(20.0f);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/myfont.TTF");
        this.textPaint.setTypeface(typeface);
        this.fillPaint.setStrokeWidth(1.0f);
        this.clipBounds = getClipBounds();
    }

    /**
     * Region.Op.REPLACE discards the current clip instead of intersecting it, so this widens back
     * to the full buffer, and clipBounds mirrors the new clip.
     */
    public final void resetClip() {
        this.clipBounds.left = 0;
        this.clipBounds.top = 0;
        this.clipBounds.right = 480;
        this.clipBounds.bottom = 800;
        super.clipRect(0.0f, 0.0f, 480.0f, 800.0f, Region.Op.REPLACE);
    }

    public final void setTextSize(float f) {
        this.textPaint.setTextSize(f);
    }

    public final void fillRect(float x, float y, float width, float height) {
        this.fillPaint.setStyle(Paint.Style.FILL);
        drawRect(x, y, x + width, y + height, this.fillPaint);
    }

    public final void setAlpha(int a) {
        this.fillPaint.setAlpha(a);
    }

    /**
     * Converts size to edges, so (10, 20, 100, 50) gives right 110 and bottom 70; REPLACE lets the
     * new clip extend beyond the previous one.
     */
    public final void setClip(int x, int y, int width, int height) {
        this.clipBounds.left = x;
        this.clipBounds.top = y;
        this.clipBounds.right = x + width;
        this.clipBounds.bottom = y + height;
        super.clipRect(this.clipBounds, Region.Op.REPLACE);
    }

    /**
     * Returns null when the asset cannot be opened or decoded.
     */
    public static Bitmap loadBitmap(String input) {
        Bitmap temp = null;
        try {
            InputStream stream = context.getAssets().open(input);
            temp = BitmapFactory.decodeStream(stream, null, decodeOptions);
            stream.close();
        } catch (Exception e) {
        }
        return temp;
    }

    /**
     * Ratio of the real screen to the 480×800 buffer: 720×1280 gives scaleX 1.5 and scaleY 1.6.
     */
    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        scaleX = screenWidth / 480.0f;
        scaleY = screenHeight / 800.0f;
    }

    public final void drawImage(Bitmap image) {
        drawBitmap(image, 0.0f, 0.0f, this.fillPaint);
    }

    public static Bitmap loadPngBitmap(String name) {
        return loadBitmap(name + ".png");
    }

    public static String getLanguage() {
        return context.getString(R.string.lang);
    }

    /**
     * Rotates 180° about (rx, ry) and draws centered there, so a 40×20 bitmap at (100, 100) covers
     * 80..120 by 90..110 upside down. save/restore keeps the transform from leaking.
     */
    public final void drawBitmapInverted(Bitmap source, float rx, float ry) {
        int w2 = source.getWidth() / 2;
        int h2 = source.getHeight() / 2;
        save();
        translate(rx, ry);
        rotate(180.0f);
        drawBitmap(source, -w2, -h2, this.fillPaint);
        restore();
    }

    /**
     * The canvas itself is scaled, so the position is divided by the scale to land the anchor at
     * unscaled (x, y). For example, a 100-pixel-wide bitmap at scale 2 with anchor 1 gets offset
     * 100 and spans x-100 to x+100.
     */
    public final void drawBitmapScaled(Bitmap source, float x, float y, float scaleX2, float scaleY2, int anchor) {
        int xOffset = 0;
        int yOffset = 0;
        if ((anchor & 1) != 0) {
            xOffset = (int) ((source.getWidth() * scaleX2) / 2.0f);
        } else if ((anchor & 8) != 0) {
            xOffset = (int) (source.getWidth() * scaleX2);
        }
        if ((anchor & 2) != 0) {
            yOffset = (int) ((source.getHeight() * scaleY2) / 2.0f);
        } else if ((anchor & 32) != 0) {
            yOffset = (int) (source.getHeight() * scaleY2);
        }
        save();
        scale(scaleX2, scaleY2);
        drawBitmap(source, (x - xOffset) / scaleX2, (y - yOffset) / scaleY2, this.fillPaint);
        restore();
    }

    /**
     * A 64×32 bitmap with anchor 1|32 at (200, 300) gets its top-left at (168, 268).
     */
    public final void drawBitmapAnchored(Bitmap source, float x, float y, int anchor) {
        int xOffset = 0;
        int yOffset = 0;
        if ((anchor & 1) != 0) {
            xOffset = source.getWidth() / 2;
        } else if ((anchor & 8) != 0) {
            xOffset = source.getWidth();
        }
        if ((anchor & 2) != 0) {
            yOffset = source.getHeight() / 2;
        } else if ((anchor & 32) != 0) {
            yOffset = source.getHeight();
        }
        drawBitmap(source, x - xOffset, y - yOffset, this.fillPaint);
    }

    public final void drawBufferTo(Canvas target) {
        target.drawBitmap(this.canvasBitmap, 0.0f, 0.0f, this.fillPaint);
    }

    /**
     * drawText takes a baseline, so adding the text size makes y the top: size 20 at y 100 draws
     * on baseline 120.
     */
    public final void drawString(String s, float x, float y) {
        drawText(s, x, y + ((int) this.textPaint.getTextSize()), this.textPaint);
    }

    /**
     * Vertically, anchor 2 lowers the baseline by half the size, 32 treats y as the baseline, and
     * anything else treats y as the top. The mask filter is cleared afterwards so later text is
     * plain.
     */
    public final void drawEmbossedString(String s, float x, float y, int anchor) {
        int xOffset = 0;
        int yOffset = 0;
        if ((anchor & 1) != 0) {
            xOffset = (int) (this.textPaint.measureText(s) / 2.0f);
        } else if ((anchor & 8) != 0) {
            xOffset = (int) this.textPaint.measureText(s);
        }
        int txtHeight = (int) this.textPaint.getTextSize();
        if ((anchor & 2) != 0) {
            yOffset = (int) (this.textPaint.getTextSize() / 2.0f);
        } else if ((anchor & 32) == 0) {
            yOffset = txtHeight;
        }
        this.textPaint.setMaskFilter(new EmbossMaskFilter(new float[]{-1.0f, -1.0f, 1.0f}, 0.6f, 10.0f, 1.0f));
        drawText(s, x - xOffset, y + yOffset, this.textPaint);
        this.textPaint.setMaskFilter(null);
    }

    /**
     * Copies the current buffer into a fresh bitmap, then rebinds to canvasBitmap so drawing
     * continues there. The snapshot stays in tempBitmap until releaseTempBitmap recycles it.
     */
    public final void captureFrame() {
        this.tempBitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        this.tempBitmap.eraseColor(0);
        setBitmap(this.tempBitmap);
        drawBitmap(this.canvasBitmap, 0.0f, 0.0f, null);
        setBitmap(this.canvasBitmap);
    }

    public final void fillRoundRect(float x, float y, float w, float h) {
        this.fillPaint.setStyle(Paint.Style.FILL);
        drawRoundRect(new RectF(x, y, x + w, y + h), 2.0f, 2.0f, this.fillPaint);
    }

    /**
     * A color with a zero alpha byte takes the paint's current alpha, so 0x00FF0000 under alpha
     * 128 becomes 0x80FF0000; setAlpha then setFillColor therefore tints at that alpha.
     */
    public final void setFillColor(int rgbColor) {
        if ((rgbColor & 0xff000000) == 0) {
            rgbColor |= this.fillPaint.getAlpha() << 24;
        }
        this.fillPaint.setColor(rgbColor);
    }

    /**
     * Always a 56×56 square; the style goes back to FILL so later fills are unaffected.
     */
    public final void drawRectOutline(int rx, int ry) {
        this.fillPaint.setStyle(Paint.Style.STROKE);
        drawRect(rx, ry, rx + 56, ry + 56, this.fillPaint);
        this.fillPaint.setStyle(Paint.Style.FILL);
    }

    public final void releaseTempBitmap() {
        if (this.tempBitmap != null) {
            this.tempBitmap.recycle();
            this.tempBitmap = null;
        }
    }

    public final void setTextColor(int rgbColor) {
        if ((rgbColor & 0xff000000) == 0) {
            rgbColor |= this.textPaint.getAlpha() << 24;
        }
        this.textPaint.setColor(rgbColor);
    }

    /**
     * Unlike setFillColor, a missing alpha here means opaque, and the previous color, alpha
     * included, is restored afterwards.
     */
    public final void fillScreen(int rgbColor) {
        int oldColor = this.fillPaint.getColor();
        if ((rgbColor & 0xff000000) == 0) {
            this.fillPaint.setColor(0xff000000 | rgbColor);
        } else {
            this.fillPaint.setColor(rgbColor);
        }
        drawRect(0.0f, 0.0f, 480.0f, 800.0f, this.fillPaint);
        this.fillPaint.setColor(oldColor);
    }
}
