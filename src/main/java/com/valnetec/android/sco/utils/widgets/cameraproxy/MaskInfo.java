/*
 * Holds the stamping settings that CameraProxy passes between activities as a Serializable extra:
 * the corner, the text lines, a size budget and the output format. Each setter returns this, so
 * settings can be chained. The defaults are corner 0, no lines, 1,000,000 and JPEG.
 */
package com.valnetec.android.sco.utils.widgets.cameraproxy;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.List;

public class MaskInfo implements Serializable {
    /**
     * The same corner numbering as BitmapUtils.addMask: 0 top-left, 1 bottom-left, 2 bottom-right,
     * 3 top-right.
     */
    private int position = 0;
    /**
     * The list goes through Intent serialization only if the List implementation set here is
     * itself serializable, as ArrayList is.
     */
    private List<String> list = null;
    private long size = 1000000;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

    public int getPosition() {
        return position;
    }

    public MaskInfo setPosition(int position) {
        this.position = position;
        return this;
    }

    public List<String> getList() {
        return list;
    }

    public MaskInfo setList(List<String> list) {
        this.list = list;
        return this;
    }

    public long getSize() {
        return size;
    }

    public MaskInfo setSize(long size) {
        this.size = size;
        return this;
    }

    public Bitmap.CompressFormat getFormat() {
        return format;
    }

    public MaskInfo setFormat(Bitmap.CompressFormat format) {
        this.format = format;
        return this;
    }
}
