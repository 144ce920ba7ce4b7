// Stand-in for Fresco 0.9.0 com.facebook.drawee.backends.pipeline.Fresco, whose image pipeline
// needs Android-only native libraries. SimpleDraweeView loads its images itself, so initialize
// only records the application context.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    private static volatile Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static boolean hasBeenInitialized() {
        return sContext != null;
    }
}
