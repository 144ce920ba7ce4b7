/*
 * Loads work-order completion statistics from the server one page at a time and shows them through
 * a list adapter that keeps appending rows as the list scrolls. The View supplies the filters:
 * organization, date range, executor and work-order name. cacheInBackground builds a POST request
 * from these filters, parses the JSON reply into WorkScheduleData rows held in a temporary list,
 * and appendCachedData moves those rows into workScheduleDataList, which the presenter and the
 * adapter share. getAdapter must be called before queryAgain has any effect, and queryAgain
 * restarts loading from the first page.
 */
package com.valnetec.android.sco.manage.statistics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListAdapter;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.manage.OKHttpCookieClientProxy;
import com.valnetec.android.sco.utils.EndlessAdapter;
import com.valnetec.android.sco.utils.OsUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkSchedulePresenter {
    private View mView;
    private static final String TAG = "WorkSchedule";
    /**
     * Rows appended so far. Its size is the offset sent as "start" in the next request, so it must
     * be emptied whenever paging restarts.
     */
    List<WorkScheduleData> workScheduleDataList = new ArrayList<>();
    private WorkScheduleAdapterEndless adapterEndless;
    private Context mContext;

    public void setView(View _view) {
        mView = _view;
    }

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * One row per work order and executor. total, complete and completeRate stay 0 when the reply
     * leaves them out.
     */
    static class WorkScheduleData {
        String workOrderId;
        String workOrderName;
        String userId;
        String userName;
        String organizationId;
        String organizationName;
        int total;
        int complete;
        double completeRate;
    }


    interface View {
        void showToast(String msg);

        //获取单位id
        String getOrgId();

        //获取开始时间
        String getStartTime();

        //获取结束时间
        String getEndTime();

        //获取巡检人员id
        String getMaintenanceManId();

        //获取工单名称
        String getWorkOrderName();
    }


    /**
     * Wraps the caller's adapter in the endless adapter, which shows the data_loading layout while
     * a page is being fetched. The wrapper is kept so queryAgain can reset it, and each call
     * replaces the previous one.
     */
    ListAdapter getAdapter(Context mContext, ListAdapter adapter) {
        this.mContext = mContext;
        adapterEndless = new WorkSchedulePresenter.WorkScheduleAdapterEndless(mContext, adapter, R.layout.data_loading);
        return adapterEndless;

    }

    /**
     * The order matters: the pending load is stopped before the list is emptied, the empty list
     * makes the next "start" offset 0, and clearCurrent resets the page counter so the more-pages
     * test counts from the first page again.
     */
    public void queryAgain() {
        if (adapterEndless != null) {
            adapterEndless.stopLastTask();
            workScheduleDataList.clear();
            adapterEndless.restartAppending();
            adapterEndless.clearCurrent();
        }

    }


    class WorkScheduleAdapterEndless extends EndlessAdapter {

        OKHttpCookieClientProxy proxy = new OKHttpCookieClientProxy();

        private List<WorkScheduleData> tmpDataList;

        private JsonParser parser = new JsonParser();

        /**
         * Record count from the last reply's "recordsTotal", compared against pages fetched times
         * the page size.
         */
        private int total = 0;

        /**
         * Pages fetched since the last reset, reset to 0 by clearCurrent.
         */
        private int current = 0;

        private final int numberPerPage = 10;

        public WorkScheduleAdapterEndless(Context context, ListAdapter wrapped, int pendingResource) {
            super(context, wrapped, pendingResource);
        }


        public void clearCurrent() {
            current = 0;
            notifyDataSetChanged();
        }

        /**
         * Runs one page request and parses the reply into tmpDataList. Returns true only when more
         * records remain; it returns false otherwise, and also when the request gives null, in
         * which case current is not advanced.
         */
        @Override
        protected boolean cacheInBackground() throws Exception {
            Map<String, String> param = new HashMap<>();

            // The offset is the number of rows already appended, so after two full pages the next
            // request asks for start 20 with length 10.
            param.put("start", String.valueOf(workScheduleDataList.size()));
            param.put("length", String.valueOf(numberPerPage));

            String startTime = mView.getStartTime();
            //如果开始时间为空，则为今天
            if (TextUtils.isEmpty(startTime)) {
                Date date = new Date();
                startTime = ScoGlobal.TIMESTAMP_FMT.format(OsUtil.getZeroDateOfTime(date));
            } else {
                // A chosen day gets a time of day appended, so the range covers the whole start
                // day through the whole end day.
                startTime = startTime + " 00:00:00";
            }
            param.put("executeTimeMin", startTime);

            String endTime = mView.getEndTime();
            if (TextUtils.isEmpty(endTime)) {
                Date date = new Date();
                endTime = ScoGlobal.TIMESTAMP_FMT.format(OsUtil.getEndTimeOf(date));
            } else {
                endTime = endTime + " 23:59:59";
            }
            param.put("executeTimeMax", endTime + " ");

            // Optional filters are sent only when non-empty; an empty value leaves the parameter
            // out instead of sending a blank.
            String orgId = mView.getOrgId();
            if (!TextUtils.isEmpty(orgId)) {
                param.put("orgId", orgId);
            }

            String maintenanceId = mView.getMaintenanceManId();
            if (!TextUtils.isEmpty(maintenanceId)) {
                param.put("executor", maintenanceId);
            }

            String workOrderName = mView.getWorkOrderName();
            if (!TextUtils.isEmpty(workOrderName)) {
                param.put("workOrderName", workOrderName);
            }

            // The endpoint is ApiService.base with "comm" replaced by the statistics path;
            // String.replace substitutes every occurrence.
            String result = proxy.executePost(
                    ApiService.base.replace("comm", "forestry/workScheduleStatistics"), param);

            Log.v(TAG, "result is " + result);

            if (result != null) {
                ++current;
                JsonElement element = parser.parse(result);
                total = element.getAsJsonObject().get("recordsTotal").getAsInt();
                tmpDataList = new ArrayList<>();

                JsonArray data = element.getAsJsonObject().get("data").getAsJsonArray();
                for (JsonElement tmp : data) {
                    // 每个数据代表一个工单执行人统计情况

                    JsonObject dataSingle = tmp.getAsJsonObject();
                    WorkScheduleData workScheduleData = new WorkScheduleData();
                    // The counts are read as floats and cast to int, which truncates, so 2.7
                    // becomes 2; a missing key leaves the default 0.
                    if (dataSingle.has("total")) {
                        workScheduleData.total =
                                (int) dataSingle.get("total").getAsFloat();
                    }

                    if (dataSingle.has("complete")) {
                        workScheduleData.complete =
                                (int) dataSingle.get("complete").getAsFloat();
                    }
                    if (dataSingle.has("completeRate")) {
                        workScheduleData.completeRate =
                                dataSingle.get("completeRate").getAsFloat();
                    }

                    // These keys and the nested user object are required: Gson's get returns null
                    // for a missing key, so the following call throws and the page fails to load.
                    workScheduleData.workOrderId = dataSingle.get("workOrderId").getAsString();
                    workScheduleData.workOrderName = dataSingle.get("workOrderName").getAsString();

                    JsonObject user = dataSingle.get("user").getAsJsonObject();

                    workScheduleData.userId = user.get("_id").getAsString();
                    workScheduleData.userName = user.get("name").getAsString();
                    workScheduleData.organizationName = user.get("orgName").getAsString();
                    workScheduleData.organizationId = user.get("orgId").getAsString();

                    tmpDataList.add(workScheduleData);
                }

                // With a total of 25, loading continues after page 1 (10 < 25) and after page 2
                // (20 < 25). After page 3, 30 is not below 25, so loading stops.
                if (current * numberPerPage < total) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Moves the last fetched page into the shared list and empties the temporary list so the
         * same rows are not appended twice. It is skipped while tmpDataList is still null, before
         * any reply has been parsed.
         */
        @Override
        protected void appendCachedData() {
            if (tmpDataList != null) {
                workScheduleDataList.addAll(tmpDataList);
                tmpDataList.clear();
                adapterEndless.notifyDataSetChanged();
            }
        }


    }

}
