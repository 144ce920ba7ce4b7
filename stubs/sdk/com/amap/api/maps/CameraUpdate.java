// Stand-in for the AMap 3D map SDK's CameraUpdate: a change applied to the map's camera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Change {
        /** The camera after this update, for a map of the given size in pixels. */
        CameraPosition apply(CameraPosition current, int width, int height);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
