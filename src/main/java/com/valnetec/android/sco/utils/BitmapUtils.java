/*
 * Makes bitmaps for map overlays and icons. zoomImg rescales an existing bitmap through a scale
 * matrix. drawableToBitmap either returns the bitmap a BitmapDrawable already holds or paints any
 * other drawable onto a new ARGB_8888 canvas. The two methods share no state.
 */
package com.valnetec.android.sco.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 地图覆盖物等图标用的位图工具(拍照压缩见cameraproxy.BitmapUtils)
 */
public class BitmapUtils {

    /**
     * 缩放到指定宽高，返回新位图，原图不回收
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        Matrix matrix = new Matrix();
        // Width and height get separate factors, so the aspect ratio is not kept; e.g. 200x100 to
        // 50x50 scales x by 0.25 and y by 0.5.
        matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    /**
     * Drawable转Bitmap，无固有尺寸时按1x1绘制
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // Returns the drawable's own bitmap rather than a new one, so recycling it also
            // affects the drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a fixed size, such as color drawables, report -1; the max turns that
        // into 1 so createBitmap gets a valid size.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds are set before drawing, because a drawable paints only inside its current bounds.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
