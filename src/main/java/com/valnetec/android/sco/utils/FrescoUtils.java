/*
 * Guards Fresco startup with a static flag checked under a class lock, so repeated calls from any
 * screen initialize it once, using the application context.
 */
package com.valnetec.android.sco.utils;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Fresco初始化，须在setContentView(含SimpleDraweeView)之前调用
 */
public class FrescoUtils {

    private static boolean initialized = false;

    public static synchronized void initFresoc(Context context) {
        if (!initialized) {
            Fresco.initialize(context.getApplicationContext());
            initialized = true;
        }
    }
}
