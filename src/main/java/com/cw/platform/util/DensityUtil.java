/*
 * Helpers that turn dp into pixels and draw a copy of a bitmap with rounded corners; both methods
 * are static, and the bitmap one returns null for null input.
 */
package com.cw.platform.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class DensityUtil {

    /** dp to pixels, rounded. */
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 3dp at density 1.5
        // gives 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A copy of bitmap with corners rounded by radius pixels. */
    public static Bitmap toRoundedBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null) return null;
        // ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle acts as a mask; with SRC_IN the bitmap drawn next keeps its pixels
        // only where that mask has already been painted.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return out;
    }
}
