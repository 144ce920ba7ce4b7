/*
 * Holds the time of the most recent step, written by StepDetector and readable from any thread
 * through the volatile field; it starts at construction time.
 */
package com.valnetec.android.sco.utils.pedometer;

/**
 * 计步状态：最近一步的时间
 */
public class PedometerEntity {

    private volatile long lastStepTime;

    public PedometerEntity() {
        lastStepTime = System.currentTimeMillis();
    }

    void setLastStepTime(long lastStepTime) {
        this.lastStepTime = lastStepTime;
    }

    /**
     * 距最近一步(尚未走动时为开始计步)的毫秒数
     */
    public long getNowTimeSpace() {
        return System.currentTimeMillis() - lastStepTime;
    }
}
