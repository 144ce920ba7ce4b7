/*
 * A Serializable set of search filter strings that includes an end time, kept in package-private
 * fields with no logic.
 */
package com.valnetec.android.sco.maintaintask;

import java.io.Serializable;

class SearchLayoutResults implements Serializable {
    String dateStr;
    String resTypeStr;
    String actionStr;
    String resNameStr;
    String taskNameStr;
    String maintenanceManStr;
    String endTimeStr;
    String organizationStr;
}
