/*
 * Declares what a maintenance step supplies: its MaintenanceHistoryStep, LocalFile items for
 * upload, and a completion flag.
 */
package com.valnetec.android.sco.maintaintask;

import com.valnetec.android.sco.entity.LocalFile;
import com.valnetec.android.sco.entity.MaintenanceHistoryStep;

import java.util.List;

public interface MaintenanceStepInterface {
    MaintenanceHistoryStep getMaintenanceHistoryStep();

    List<LocalFile> getUpLoadFile();

    boolean isAllDone();
}
