/*
 * Lists devices returned for an "api/device" request and lets the user pick one as the default.
 * onCreate subscribes to EventBus, then initView binds an adapter over an empty list and calls
 * getData, which sends the request through ApiService. The reply arrives in onEventMainThread as a
 * NetResult, which is matched by REQUESTCODE and parsed into entities that replace the list before
 * the adapter is refreshed. Each row compares its mac with the "mac" value stored in the
 * "EquManage" preferences to mark the default device. Tapping another row's label stores that mac,
 * posts the entity on EventBus and redraws the list.
 */
package com.valnetec.android.sco.equmanange;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.entity.HaiLinDataEntity;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.service.GetHaiLinDataService;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.widgets.BottomBarUtils;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EquListActivity extends BaseActivity {

    /**
     * Tags the outgoing command so that onEventMainThread ignores NetResult events carrying any
     * other request code.
     */
    private final static int REQUESTCODE = 99999983;
    private static final String TAG = EquListActivity.class.getName();

    ListAdapter listAdapter;
    ListView listView;
    /**
     * Starts empty, so the list shows zero rows until a reply arrives; a reply replaces the whole
     * list rather than appending to it.
     */
    List<HaiLinDataEntity> haiLinDataEntities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equ_list);
        // Registered before getData so the NetResult reply can reach onEventMainThread. It is
        // unregistered in finish and again in onDestroy.
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    public void finish() {
        EventBus.getDefault().unregister(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initView() {
        BottomBarUtils.setBottomBarUtils(this, null, null, null);
        ((TextView) findView(R.id.title)).setText("设备查询");

        listView = (ListView) findView(R.id.lv);
        listAdapter = new ListAdapter();
        listView.setAdapter(listAdapter);

        getData();
    }

    private void getData() {
        // The map stays empty, so the command is sent with no parameters.
        Map<String, String> map = new HashMap<>();
        NetCommand command = new NetCommand(REQUESTCODE, "api/device", GsonUtil.toJson(map));
        ApiService apiService = new ApiService();
        apiService.executeHaiLin(command, GetHaiLinDataService.Authorization, null, "get");
    }


    public void onClickReturn(View view) {
        finish();
    }

    public void onClickSetting(View view) {
        // This only reveals the query panel; nothing in this class hides it again.
        if (findView(R.id.ll_query_condition).getVisibility() == View.GONE)
            findView(R.id.ll_query_condition).setVisibility(View.VISIBLE);
    }

    public void onEventMainThread(NetResult eventData) {
        if (eventData.requestCode == REQUESTCODE) {
            // A resultCode of -1 is treated as a failure, and the current rows stay as they are.
            if (eventData.resultCode != -1) {
                Type type = new TypeToken<List<HaiLinDataEntity>>() {
                }.getType();
                // The payload is cast to String and parsed as a JSON array of HaiLinDataEntity.
                List<HaiLinDataEntity> result = GsonUtil.fromJson((String) eventData.data, type);
                // A null or empty result keeps the previous rows instead of clearing the list.
                if (result != null && result.size() > 0) {
                    haiLinDataEntities = result;

                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The table is rebuilt on every call and knows three MAC strings; any other mac returns null.
     */
    public static String getEquTestName(String mac) {
        Map<String, String> equName = new HashMap<>();
        equName.put("ACCF232C7306", "茶店镇林业站1号");
        equName.put("ACCF232973E0", "茶店镇林业站2号");
        equName.put("ACCF232C73BC", "茶店镇林业站3号");
        return equName.get(mac);
    }


    class ListAdapter extends BaseAdapter {
        /**
         * Holds the mac of the default device under the key "mac".
         */
        SharedPreferences sharedPreferences;
        LayoutInflater layoutInflater;

        public ListAdapter() {
            sharedPreferences = getSharedPreferences("EquManage", Context.MODE_PRIVATE);
        }

        @Override
        public int getCount() {
            return haiLinDataEntities.size();
        }

        @Override
        public Object getItem(int i) {
            return haiLinDataEntities.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The holder caches the row's TextViews in the view tag, so recycled views skip the
            // findViewById lookups.
            EquItem equItem = new EquItem();
            if (view == null) {
                layoutInflater = LayoutInflater.from(EquListActivity.this);
                view = layoutInflater.inflate(R.layout.listitem_equ_manage_item, null);
                equItem.equName = (TextView) view.findViewById(R.id.tv_1);
                equItem.wd = (TextView) view.findViewById(R.id.tv_2);
                equItem.sd = (TextView) view.findViewById(R.id.tv_3);
                equItem.pm = (TextView) view.findViewById(R.id.tv_4);
                equItem.defult = (TextView) view.findViewById(R.id.tv_defult);
                view.setTag(equItem);
            } else {
                equItem = (EquItem) view.getTag();
            }
            initItem(equItem, haiLinDataEntities.get(i));
            return view;
        }

        private void initItem(EquItem equItem, HaiLinDataEntity haiLinDataEntity) {
            equItem.equName.setText(getEquTestName(haiLinDataEntity.getMac()));
            // Removes every lowercase "c" from the temperature before the unit is appended, so
            // "23.5c" is shown as "温度:23.5℃".
            equItem.wd.setText("温度:" + haiLinDataEntity.getDis_temp().replace("c", "") + "℃");
            equItem.sd.setText("湿度:" + haiLinDataEntity.getDis_humi() + "%");
            equItem.pm.setText("PM2.5:" + haiLinDataEntity.getDis_pm25in());
            // The colour and text are reset before the default check because a recycled view may
            // still show another row's red "默认" state.
            equItem.defult.setTextColor(getResources().getColor(R.color.common_button_color));
            equItem.defult.setText("设为默认");
            String mac = sharedPreferences.getString("mac", "");
            if (mac.equals(haiLinDataEntity.getMac())) {
                equItem.defult.setTextColor(getResources().getColor(R.color.icon_red));
                equItem.defult.setText("默认");
            }

            // The listener is set again on each bind so that a recycled view acts on its current
            // entity, not the one it first showed.
            equItem.defult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row that is already the default does nothing.
                    if (!sharedPreferences.getString("mac", "").equals(haiLinDataEntity.getMac())) {
                        // commit writes synchronously, so the new mac is stored before the entity
                        // is posted to other subscribers.
                        sharedPreferences.edit().putString("mac", haiLinDataEntity.getMac()).commit();
                        EventBus.getDefault().post(haiLinDataEntity);
                        // The redraw turns the old default row back to "设为默认" and marks the new
                        // one red.
                        listAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        /**
         * Views of one row, filled by initItem; defult is the clickable label that sets the
         * default device.
         */
        class EquItem {
            TextView equName;
            TextView wd;
            TextView sd;
            TextView pm;
            TextView defult;
        }
    }
}
