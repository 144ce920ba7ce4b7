/*
 * Lists maintenance staff with their online state and today's track duration and length. From this
 * list it opens a map for one person, for one person's track, or for everyone. At start it fetches
 * organization and staff names on a background thread to fill the search panel's pickers, and
 * those replies come back as NetResult events handled on the main thread. Rows are loaded page by
 * page by ListEndlessAdapter: its background step posts a getOnLineMan request built from the
 * search panel's filters and stages the rows in a buffer, which appendCachedData then moves into
 * the shared personMonitorStatics list that ListAdapter draws. A search clears that list and
 * resets paging so loading starts over with the new filters; with isNew false, rows come from
 * dataStore through a plain ArrayAdapter instead.
 */
package com.valnetec.android.sco.manage.personmonite;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.cloud.CloudInitActivity;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.entity.JsonPageResponse;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.Paging;
import com.valnetec.android.sco.entity.PersonMonitorStatic;
import com.valnetec.android.sco.utils.DateUtils;
import com.valnetec.android.sco.utils.EndlessAdapter;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.valnetec.android.sco.utils.OsUtil;
import com.valnetec.android.sco.utils.icons.CableIconUtils;
import com.valnetec.android.sco.utils.icons.CableMaterial;
import com.valnetec.android.sco.utils.widgets.BottomBarUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The activity is the listener for the search panel, for row taps and for the map and bottom bar
 * buttons, so all of these callbacks read and change the same instance state below.
 */
public class PersonMonitorActivity extends FragmentActivity implements SearchLayout.SearchLayoutListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private final static String TAG = PersonMonitorActivity.class.getSimpleName();
    private SearchLayout searchLayout;
    private Dialog progressDialog;
    /**
     * Holds the organization, staff and row data parsed from replies; its request codes decide
     * which NetResult events belong to this screen.
     */
    private PersonMonitorStore dataStore = new PersonMonitorStore();
    private ListView listView;
    /**
     * Paging state read by cacheInBackground for pageSize and pageNumber; onSearchClick replaces
     * it and ListEndlessAdapter.clear() resets it.
     */
    private Paging mPaging = new Paging(10, 0);
    private TextView mapTextView;
    /**
     * Location icon shared by every row; gjBitmap below is the track icon. Both are built in
     * cacheInBackground and recycled in onDestroy.
     */
    private Bitmap dwBitmap;
    private Bitmap gjBitmap;
    /**
     * Rows drawn by the list. ListAdapter holds this same list object, so additions from
     * appendCachedData and removals from clear() show up after notifyDataSetChanged.
     */
    List<PersonMonitorStatic> personMonitorStatics = new ArrayList<>();
    /**
     * Selects between the endless-loading path (true) and the dataStore plus ArrayAdapter path
     * (false) in searching, row taps, the map button and list updates.
     */
    boolean isNew = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_monitor);
        initTitle();
        // Registered before any request starts, so the replies to getOrganizationAndPerson reach
        // onEventMainThread; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        searchLayout = (SearchLayout) findViewById(R.id.search_layout);
        // The panel stays hidden until the title's query button opens it; of its filters the time
        // range is hidden and the online-only option is shown.
        searchLayout.setVisibility(View.GONE);
        searchLayout.setTimeLayoutVisibility(View.GONE);
        searchLayout.setOnlyOnLine(View.VISIBLE);
        listView = (ListView) findViewById(R.id.list_view);
        mapTextView = (TextView) findViewById(R.id.map);
        mapTextView.setOnClickListener(this);

        searchLayout.setSearchLayoutListener(this);
        getOrganizationAndPerson();
        // The null check keeps an existing adapter; attaching the endless adapter is what starts
        // the first page load.
        if (listEndlessAdapter == null) {
            listEndlessAdapter = new ListEndlessAdapter(this);
            listView.setAdapter(listEndlessAdapter);
        }

        // Only the middle slot gets a button, labelled with the map string; its clicks go to
        // onClick, which opens the map.
        BottomBarUtils.setBottomBarUtils(this, null, new BottomBarUtils.ButtonTextAndListener(getString(R.string.map), CableMaterial.Icon.icon_daohang, this), null);
    }


    private void testData() {
        String[] organizations = {"天河杀手", "明月心", "沧浪到", "萌狼", "天涯"};
        String[] persons = {"ni", "wo", "ta", "中文 "};
        searchLayout.setOrganization(Arrays.asList(organizations));
        searchLayout.setPerson(Arrays.asList(persons));
    }

    private void getOrganizationAndPerson() {
        // Both network calls run off the main thread; their replies arrive later as NetResult
        // events.
        new Thread() {
            @Override
            public void run() {
                final String imei = ScoGlobal.imei;
                dataStore.sendGetMaintenanceListNetResult(imei);
                dataStore.sendGetOrganizationListNetResult(imei);
            }
        }.start();
    }

    /**
     * EventBus delivers events to methods named onEventMainThread on the main thread, so views can
     * be updated directly here.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(NetResult result) {
        // Results for other screens travel on the same bus and are skipped by checking the request
        // code against dataStore's codes.
        if (dataStore.isMyRequest(result.requestCode)) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result.resultCode == -1) {

            } else {
                JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data, JsonResponse.class);
                // An errno of "0" marks success; any other value shows the server's message as a
                // toast and leaves the stored data unchanged.
                if (!"0".equals(jsonResponse.getErrno())) {
                    Toast.makeText(PersonMonitorActivity.this, jsonResponse.getErrmsg(), Toast.LENGTH_SHORT).show();
                } else {
                    // The reply is stored before the switch so the getters used in each case read
                    // the new data.
                    dataStore.dealWithData(result.requestCode, jsonResponse.getData());
                    switch (result.requestCode) {
                        case PersonMonitorStore.REQUEST_CODE_GET_ORGANIZATION_LIST:
                            searchLayout.setOrganization(dataStore.getOrganizationListString());
                            break;
                        case PersonMonitorStore.REQUEST_CODE_GET_MAINTENANCE_LIST:
                            searchLayout.setPerson(dataStore.getMaintenanceManListString());
                            break;
                        // This is the reply to the request sent from onSearchClick when isNew is
                        // false.
                        case PersonMonitorStore.REQUEST_CODE_GET_ON_LINE_MAN:
                            updateListView();
                            break;
                    }
                }
            }
        }
    }

    private void updateListView() {
        // A fresh endless adapter starts loading from an empty state. The other branch shows only
        // the names from dataStore and sends taps to onItemClick.
        if (isNew) {
            listEndlessAdapter = new ListEndlessAdapter(this);
            listView.setAdapter(listEndlessAdapter);
        } else {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(PersonMonitorActivity.this, R.layout.list_view_item, R.id.tv_name, dataStore.getDataListName());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops events from reaching this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
        // the bitmaps are only created once the list has started loading
        if (dwBitmap != null) {
            dwBitmap.recycle();
        }
        if (gjBitmap != null) {
            gjBitmap.recycle();
        }

        super.onDestroy();
    }

    private void initTitle() {
        findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.manage_main_person_monitor));
        ((TextView) findViewById(R.id.setting)).setText(getString(R.string.query));
        findViewById(R.id.setting).setVisibility(View.VISIBLE);
    }

    public void onClickSetting(View view) {
        // Only opens the search panel; when the panel is already visible nothing changes.
        if (searchLayout.getVisibility() == View.GONE) {
            searchLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onSearchClick(SearchLayout.ResultObject resultObject) {
        // The end time is passed first, so the check is true when the end is before the start:
        // from 10:00 to 09:00 shows the toast and starts no load.
        if (DateUtils.isFirstTimeBeforeSecond(resultObject.toTime, resultObject.fromTime, ScoGlobal.TIMESTAMP_FMT)) {
            Toast.makeText(this, getString(R.string.start_time_before_end_time), Toast.LENGTH_SHORT).show();
        } else {
            if (searchLayout.getResultObject().onlyOnline) {
                // Both branches send a page size of 5000, so each page request asks for up to 5000
                // rows.
                mPaging = new Paging(5000, 0);
            } else {
                mPaging = new Paging(5000, 0);
            }
            // On the endless path, clearing restarts loading with the panel's current filters;
            // otherwise a single getOnLineMan request goes through dataStore and is answered in
            // onEventMainThread.
            if (isNew) {
                if (listEndlessAdapter == null) {
                    listEndlessAdapter = new ListEndlessAdapter(this);
                    listView.setAdapter(listEndlessAdapter);
                }
                // clear() on the adapter stops the running load, empties the staging buffer,
                // resets the paging object created just above and restarts appending.
                personMonitorStatics.clear();
                listEndlessAdapter.clear();
                listEndlessAdapter.notifyDataSetChanged();
                searchLayout.setVisibility(View.GONE);

            } else
                dataStore.sendGetOnLineManNetRequest(resultObject, ScoGlobal.imei);
            OsUtil.hideSoftInputView(this);
            // The dialog is kept in progressDialog; onEventMainThread dismisses it when a reply to
            // one of dataStore's requests arrives.
            progressDialog = Loading.CreateLoadingDialog(this, getString(R.string.loading));
        }
    }

    @Override
    public void onMaintenanceManChanged(String maintenanceManName) {
        // An empty name means no person is selected, so the full organization picker is restored;
        // otherwise the organization field is filled with that person's organization name.
        if (TextUtils.isEmpty(maintenanceManName)) {
            //show all organizations.
            searchLayout.setOrganization(dataStore.getOrganizationListString());
        } else {
            //just show the organization belonged this man.
            searchLayout.viewHolder.organization.setText(dataStore.getOrganizationNameByPerson(maintenanceManName));
        }
    }

    @Override
    public void onOrganizationChanged(String organizationName) {
        Log.v(TAG, "onOrganizationChanged, organziationName is " + organizationName);
        // Narrows the staff picker to the people of the chosen organization.
        searchLayout.setPerson(dataStore.getMaintenanceManListString(organizationName));
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // is_one_position true with data_single tells MapActivity about one person; the object
        // comes from personMonitorStatics or from dataStore at the tapped position, depending on
        // isNew.
        Intent intent = new Intent(this, MapActivity.class);
        intent.putExtra("is_one_position", true);
        if (isNew) {
            PersonMonitorStatic personMonitorStatic = personMonitorStatics.get(position);
            intent.putExtra("data_single", personMonitorStatic);
        } else {
            PersonMonitorStore.Data data = dataStore.getData(position);
            intent.putExtra("data_single", data);
        }
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left: {
                finish();
                break;
            }
            // The title's map text and the bottom bar's middle button both open the map for
            // everyone; with isNew false the whole dataStore.dataList goes as data_multiple. This
            // screen finishes after starting the map.
            case R.id.map:
            case R.id.btn_middle: {
                Intent intent = new Intent(this, MapActivity.class);
                intent.putExtra("is_one_position", false);
                if (isNew) {

                } else {
                    intent.putExtra("data_multiple", (Serializable) dataStore.dataList);
                }

                startActivity(intent);
                finish();
                break;
            }
            // Opens CloudInitActivity and keeps this screen open.
            case R.id.btn_right:
                startActivity(new Intent(this, CloudInitActivity.class));
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open search panel; super is not called in that case, so the
        // activity stays on screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.GONE);
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }


    @Override
    public void finish() {
        super.finish();
    }


    /**
     * Draws rows from a PersonMonitorStatic list it holds by reference, so it reflects the
     * activity's shared list without copying.
     */
    class ListAdapter extends BaseAdapter {
        Context context;
        List<PersonMonitorStatic> personMonitorStaticList = new ArrayList<>();
        protected LayoutInflater inflater;

        public ListAdapter(Context context, List<PersonMonitorStatic> personMonitorStaticList) {
            this.personMonitorStaticList = personMonitorStaticList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return personMonitorStaticList.size();
        }

        @Override
        public Object getItem(int position) {
            return personMonitorStaticList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Item item = new Item();
            // View holder: widgets are looked up once per inflated row and kept in its tag, so
            // recycled views skip findViewById.
            if (convertView == null) {
                inflater = LayoutInflater.from(context);
                convertView = getLayoutInflater().inflate(R.layout.list_view_item, null);
                item.name = (TextView) convertView.findViewById(R.id.tv_name);
                // The name's original colors are saved so an online row can undo the dark gray
                // that an offline row may have left on a recycled view.
                item.nameColors = item.name.getTextColors();
                item.phone = (TextView) convertView.findViewById(R.id.tv_phone);
                item.lastOnlineTime = (TextView) convertView.findViewById(R.id.tv_last_online_time);
                item.timeConsuming = (TextView) convertView.findViewById(R.id.tv_timeConsuming);
                item.trajectoryLength = (TextView) convertView.findViewById(R.id.tv_trajectoryLength);
                item.trajectory = (ImageView) convertView.findViewById(R.id.iv_trajectory);
                item.location = (ImageView) convertView.findViewById(R.id.iv_location);
                // Rows exist only after a cacheInBackground run, which builds both bitmaps before
                // fetching, so the icons are set once per inflated view.
                item.location.setImageBitmap(dwBitmap);
                item.trajectory.setImageBitmap(gjBitmap);
                item.phone.setVisibility(View.VISIBLE);
                item.lastOnlineTime.setVisibility(View.VISIBLE);
                item.timeConsuming.setVisibility(View.VISIBLE);
                item.trajectoryLength.setVisibility(View.VISIBLE);
                final int textColor = Color.GRAY;
                item.phone.setTextColor(textColor);
                item.lastOnlineTime.setTextColor(textColor);
                item.timeConsuming.setTextColor(textColor);
                item.trajectoryLength.setTextColor(textColor);
                convertView.setTag(item);
            } else {
                item = (Item) convertView.getTag();
            }
            // Binding runs for both new and recycled views, so every visible field is set again
            // for the current person.
            initView(item, personMonitorStaticList.get(position));

            return convertView;
        }

        private void initView(Item item, final PersonMonitorStatic personMonitorStatic) {
            item.name.setText(personMonitorStatic.getName());
            item.phone.setText(personMonitorStatic.getPhoneNumber());

            // The offline suffix is added only when the search filters to online staff and this
            // person is offline.
            if (searchLayout.getResultObject().onlyOnline && !personMonitorStatic.isOnLine()) {
                item.name.setText(personMonitorStatic.getName() + "(已离线)");
            }
            // Duration goes through DateUtils.calculateHMS; the distance is rounded to whole
            // metres, for example 1234.6 becomes 1235.
            item.timeConsuming.setText("当日轨迹时长:" + DateUtils.calculateHMS(personMonitorStatic.getDuration()));
            item.trajectoryLength.setText("当日轨迹长度:" + Math.round(personMonitorStatic.getDistance()) + "米");

            // Offline rows get a dark gray name, no location icon and the last online time.
            if (!personMonitorStatic.isOnLine()) {
                item.name.setTextColor(Color.DKGRAY);
                item.location.setVisibility(View.GONE);
                item.lastOnlineTime.setVisibility(View.VISIBLE);
                item.lastOnlineTime.setText("最后在线时间:" + personMonitorStatic.getLogoutTime());
                // A logout time equal to this fixed timestamp string is shown as a never-logged-in
                // label instead of a time.
                if ("1970-01-01 08:00:00".equals(personMonitorStatic.getLogoutTime())) {
                    item.lastOnlineTime.setText("从未登录");
                }
            } else {
                // Online rows restore the saved colors and show the location icon.
                item.name.setTextColor(item.nameColors);
                item.location.setVisibility(View.VISIBLE);
                item.lastOnlineTime.setVisibility(View.VISIBLE);
                item.lastOnlineTime.setText("登录时间:" + personMonitorStatic.getLoginTime());
                // The login time stays visible only when the search filters to online staff.
                if (!searchLayout.getResultObject().onlyOnline) {
                    item.lastOnlineTime.setVisibility(View.GONE);
                }

            }
            // Listeners are set again on every bind because a recycled view shows a different
            // person; each listener captures that bind's personMonitorStatic.
            item.location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PersonMonitorActivity.this, MapActivity.class);
                    intent.putExtra("is_one_position", true);
                    if (isNew) {
                        intent.putExtra("data_single", personMonitorStatic);
                    }
                    startActivity(intent);
                    // A location tap closes this screen; a trajectory tap below leaves it open.
                    finish();
                }
            });
            item.trajectory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PersonMonitorActivity.this, MapActivity.class);
                    intent.putExtra("is_one_position", true);
                    if (isNew) {
                        intent.putExtra("data_single", personMonitorStatic);
                        // is_track is added only for the trajectory icon, which is how its intent
                        // differs from the location icon's.
                        intent.putExtra("is_track", true);
                    }
                    startActivity(intent);
                }
            });

        }


        class Item {
            TextView name;
            TextView phone;
            TextView lastOnlineTime;
            TextView timeConsuming;
            TextView trajectoryLength;
            ImageView trajectory;
            ImageView location;
            ColorStateList nameColors;
        }
    }

    /**
     * Created in onCreate or onSearchClick and replaced in updateListView; onSearchClick calls its
     * clear().
     */
    ListEndlessAdapter listEndlessAdapter;

    /**
     * ListEndlessAdapter wraps a ListAdapter over personMonitorStatics. cacheInBackground fetches
     * the next page into worksheetList and returns whether more rows remain, and appendCachedData
     * moves the staged rows into the shared list.
     */
    class ListEndlessAdapter extends EndlessAdapter {
        /**
         * Gson type tokens keep the generic types used to parse the page response and its list of
         * rows.
         */
        Type type = new TypeToken<List<PersonMonitorStatic>>() {
        }.getType();
        Type types = new TypeToken<JsonPageResponse>() {
        }.getType();
        /**
         * Staging buffer: filled by cacheInBackground, emptied by appendCachedData or clear().
         */
        List<PersonMonitorStatic> worksheetList = new ArrayList<>();
        Context context;

        public ListEndlessAdapter(Context context) {
            super(context, new ListAdapter(context, personMonitorStatics), R.layout.data_loading);
            this.context = context;
        }

        @Override
        protected boolean cacheInBackground() throws Exception {
            boolean rs = false;
            // The page is advanced before the request is built, so pageNumber names the page being
            // fetched.
            mPaging.nextPage();

            // Both icons are made on the first load and reused by every row. onDestroy() recycles
            // them.
            if (dwBitmap == null) {
                dwBitmap = CableIconUtils.getLocationDrawableByText(context, "定", R.color.common_button_color);
                gjBitmap = CableIconUtils.getLocationDrawableByText(context, "轨", R.color.icon_red);
            }


            JsonObject jsonObject = new JsonObject();
            // The organization key may be set up to three times; Gson's JsonObject replaces an
            // existing member, so the last non-blank source wins. The search panel's choice,
            // mapped to an id, beats the orgId extra, which beats the user's own organization.
            jsonObject.addProperty("companyId", ScoGlobal.userData.getCompanyId());
            jsonObject.addProperty("organization", ScoGlobal.userData.getOrganizationId());
            if (StringUtils.isNotBlank(getIntent().getStringExtra("orgId")))
                jsonObject.addProperty("organization", getIntent().getStringExtra("orgId"));
            if (StringUtils.isNotBlank(searchLayout.getResultObject().organization))
                jsonObject.addProperty("organization", dataStore.getOrganizationByName(searchLayout.getResultObject().organization));
            if (StringUtils.isNotBlank(searchLayout.getResultObject().person))
                jsonObject.addProperty("maintenance", searchLayout.getResultObject().person);
            // The online-only option is sent as the string "1" or "0".
            if (searchLayout.getResultObject().onlyOnline)
                jsonObject.addProperty("isOnLine", "1");
            else
                jsonObject.addProperty("isOnLine", "0");
            jsonObject.addProperty("userId", ScoGlobal.userData.getUserId());
            jsonObject.addProperty("pageSize", mPaging.getPageSize());
            jsonObject.addProperty("pageNumber", mPaging.getPageNumber());
            Log.v("SearchResource", "jsonObject is " + jsonObject.toString());
            NetCommand netCommand = new NetCommand(0, "getOnLineMan", jsonObject.toString());
            ApiService recordsService = new ApiService();
            // A blocking call, made from the loader's step; only a 200 reply is parsed.
            Response recordsResponse = recordsService.exectueSynchronization(netCommand);
            if (recordsResponse.code() == 200) {
                String respEntity = recordsResponse.body().string();
                Log.d("respEntity", respEntity);
                if (respEntity != null) {
                    JsonPageResponse command = (JsonPageResponse) GsonUtil.fromJson(respEntity, types);
                    // A reply without data leaves rs false, which ends loading.
                    if (command.getData() != null) {
                        // The total is taken from the first reply that finds it still negative and
                        // is kept afterwards.
                        if (mPaging.getTotal() < 0)
                            mPaging.setTotal(command.getTotal());
                        Log.d("command.getData()", command.getData().toString());
                        List<PersonMonitorStatic> geoItems = (List<PersonMonitorStatic>) GsonUtil.fromJson(command.getData().toString(), type);
                        worksheetList.addAll(geoItems);
                        // Example: 10 rows shown plus 10 staged with a total of 25 gives 20 < 25,
                        // so loading continues; with a total of 20 it stops.
                        int i = personMonitorStatics.size() + worksheetList.size();
                        rs = i < command.getTotal();
                    }
                }
            } else {
                // Any other status closes the unread body and returns false.
                recordsResponse.body().close();
            }
            return rs;
        }

        /**
         * Lock shared by appendCachedData and clear() so the buffer and the shared list change
         * together.
         */
        private Object mBlock = new Object();

        @Override
        protected void appendCachedData() {
            // Under the lock, clear() cannot empty the lists while rows are being moved.
            synchronized (mBlock) {
                personMonitorStatics.addAll(worksheetList);
                worksheetList.clear();
            }

        }

        public void clear() {
            synchronized (mBlock) {
                Log.v("SearchResources", "current Thread is " + Thread.currentThread() + ", clear");
                personMonitorStatics.clear();
                // The buffer is emptied after stopLastTask, so rows staged by the stopped load are
                // dropped. Paging is reset before restartAppending so the next request starts from
                // the reset page.
                stopLastTask();
                worksheetList.clear();
                mPaging.reset();
                restartAppending();
            }
            // Called outside the lock so the list redraws with the emptied data.
            notifyDataSetChanged();
        }

    }

}
