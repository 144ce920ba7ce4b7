/*
 * Download states for an offline map city, each holding the label passed to its constructor in
 * message.
 */
package com.valnetec.android.sco.utils.widgets.offlinemap;

/**
 * 下载状态
 */
public enum OfflineMapLoadingStatus {

    DOWNLOADING("正在下载"), WAITING("等待中"), PAUSING("暂停中"), DOWNLOADED("已下载");

    String message;

    OfflineMapLoadingStatus(String message) {
        this.message = message;
    }
}
