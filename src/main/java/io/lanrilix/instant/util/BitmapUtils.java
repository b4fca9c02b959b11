/*
 * Resizes and combines bitmaps for display. scaleKeepAspect sets the longer side to a given size
 * and keeps the proportions; joinBitmaps places one bitmap beside or below another on a new
 * canvas, optionally scaling it first through scaleKeepAspect and rounding its corners. Both
 * methods recycle their input bitmaps, so callers must not draw or read those afterwards.
 */
package io.lanrilix.instant.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapUtils {

    public static Bitmap scaleKeepAspect(Bitmap src, int scaleValue) {
        Bitmap scaledBitmap = null;
        float ratio;
        int newWidth = 0;
        int newHeight = 0;
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();

        // Example: 400x200 scaled to 100 gives a ratio of 4 and a 100x50 result, the shorter side
        // truncated by the int cast. Square input becomes scaleValue on both sides.
        if(srcWidth > srcHeight) {
            newWidth = scaleValue;
            ratio = (float)srcWidth / scaleValue;
            newHeight = (int)(srcHeight / ratio);
        } else if(srcWidth < srcHeight) {
            newHeight = scaleValue;
            ratio = (float)srcHeight / scaleValue;
            newWidth = (int)(srcWidth / ratio);
        } else {
            newWidth = scaleValue;
            newHeight = scaleValue;
        }

        scaledBitmap = Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
        src.recycle();

        return scaledBitmap;
    }

    public static Bitmap joinBitmaps(Bitmap base, Bitmap add, int scaleSize, int gap, boolean horizontal, boolean rounded) {

        Bitmap result;
        Canvas canvas;
        Paint paint;
        Rect rect;
        RectF rectF;

        int baseWidth = 0;
        int baseHeight = 0;

        // Passing -1 keeps the added bitmap at its own size.
        if(scaleSize != -1) {
            add = scaleKeepAspect(add, scaleSize);
        }

        // With no base, the result takes the added bitmap's height (side by side) or width (stacked).
        if(base == null) {
            baseWidth = horizontal ? 0 : add.getWidth();
            baseHeight = horizontal ? add.getHeight() : 0;
        } else {
            baseWidth = base.getWidth();
            baseHeight = base.getHeight();
        }

        // Side by side, the width grows by gap plus the added width while the height stays the
        // base's, so any part of a taller added bitmap falls outside; stacked works the same with
        // the axes swapped. Example: base 100x50, add 40x40, gap 10, side by side gives 150x50
        // with add drawn at x=110.
        if(horizontal) {
            result = Bitmap.createBitmap(baseWidth + gap + add.getWidth(), baseHeight, Bitmap.Config.ARGB_8888);
        } else {
            result = Bitmap.createBitmap(baseWidth, baseHeight + gap + add.getHeight(), Bitmap.Config.ARGB_8888);
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        canvas = new Canvas(result);
        if(base != null)    canvas.drawBitmap(base, 0, 0, paint);

        if(horizontal) {
            // A rounded rectangle is painted where the added bitmap will go, then SRC_IN makes the
            // next draw keep only pixels inside that shape, giving corners of radius a quarter of
            // the added width. The base was drawn before the mode is set, so it is not masked.
            if(rounded) {
                rect = new Rect(baseWidth + gap, 0, baseWidth + gap + add.getWidth(), add.getHeight());
                rectF = new RectF(rect);
                canvas.drawRoundRect( rectF, add.getWidth()/4, add.getWidth()/4, paint );
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            }
            canvas.drawBitmap(add, baseWidth + gap, 0, paint);
        } else {
            if(rounded) {
                // In the stacked layout the mask spans the base width rather than the added width.
                rect = new Rect( 0, baseHeight + gap, baseWidth, baseHeight + gap + add.getHeight() );
                rectF = new RectF( rect );
                canvas.drawRoundRect( rectF, add.getWidth()/4, add.getWidth()/4, paint );
                paint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC_IN ) );
            }
            canvas.drawBitmap(add, 0, baseHeight + gap, paint);
        }

        if(base != null)    base.recycle();
        add.recycle();

        return result;
    }

}
