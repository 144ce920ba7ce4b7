/*
 * Single-method callback that hands over a string when an accept action fires.
 */
package com.valnetec.android.sco.utils.widgets;

public interface DialogUtilsInterface {
    void onAcceptClick(String editText);
}
