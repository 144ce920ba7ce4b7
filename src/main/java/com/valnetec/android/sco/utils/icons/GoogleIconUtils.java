/*
 * Finds the GoogleMaterial icon whose glyph character equals the given char by scanning every
 * icon, and returns gmd_3d_rotation when none matches.
 */
package com.valnetec.android.sco.utils.icons;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

/**
 * google_material图标字体的工具
 *
 */
public class GoogleIconUtils {

    public static GoogleMaterial.Icon getIcon(char ch) {
        for (GoogleMaterial.Icon icon : GoogleMaterial.Icon.values()) {
            if (ch == icon.getCharacter()) {
                return icon;
            }
        }
        return GoogleMaterial.Icon.gmd_3d_rotation;
    }

}
