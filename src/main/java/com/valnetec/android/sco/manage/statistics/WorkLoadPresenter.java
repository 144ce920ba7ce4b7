/*
 * Loads workload statistics page by page into a list. The View interface supplies the date range
 * and organization filters. WorkLoadAdapterEndless posts those filters with a start offset and
 * page length, parses the paged JSON reply, and moves each page into the shared
 * workLoadEntityList. getAdapter and queryAgain both stop the running load and empty that list
 * before a new series of pages begins. The static isStart flag makes the next fetch restart from
 * offset zero.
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
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.OsUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkLoadPresenter {

    private static final String TAG ="WorkLoad";
    /**
     * 列表适配器
     */
    private WorkLoadAdapterEndless adapterEndless;

    /**
     * Source of the filter values; every page fetch reads it, so it must be set through setView
     * before loading starts.
     */
    private View mView;
    /**
     * When set true, the next page fetch restarts at offset 0 and clears the flag again, so one
     * reset covers only one request.
     */
    public static boolean isStart = false;

    public WorkLoadPresenter() {
    }

    public void onCreate() {

    }

    public void onDestroy() {
    }

    public void setView(View mView) {
        this.mView = mView;
    }

    /**
     * Any previous adapter's load is stopped and its rows dropped before the new adapter is
     * created, so two adapters never fill the same list.
     */
    public WorkLoadAdapterEndless getAdapter(Context context, ListAdapter wrapped) {
        stopTask();

        adapterEndless = new WorkLoadAdapterEndless(context, wrapped, R.layout.data_loading);

        return adapterEndless;
    }

    /**
     * 停止上个未完成加载任务并清除旧数据等初始化操作
     */
    private void stopTask() {
        if (adapterEndless != null) {
            adapterEndless.stopLastTask();

            if (workLoadEntityList != null) {
                workLoadEntityList.clear();
            }
        }
    }



    /**
     * 修改查询数据后,重新查询数据
     */
    public void queryAgain() {
        stopTask();

        if (adapterEndless != null) {
            adapterEndless.restartAppending();
            adapterEndless.clearCurrent();
        }
    }


    /**
     * Rows of all pages appended so far; the offset sent for the next page is derived from its
     * size.
     */
    List<WorkLoadEntity> workLoadEntityList=new ArrayList<>();
    /**
     * 分页加载工作量数据
     */
    public class WorkLoadAdapterEndless extends EndlessAdapter {



        /**
         * Holds the last parsed page; appendCachedData skips appending while it is still null,
         * that is, before the first successful reply.
         */
        List<WorkLoadEntity> tmpList;
        List<WorkLoadEntity> worksheetList = new ArrayList<>();
        /**
         * Offset sent as "start" on the next request; after each reply it becomes the rows already
         * appended plus the rows just fetched.
         */
        int count = 0;

        private int total = 0;
        private int current = 0;
        private int numberPerPage = 10;

        OKHttpCookieClientProxy proxy = new OKHttpCookieClientProxy();
        private JsonParser jsonParser = new JsonParser();
        private Type listType = new TypeToken<List<WorkLoadEntity>>() {
        }.getType();

        public WorkLoadAdapterEndless(Context context, ListAdapter wrapped, int pendingResource) {
            super(context, wrapped, pendingResource);
        }

        /**
         * Fetches one page and reports whether the server holds more rows. Example with 25 records
         * and 10 per page: offsets 0, 10 and 20 are sent, count becomes 10, 20 and 25, and the
         * third call returns false because 25 is not below 25. A null reply also returns false and
         * leaves the cached page untouched.
         */
        @Override
        protected boolean cacheInBackground() throws Exception {
            Map<String, String> map = new HashMap<>();
            Log.v(TAG,count+":count===============isStart:"+isStart);
            //每次添加加载数据都从头进行
            if (isStart){
                count = 0;
                isStart=false;
            }


            map.put("start",String.valueOf(count));
            map.put("length",String.valueOf(numberPerPage));
            String startTime =mView.getStartTime();

            // Dates from the view are day strings, so the range is widened to whole days; an empty
            // start defaults to midnight today and an empty end to the end of today.
            if (TextUtils.isEmpty(startTime)) {
                //默认从当前的零点开始
                startTime= ScoGlobal.TIMESTAMP_FMT.format(OsUtil.getZeroDateOfTime(new Date()));

            }
            else
            {
                startTime=startTime+" 00:00:00";
            }
            map.put("beginDate",startTime);
            String endTime = mView.getEndTime();
            if (TextUtils.isEmpty(endTime)) {
                endTime= ScoGlobal.TIMESTAMP_FMT.format(OsUtil.getEndTimeOf(new Date()));
            }
            else
            {
                endTime=endTime+" 23:59:59";
            }
            map.put("endDate", endTime);
            String org=mView.getOrganization();
            if (!TextUtils.isEmpty(org))
            {
                map.put("org",org);
            }

            Log.v(TAG,"========result is map:"+map.toString());
            // The workload endpoint is the common base address with "comm" swapped for the
            // workload path.
            String result=proxy.executePost(ApiService.base.replace("comm", "forestry/workload"),map);
            Log.v(TAG,"========result is ="+result);
            boolean hasMore =false;
            if (result!=null) {
                current++;
                // Parse json string
                JsonObject jsonObj = jsonParser.parse(result).getAsJsonObject();
                total = jsonObj.get("recordsTotal").getAsInt();
                JsonElement jsonElement = jsonObj.get("data").getAsJsonArray();
                tmpList = GsonUtil.fromJson(jsonElement, listType);
                // Only the newest page stays in worksheetList, so appendCachedData adds each page
                // exactly once.
                worksheetList.clear();
                worksheetList.addAll(tmpList);
                count =workLoadEntityList.size()+worksheetList.size();
                Log.v(TAG,total+":total======count:"+count);
                hasMore = count<total;
            }
            return hasMore;
        }

        public void clearCurrent()
        {
            current = 0;
            notifyDataSetChanged();
        }


        @Override
        protected void appendCachedData() {

            if (tmpList == null) {
                //list没有实现加载数据操作
                Log.v(TAG,"tmpList is null");
            } else {
                Log.v(TAG,"tmpList.size is "+ tmpList.size());
                // Moves the cached page into the shared list and empties the cache, so calling
                // this again without a new fetch adds nothing.
                workLoadEntityList.addAll(worksheetList);
                worksheetList.clear();
            }
        }


    }

    interface View {
        String getStartTime();
        String getEndTime();
        String getOrganization();

    }


    /**
     * One row of the reply, filled by Gson from the "data" array by field name.
     */
    public static class WorkLoadEntity {

        /**
         * 用户名（维护人员名称
         */
        public String userName;
        /**
         * 用户id（维护人员id
         */
        public String userId;
        /**
         * 组织名称
         */
        public String orgName;


        /**
         * 维护里程
         */
        public String mileage;


        /**
         * 工作时长
         */
        public float workTime;




    }

}
