/*
 * Holds the name of the app's own JPush message permission as a constant.
 */
package com.valnetec.android.sco;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.valnetec.android.sco.permission.JPUSH_MESSAGE";
  }
}
