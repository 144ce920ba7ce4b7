// Stand-in for the AMap 3D map SDK's AMapException (thrown by the offline map manager).
package com.amap.api.maps;

public class AMapException extends Exception {
    public static final String ERROR_ILLEGAL_VALUE = "非法参数";
    public static final String ERROR_UNKNOWN = "未知的错误";

    private final String errorMessage;

    public AMapException(String errorMessage) {
        super(errorMessage);
        this.errorMessage = errorMessage;
    }

    public AMapException() {
        this(ERROR_UNKNOWN);
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
