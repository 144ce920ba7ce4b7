/*
 * A Serializable holder for the search form's trimmed field texts, filled by
 * SearchLayoutViewHolder.getSearchContent; a blank field gives null.
 */
package com.valnetec.android.sco.maintaintask;

import java.io.Serializable;

class SearchLayoutResult implements Serializable {
    String dateStr;
    String resTypeStr;
    String actionStr;
    String resNameStr;
    String taskNameStr;
    String maintenanceManStr;
    String organizationStr;
    String stateStr;
}
