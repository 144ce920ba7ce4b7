/*
 * Fetches the resources of one work order from the server and feeds them to a list through an
 * endless adapter. cacheInBackground posts a request carrying a fixed workOrderId and parses each
 * entry of the reply's "data" array into a WorkScheduleData row in a temporary list.
 * appendCachedData then moves those rows into workScheduleDataList. getAdapter must run before
 * queryAgain, which empties the list and resets paging.
 */
package com.valnetec.android.sco.manage.statistics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListAdapter;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.manage.OKHttpCookieClientProxy;
import com.valnetec.android.sco.utils.EndlessAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkScheduleResources {
    private static final String TAG = "WorkScheduleResources";
    /**
     * Rows appended so far, shared by the outer class and the adapter and emptied by queryAgain.
     */
    List<WorkScheduleData> workScheduleDataList = new ArrayList<>();
    private WorkScheduleAdapterEndless adapterEndless;

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * One resource row; createTime and executedCount are kept as the strings the server sends.
     */
    static class WorkScheduleData {
        String resourceTypeName;
        String resourceName;
        String createTime;
        String executedCount;
        int total;
        int complete;

    }


    /**
     * Wraps the caller's adapter and keeps the wrapper so queryAgain can reset it; each call
     * replaces the previous one.
     */
    ListAdapter getAdapter(Context mContext, ListAdapter adapter) {
        adapterEndless = new WorkScheduleAdapterEndless(mContext, adapter, R.layout.data_loading);
        return adapterEndless;

    }

    /**
     * Stops the pending load, empties the rows and resets the page counter so loading begins again
     * from the first page. Does nothing before getAdapter has been called.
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

        private int total = 0;

        private int current = 0;

        private final int numberPerPage = 10;

        public WorkScheduleAdapterEndless(Context context, ListAdapter wrapped, int pendingResource) {
            super(context, wrapped, pendingResource);
        }


        /**
         * Resets the page counter used by the more-pages test and refreshes the list.
         */
        public void clearCurrent() {
            current = 0;
            notifyDataSetChanged();
        }

        /**
         * Sends only workOrderId, with no offset or page size. Returns true only while the calls
         * counted so far times 10 stay below recordsTotal; a null reply returns false without
         * advancing current.
         */
        @Override
        protected boolean cacheInBackground() throws Exception {
            Map<String, String> param = new HashMap<>();
            String workOrderId = "56ae2f805c6f9024c0f96ce7";
            if (!TextUtils.isEmpty(workOrderId)) {
                param.put("workOrderId", workOrderId);
            }

            // The URL is ApiService.base with "comm" replaced by the resources path.
            String result = proxy.executePost(
                    ApiService.base.replace("comm", "workOrder/getResources"), param);

            Log.v(TAG, "result is " + result);

            if (result != null) {
                ++current;
                JsonElement element = parser.parse(result);
                total = element.getAsJsonObject().get("recordsTotal").getAsInt();
                tmpDataList = new ArrayList<>();

                JsonArray data = element.getAsJsonObject().get("data").getAsJsonArray();
                for (JsonElement tmp : data) {
                    JsonObject dataSingle = tmp.getAsJsonObject();
                    WorkScheduleData workScheduleData = new WorkScheduleData();

                    // Unlike the statistics rows, every field here is required and read directly
                    // as an int or a string; a missing key makes get return null and the call
                    // throw.
                    workScheduleData.total = dataSingle.get("total").getAsInt();
                    workScheduleData.complete = dataSingle.get("complete").getAsInt();
                    workScheduleData.resourceTypeName = dataSingle.get("resourceTypeName").getAsString();
                    workScheduleData.resourceName = dataSingle.get("resourceName").getAsString();

                    // createTime and executedCount come from the nested "user" object rather than
                    // from the row itself.
                    JsonObject user = dataSingle.get("user").getAsJsonObject();
                    workScheduleData.createTime = user.get("createTime").getAsString();
                    workScheduleData.executedCount = user.get("executedCount").getAsString();

                    tmpDataList.add(workScheduleData);
                }

                // With a recordsTotal of 12, the first call gives 10 < 12, so another load
                // follows; after the second call, 20 is not below 12, so loading stops.
                if (current * numberPerPage < total) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Moves the parsed rows into the shared list, clears the temporary list so they are not
         * added again, and refreshes the list. Skipped while no reply has been parsed yet.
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
