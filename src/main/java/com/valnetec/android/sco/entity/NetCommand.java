/*
 * Immutable message whose three fields are final and set once; the two-argument constructor sets
 * requestCode to 0.
 */
package com.valnetec.android.sco.entity;

public class NetCommand {
    public final int requestCode;
    public final String id;
    public final String msg;

    public NetCommand(String id, String msg) {
        this(0, id, msg);
    }

    public NetCommand(int requestCode, String id, String msg) {
        this.requestCode = requestCode;
        this.id = id;
        this.msg = msg;
    }
}
