/*
 * Turns icon-font glyphs into drawables and map-marker bitmaps. Icons are looked up from a
 * character and rendered through IconicsDrawable at a color resource and dp size. The marker
 * helpers pass the rendered bitmap to createDrawable, which draws a short bold label on a copy and
 * recycles the original.
 */
package com.valnetec.android.sco.utils.icons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.utils.OsUtil;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

/**
 * 自定义图标字体(CableMaterial)的工具
 *
 */
public class CableIconUtils {

    /**
     * Linear scan of all CableMaterial icons comparing glyph characters; an unknown character
     * returns a fixed default icon rather than null.
     */
    public static CableMaterial.Icon getIcon(char ch) {
        for (CableMaterial.Icon icon : CableMaterial.Icon.values()) {
            if (ch == icon.getCharacter()) {
                return icon;
            }
        }
        return CableMaterial.Icon.icon_yunweirizhi;
    }

    /**
     * Copies imgSrc onto a new ARGB_8888 bitmap of the same size and draws txtValue on it; imgSrc
     * is recycled at the end, so callers must not use it afterwards.
     */
    public static Bitmap createDrawable(Bitmap imgSrc, String txtValue, Context context) {
        Rect rect = null;
        int width = imgSrc.getWidth();
        int height = imgSrc.getHeight();
        Bitmap imgTemp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(imgTemp);

        final Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        rect = new Rect(0, 0, width, height);
        Rect rectDst = new Rect(0, 0, width, height);
        canvasTemp.drawBitmap(imgSrc, rect, rectDst, paint);
        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        paint2.setTextSize(OsUtil.dp2px(context, 8));
        paint2.setTypeface(Typeface.DEFAULT_BOLD);
        paint2.setColor(Color.BLACK);
        paint2.setTextAlign(Paint.Align.CENTER);
        // With center alignment, x is the label's midpoint and y its baseline. 13dp is half of the
        // 26dp icons that callers here render, so the label is centered across such an icon with
        // its baseline 12dp from the top.
        canvasTemp.drawText(txtValue, OsUtil.dp2px(context, 13), OsUtil.dp2px
                (context, 12), paint2);
        canvasTemp.save(Canvas.ALL_SAVE_FLAG);
        canvasTemp.restore();

        imgSrc.recycle();
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), imgTemp);

        // The bitmap returned is imgTemp, the new copy wrapped by the drawable.
        return drawable.getBitmap();
    }

    /**
     * Always renders the fixed location glyph at 26dp; ColorRes is a color resource id resolved
     * through getResources().getColor.
     */
    public static Bitmap getLocationDrawableByText(Context context, String txt, int ColorRes) {
        IconicsDrawable iconicsDrawable = new IconicsDrawable(context, CableMaterial.Icon.icon_dingwei);
        iconicsDrawable.color(context.getResources().getColor(ColorRes)).sizeDp(26);

        return createDrawable(iconicsDrawable.toBitmap(), txt, context);
    }

    public static Bitmap getLocationDrawableByText(Context context, String txt) {
        return getLocationDrawableByText(context, txt, R.color.common_button_color);
    }

    /**
     * 在指定图标上绘制文字，获取不同颜色的地图覆盖物
     *
     * @param context   上下文
     * @param text      绘制的文字
     * @param ColorRes  图标颜色资源
     * @param iconValue 图标
     * @param size      未使用，图标固定为26dp
     * @return 绘制后的位图
     */
    public static Bitmap getBitmapByText(Context context, String text, int ColorRes, CableMaterial.Icon iconValue, int size) {
        IconicsDrawable iconicsDrawable = new IconicsDrawable(context, iconValue);
        iconicsDrawable.color(context.getResources().getColor(ColorRes)).sizeDp(26);
        return createDrawable(iconicsDrawable.toBitmap(), text, context);
    }



    /**
     * The two getDrawable overloads differ only in icon font: this one takes CableMaterial icons
     * and the next takes Google Material icons. Both return the drawable itself rather than a
     * bitmap.
     */
    public static IconicsDrawable getDrawable(Context context, CableMaterial.Icon iconValue, int color, int sizeDp) {
        IconicsDrawable iconicsDrawable = new IconicsDrawable(context, iconValue);
        iconicsDrawable.color(context.getResources().getColor(color)).sizeDp(sizeDp);
        return iconicsDrawable;
    }

    public static IconicsDrawable getDrawable(Context context, GoogleMaterial.Icon iconValue, int color, int sizeDp) {
        IconicsDrawable iconicsDrawable = new IconicsDrawable(context, iconValue);
        iconicsDrawable.color(context.getResources().getColor(color)).sizeDp(sizeDp);
        return iconicsDrawable;
    }
}
