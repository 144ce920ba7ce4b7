/*
 * Immutable reply: requestCode pairs it with the request that was sent, and data is optional, left
 * null by the three-argument constructor.
 */
package com.valnetec.android.sco.entity;

public class NetResult {
    public final int resultCode;
    public final String message; // 服务器返回信息
    public final int requestCode;// 发送的时候的标识码
    public final Object data;

    public NetResult(int requestCode, int resultCode, String message) {
        this(requestCode, resultCode, message, null);
    }

    public NetResult(int requestCode, int resultCode, String message, Object data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.message = message;
        this.data = data;
    }
}
