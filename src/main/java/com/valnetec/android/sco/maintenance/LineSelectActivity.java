/*
 * Lets the user pick a route from a list, then posts the chosen route on the default EventBus and
 * closes. Each resume rebuilds the list: a placeholder entry "无" with no id sits at index 0,
 * followed by rows from the local database in offline mode or by the answer to a getLineList
 * server request. Server answers arrive in onEventMainThread, which tells requests apart by their
 * request code. Tapping a row stores its id per user in the "data" preferences, then posts the
 * locally stored detail, or fetches the detail from the server first. After an online list load,
 * local rows missing from the server list are deleted and missing ones are fetched and saved in
 * the background.
 */
package com.valnetec.android.sco.maintenance;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.dao.LineEntityDao;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.LineEntity;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.PersonMonitorStatic;
import com.valnetec.android.sco.manage.personmonite.MapActivity;
import com.valnetec.android.sco.service.GDLocationService;
import com.valnetec.android.sco.utils.BaseUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.valnetec.android.sco.utils.widgets.BottomBarUtils;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Stays registered on the EventBus from onCreate until finish() or onDestroy, so server results
 * reach onEventMainThread only while the screen is open.
 */
public class LineSelectActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LineSelectActivity.class.getName();
    /**
     * Each request code tags a NetCommand so its NetResult can be routed to the matching branch in
     * onEventMainThread.
     */
    private static final int REQUESTCODE_GETLINELIST = 517;
    private static final int REQUESTCODE_GETLINEDETAIL = 518;
    private ApiService apiService = new ApiService();
    /**
     * A new dialog replaces this one on every list or detail request; it is dismissed only when a
     * list or foreground detail result arrives.
     */
    private Dialog progressDialog;
    private ListView listView;
    /**
     * Backs the adapter directly, so list positions equal indices; index 0 is always the id-less
     * placeholder.
     */
    private List<LineEntity> lineEntities = new ArrayList<>();
    private MyListAdapter myListAdapter;
    /**
     * Id of the route this user last picked, read on each resume and used to highlight its row;
     * empty when nothing was stored.
     */
    private String lastId;
    BaseDao baseDao;
    /**
     * Tags the background detail fetches started by updateLocationData; these show no loading
     * dialog.
     */
    private static final int REQUESTCODE_GETLINEDETAILOFFLINE = 91006;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_select);
        // Registered before any request is sent so its results are delivered; greenrobot EventBus
        // calls onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
        baseDao = new BaseDao(this);
        // initView must run before onResume calls initData, because the offline path notifies
        // myListAdapter straight away.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from the map screen opened
        // by the "no route" dialog.
        initData();
    }

    @Override
    protected void onDestroy() {
        // finish() has usually unregistered already, so the check avoids a second unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void initData() {
        // Cleared first so repeated resumes do not pile up duplicate entries.
        lineEntities.clear();
        SharedPreferences sharedPreferences = getSharedPreferences(
                "data",
                Context.MODE_PRIVATE);
        // The key is the user id followed by "lineId", so each user on the device keeps their own
        // last choice.
        lastId = sharedPreferences.getString(ScoGlobal.userData.getUserId() + "lineId", "");
        LineEntity lineEntity0 = new LineEntity();
        lineEntity0.setName("无");
        lineEntities.add(lineEntity0);
        //离线模式的话
        if (ScoGlobal.isOFFLINEMode) {
            getLocationData();
        } else {
            //从后端请求下来
            httpPostLineList();
        }
    }

    /**
     * 请求后端列表数据
     */
    private void httpPostLineList() {
        // Dismissed in onEventMainThread once the result with code 517 comes back.
        progressDialog = Loading.CreateLoadingDialog(this, getString(R.string.loading));
        progressDialog.show();
        Map<String, String> cmd = new HashMap<>();
        cmd.put("userId", ScoGlobal.userData.getUserId());
        // Runs asynchronously; the answer comes back as a NetResult carrying
        // REQUESTCODE_GETLINELIST.
        apiService.execute(new NetCommand(REQUESTCODE_GETLINELIST, "getLineList",
                GsonUtil.toJson(cmd)));
    }

    /**
     * 请求后端列表详情
     */
    private void httpPostLineDetail(String id) {
        progressDialog = Loading.CreateLoadingDialog(this, getString(R.string.loading));
        progressDialog.show();
        Map<String, String> cmd = new HashMap<>();
        cmd.put("userId", ScoGlobal.userData.getUserId());
        cmd.put("id", id);
        apiService.execute(new NetCommand(REQUESTCODE_GETLINEDETAIL, "getLineDetail",
                GsonUtil.toJson(cmd)));
    }

    /**
     * 请求后端列表详情离线模式
     */
    private void httpPostLineDetailOffLine(String id) {
        // Called once for each route missing locally, so several of these can be in flight at
        // once; only their results write to the database.
        Map<String, String> cmd = new HashMap<>();
        cmd.put("userId", ScoGlobal.userData.getUserId());
        cmd.put("id", id);
        apiService.execute(new NetCommand(REQUESTCODE_GETLINEDETAILOFFLINE, "getLineDetail",
                GsonUtil.toJson(cmd)));
    }

    /**
     * 离线数据处理
     */
    private void getLocationData() {
        // Appends this user's cached routes after the placeholder, newest first by createTime.
        lineEntities.addAll(baseDao.loadAllByWhere(new LineEntity(), " userId='" + ScoGlobal.userData.getUserId()
                + "' order by createTime desc"));
        // No server round trip happens offline, so the list is refreshed here right away.
        myListAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化View
     */
    private void initView() {
        ((TextView) findView(R.id.title)).setText("线路选择");
        findView(R.id.btn_return).setOnClickListener(this);
        BottomBarUtils.setBottomBarUtils(this, null, null, null);

        listView = (ListView) findView(R.id.line_list);
        myListAdapter = new MyListAdapter();
        listView.setAdapter(myListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Safe to index by position because the adapter serves this same list.
                LineEntity lineEntity = lineEntities.get(position);
                String id1 = lineEntity.get_id();
                //存储线路id
                SharedPreferences sharedPreferences = getSharedPreferences(
                        "data",
                        Context.MODE_PRIVATE);
                // Stored before any detail fetch, so the choice is remembered and highlighted even
                // if the fetch later fails.
                sharedPreferences.edit().putString(ScoGlobal.userData.getUserId() + "lineId", id1).commit();
                LineEntity lineDetail=null;
                // Three cases follow. The placeholder has a blank id, skips both lookup and fetch,
                // and is posted as it is. An id with a cached row posts that row. An id with no
                // cached row fetches the detail, and the REQUESTCODE_GETLINEDETAIL branch then
                // posts it and finishes.
                if(StringUtils.isNotBlank(id1)){
                    lineDetail= baseDao.loadByPrimaryKey(lineEntity);
                }
                if (lineDetail==null&&StringUtils.isNotBlank(id1)) {
                    httpPostLineDetail(id1);
                } else {
                    EventBus.getDefault().post(lineDetail != null ? lineDetail : lineEntity);
                    finish();
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_return:
                finish();
                break;
        }
    }

    /**
     * Receives every NetResult on the bus but handles only the three codes of this screen; other
     * codes fall through untouched.
     */
    public void onEventMainThread(NetResult result) {
        if (result.requestCode == REQUESTCODE_GETLINELIST
                || result.requestCode == REQUESTCODE_GETLINEDETAIL
                || result.requestCode == REQUESTCODE_GETLINEDETAILOFFLINE) {
            // Background detail fetches never showed a dialog, so dismissing here would target a
            // dialog that is not theirs.
            if (result.requestCode != REQUESTCODE_GETLINEDETAILOFFLINE) {
                progressDialog.dismiss();
            }
            // A resultCode of -1 means the request itself failed, and a non-"0" errno means the
            // server refused it; both only show a toast.
            if (result.resultCode == -1) {
                Toast.makeText(this, getString(R.string.get_data_fail), Toast.LENGTH_SHORT).show();
            } else {
                String data = (String) result.data;
                JsonResponse jsonResponse = GsonUtil.fromJson(data, JsonResponse.class);
                if (!"0".equals(jsonResponse.getErrno())) {
                    Toast.makeText(this, getString(R.string.get_data_fail), Toast.LENGTH_SHORT).show();
                } else {
                    switch (result.requestCode) {
                        case REQUESTCODE_GETLINELIST:

                            Type type = new TypeToken<List<LineEntity>>() {
                            }.getType();

                            // Server routes are appended after the placeholder, so a size below 2
                            // means the server returned no routes.
                            lineEntities.addAll((List<LineEntity>) GsonUtil.fromJson(jsonResponse.getData(), type));
                            if (lineEntities.size() < 2) {
                                // The dialog's button opens the map screen centred on the current
                                // user, whose location is passed as "longitude,latitude" from the
                                // location service's last fix.
                                DialogUtils.createAlertDialog(this, "提示", "您还没制定路线，是否现在制定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent gpsIntent = new Intent(LineSelectActivity.this, MapActivity.class);
                                        gpsIntent.putExtra("is_one_position", true);
                                        PersonMonitorStatic personMonitorStatic1 = new PersonMonitorStatic();
                                        personMonitorStatic1.setId(BaseUtils.getUserData(LineSelectActivity.this).getUserId());
                                        personMonitorStatic1.setName(BaseUtils.getUserData(LineSelectActivity.this).getName());
                                        personMonitorStatic1.setStatus("online");
                                        AMapLocation aMapLocation = GDLocationService.mAMapLocation;
                                        personMonitorStatic1.setCoords(aMapLocation.getLongitude() + "," + aMapLocation.getLatitude());
                                        gpsIntent.putExtra("data_single", personMonitorStatic1);
                                        gpsIntent.putExtra(RequestConstant.SCAN_CODE_VALUE_INTENT_KEY, false);
                                        startActivity(gpsIntent);
                                    }
                                });
                            } else {
                                // The local cache is reconciled only when the server returned at
                                // least one route.
                                myListAdapter.notifyDataSetChanged();
                                updateLocationData();
                            }
                            break;
                        case REQUESTCODE_GETLINEDETAIL:
                            // Saving the detail lets the next tap on this route use
                            // loadByPrimaryKey instead of another request.
                            LineEntity lineEntity = GsonUtil.fromJson(jsonResponse.getData(), LineEntity.class);
                            baseDao.insert(lineEntity);
                            EventBus.getDefault().post(lineEntity);
                            finish();
                            break;
                        case REQUESTCODE_GETLINEDETAILOFFLINE:
                            LineEntity lineEntity1 = GsonUtil.fromJson(jsonResponse.getData(), LineEntity.class);
                            // Only fills the offline cache; the screen is not updated or closed.
                            baseDao.insert(lineEntity1);
                            break;
                        default:
                            throw new IllegalStateException("you shouldn't come here");
                    }
                }
            }

        }
    }

    /**
     * Syncs the local route table with the server list in two passes. For example, with server ids
     * {A,B} and local ids {B,C}, the first pass deletes C and the second requests the detail of A.
     * Ids deleted in the first pass are never in the server set, so keeping them in locationIds
     * does not change the second pass.
     */
    private void updateLocationData() {
        List<String> httpDataIds = new ArrayList<>();
        for (LineEntity lineEntity : lineEntities) {
            if (StringUtils.isNotBlank(lineEntity.get_id())) {
                httpDataIds.add(lineEntity.get_id());
            }
        }
        LineEntityDao lineEntityDao = new LineEntityDao(this);
        List<LineEntity> loactionList = lineEntityDao.getAllLineEntityOnlyIdName();
        for (LineEntity lineEntity : loactionList) {
            if (!httpDataIds.contains(lineEntity.get_id())) {
                lineEntityDao.delete(lineEntity);
            }
        }
        //过滤已有数据
        List<String> locationIds = new ArrayList<>();
        for (LineEntity lineEntity : loactionList) {
            if (StringUtils.isNotBlank(lineEntity.get_id())) {
                locationIds.add(lineEntity.get_id());
            }
        }
        for (String httpId : httpDataIds) {
            if (!locationIds.contains(httpId)) {
                httpPostLineDetailOffLine(httpId);
            }
        }
    }

    @Override
    public void finish() {
        // Unregistering here stops further results from reaching this screen, so background detail
        // results that arrive after it closes are not saved.
        EventBus.getDefault().unregister(this);
        super.finish();
    }

    class MyListAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;

        @Override
        public int getCount() {
            return lineEntities.size();
        }

        @Override
        public Object getItem(int position) {
            return lineEntities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are not used; the click handler reads the entry by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The new holder is used only when a row is inflated; a recycled row reads its own
            // holder from its tag.
            Item holder = new Item();
            if (convertView == null) {

                layoutInflater = LayoutInflater.from(LineSelectActivity.this);
                convertView = layoutInflater.inflate(R.layout.list_item_resourcelist, null);

                holder.titleType = (TextView) convertView.findViewById(R.id.resource_title_type);
                holder.titleLine = (TextView) convertView.findViewById(R.id.resource_title_line);
                holder.typeLine = (TextView) convertView.findViewById(R.id.resource_type_line);
                // Only titleType is used in this list, so the other two text views are hidden
                // once, when the row is inflated.
                holder.titleLine.setVisibility(View.GONE);
                holder.typeLine.setVisibility(View.GONE);
                convertView.setTag(holder);
            }
            Item item = (Item) convertView.getTag();
            String firstStr = "";
            // The placeholder shows no number; the others are numbered from 1, so position 3 with
            // name X shows "3.X".
            if (position > 0) {
                firstStr = position + ".";
            }
            item.titleType.setText(firstStr + lineEntities.get(position).getName());
            // The colour is reset on every bind because a recycled row may still carry the
            // highlight from another position.
            item.titleType.setTextColor(getResources().getColor(R.color.common_list_item_text_color));
            // Highlights only a row whose non-blank id equals the stored last choice; the
            // placeholder, with no id, is never highlighted.
            if (StringUtils.isNotBlank(lastId) && StringUtils.isNotBlank(lineEntities.get(position).get_id()) && lineEntities.get(position).get_id().equals(lastId)) {
                item.titleType.setTextColor(getResources().getColor(R.color.common_button_color));
            }
            return convertView;
        }

        class Item {
            TextView titleLine;
            TextView titleType;
            TextView typeLine;
        }
    }
}
