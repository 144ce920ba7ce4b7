/*
 * Makes record ids from random UUIDs with the hyphens removed, leaving 32 hexadecimal characters.
 */
package com.valnetec.android.sco.utils;

import java.util.UUID;

/**
 * 生成记录编号
 */
public class UuidUtils {

    /**
     * 32位小写十六进制，不含"-"
     */
    public static String getId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
