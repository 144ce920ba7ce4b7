// Stand-in for the AMap 3D map SDK's Text (a label on the map): keeps its options; remove() takes it off the map.
package com.amap.api.maps.model;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class Text {
    private static final AtomicInteger COUNT = new AtomicInteger();

    private final String id = "Text" + COUNT.incrementAndGet();
    private final List<Text> owner;
    private LatLng position;
    private String text;
    private int backgroundColor;
    private int fontSize;
    private final int alignX;
    private final int alignY;
    private boolean visible = true;
    private float zIndex;

    /** Made by AMap.addText; owner is the map's text list. */
    public Text(TextOptions options, List<Text> owner) {
        this.owner = owner;
        this.position = options.position;
        this.text = options.text;
        this.backgroundColor = options.backgroundColor;
        this.fontSize = options.fontSize;
        this.alignX = options.alignX;
        this.alignY = options.alignY;
        this.zIndex = options.zIndex;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getAlignX() {
        return alignX;
    }

    public int getAlignY() {
        return alignY;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Only records the flag, since nothing is drawn in this stub; in the SDK, setVisible also
     * shows or hides the label on the map.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void remove() {
        owner.remove(this);
    }

    public void destroy() {
        remove();
    }
}
