// Stand-in for the AMap 3D map SDK's BitmapDescriptor: keeps what the icon was made from.
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.view.View;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;
    private final View view;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, View view, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.view = view;
        this.hue = hue;
    }

    /** The bitmap given to fromBitmap, the view drawn by fromView, or the default pin; null for a resource icon. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Test-facing: the resource id given to fromResource, else 0. */
    public int getResourceId() {
        return resourceId;
    }

    /** Test-facing: the view given to fromView, else null. */
    public View getView() {
        return view;
    }

    /** Test-facing: the hue of a default marker, else -1. */
    public float getHue() {
        return hue;
    }

    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }
}
