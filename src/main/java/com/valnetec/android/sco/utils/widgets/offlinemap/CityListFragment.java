/*
 * Lists offline map regions in a grouped, searchable list and drives their downloads through an
 * OfflineMapManager, one at a time. onCreateView shows a blocking dialog and starts a worker
 * thread that runs init, which builds the manager and the group lists and swaps them into the
 * fields on the handler's thread. Manager callbacks, row clicks and long-click deletes all share
 * the downloading name, waitingList and pauseSet. Every UI refresh goes through the handler:
 * updateList notifies the visible adapter and passes the in-progress cities to the download
 * manager fragment. A notification follows the active download's progress.
 */
package com.valnetec.android.sco.utils.widgets.offlinemap;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.NotificationCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.MapView;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.utils.OsUtil;
import com.valnetec.android.sco.utils.widgets.DialogUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CityListFragment extends Fragment implements OfflineMapManager.OfflineMapDownloadListener {

    /**
     * Built by showNotification when a download starts and null before that; updateNotification
     * and onDestroy skip their work while it is null.
     */
    Notification mNotification;
    NotificationManager mNotificationManager;

    private final String TAG = CityListFragment.class.getSimpleName();
    /**
     * Replaced as a whole by the Runnable at the end of init. After that, group position i in the
     * expandable list is this list's entry i.
     */
    private List<OfflineMapProvince> offlineMapProvinceList = new ArrayList<>();
    /**
     * Keyed by group position. Every index below offlineMapProvinceList.size() needs an entry,
     * because the expandable adapter calls get(...).size() on it without a null check.
     */
    private Map<Integer, List<OfflineMapCity>> cityMap = new HashMap<>();
    /**
     * Holds every city the manager reports plus one wrapper row per multi-city province, so a
     * search also matches province names.
     */
    private List<OfflineMapCity> allCity = new ArrayList<>();
    /**
     * listAdapter holds this exact list instance, so the search code clears and refills it in
     * place and never reassigns it.
     */
    private List<OfflineMapCity> searChResultList = new ArrayList<>();

    /**
     * Message codes understood by handler; any other value ends in IllegalStateException.
     */
    private final int UPDATE_LIST = 0;
    private final int DISMISS_INIT_DIALOG = 1;
    private final int SHOW_INIT_DIALOG = 2;
    private final int UPDATE_NOTIFICATION = 3;
    /**
     * A single id, so each new download's notification replaces the previous one.
     */
    static final int notificationID = 100;
    private final int RELOAD_OFFLINEMANGER = 4;

    /**
     * Built with no explicit Looper, so it runs on the looper of the thread that constructs the
     * fragment. Worker threads and manager callbacks send messages here so that views are only
     * touched on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 处理下载UI
                case UPDATE_LIST:
                    updateList();
                    break;
                // 初始化UI
                case DISMISS_INIT_DIALOG:
                    // Sent by the loading thread once init has posted its lists; the list refresh
                    // is queued behind it so the adapters redraw after the dialog closes.
                    initDialog.dismiss();
                    handler.sendEmptyMessage(UPDATE_LIST);
                    break;
                case SHOW_INIT_DIALOG:
                    if (initDialog != null) {
                        initDialog.show();
                    }
                    break;
                case UPDATE_NOTIFICATION:
                    updateNotification(msg.arg1, msg.arg2);
                    break;
                case RELOAD_OFFLINEMANGER:
                    // Sent after a delete, so the manager and all lists are rebuilt here on the
                    // handler's thread.
                    init();
                    break;
                default:
                    throw new IllegalStateException("shouldn't come here");
            }
        }
    };

    /**
     * Name of the one active download, or the empty string when nothing is active.
     * startNewDownload starts a download only while this is empty and otherwise queues the name.
     */
    public String downloading = "";
    /**
     * Filled while rows are bound, for LOADING items that are neither active nor queued. No method
     * of this class removes names from it.
     */
    public Set<String> pauseSet = new HashSet<>();
    /**
     * FIFO queue of names waiting for the active download to finish. The head is started on
     * SUCCESS, or when the active item is deleted.
     */
    public List<String> waitingList = new ArrayList<>();

    /**
     * arg1 of an UPDATE_NOTIFICATION message arrives as completeCode and arg2 as status. For
     * example, 42 with LOADING sets the bar to 42 of 100 and adds 42% to the text.
     */
    private void updateNotification(int completeCode, int status) {
        // Unzip progress leaves the notification unchanged.
        if (status == OfflineMapStatus.UNZIP)
            return;
        if (mNotification != null) {
            Log.d(TAG, "updateNotification, " + completeCode);
            RemoteViews contentView = mNotification.contentView; // 获得RemoteViews
            contentView.setProgressBar(R.id.custom_progressbar,
                    100, completeCode, false);
            if (status == OfflineMapStatus.LOADING) {
                contentView
                        .setTextViewText(R.id.tv_custom_progress_desc, "正在下载:" + completeCode + "%");
            } else if (status == OfflineMapStatus.UNZIP) {
                contentView
                        .setTextViewText(R.id.tv_custom_progress_desc, "正在解压:" + completeCode + "%");
            }
            // Completion is taken as 100 % or SUCCESS. The flags are then replaced, so the
            // notification is no longer ongoing and is cancelled when tapped.
            if ((completeCode == 100) || (status == OfflineMapStatus.SUCCESS)) {
                Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
                mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                Log.d(TAG, "download completed");
                contentView.setTextViewText(R.id.tv_custom_progress_desc,
                            "下载完成");
            }
            Log.v(TAG, "over");
            // The notification is posted again under the same id, because edits to its RemoteViews
            // only show once it is re-posted.
            mNotificationManager.notify(notificationID, mNotification);
        }
    }

    /**
     * Wraps a province as a city row so the whole province can be downloaded from the list. Name,
     * size, completion, state and url are copied once, and getChildView recognises the wrapper
     * because its name equals its group title.
     */
    public OfflineMapCity getCityByProvince(OfflineMapProvince aMapProvince) {
        OfflineMapCity aMapCity = new OfflineMapCity();
        aMapCity.setCity(aMapProvince.getProvinceName());
        aMapCity.setSize(aMapProvince.getSize());
        aMapCity.setCompleteCode(aMapProvince.getcompleteCode());
        aMapCity.setState(aMapProvince.getState());
        aMapCity.setUrl(aMapProvince.getUrl());
        return aMapCity;
    }

    /**
     * Only a visible list is notified; the hidden one redraws after the search watcher makes it
     * visible again.
     */
    private void updateList() {
        if (expandableListView != null && expandableListView.getVisibility() == View.VISIBLE) {
            BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) expandableListView
                    .getExpandableListAdapter();
            if (adapter != null) {
                Log.d(TAG, "update expandable list view");
                adapter.notifyDataSetChanged();
            }
        }
        if (listView != null && listView.getVisibility() == View.VISIBLE) {
            BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
            if (adapter != null) {
                Log.d(TAG, "update list view");
                adapter.notifyDataSetChanged();
            }
        }

        if (offlineMapManager != null) {
            // Starts from the manager's own downloaded list and appends each city this fragment
            // tracks as paused, queued or active, so the manager fragment also sees work the
            // manager does not list yet.
            List<OfflineMapCity> tmpList = offlineMapManager.getDownloadOfflineMapCityList();
            for (OfflineMapCity city : allCity) {
                String cityName = city.getCity();
                if (pauseSet.contains(cityName)) {
                    tmpList.add(city);
                } else if (waitingList.contains(cityName)) {
                    tmpList.add(city);
                } else if (downloading.equals(cityName)) {
                    tmpList.add(city);
                }
            }
            mFragment.updateResult(tmpList);
        }
    }

    /**
     * Host activity, set in onCreateView before the loading thread starts; init relies on it from
     * that thread.
     */
    private Activity context;
    private ProgressDialog initDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called by startNewDownload before each download. It creates an ongoing notification with a
     * custom layout whose bar starts at 0 of 100 and whose title includes the region name.
     */
    private void showNotification(String cityName) {
        Log.d(TAG, "showNotification");
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.offlinedata_notification_view);
        contentView.setImageViewResource(R.id.custom_progress_icon, R.drawable.offline_notification_image);
        contentView.setTextViewText(R.id.tv_custom_progress_title,
                "安装" + cityName + "离线地图");
        contentView.setProgressBar(R.id.custom_progressbar, 100, 0, false);
        builder.setContent(contentView)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setSmallIcon(R.drawable.gps)
                .setPriority(Notification.PRIORITY_DEFAULT);

        mNotification = builder.build();
        // Assigning flags replaces whatever the builder set, so only the ongoing flag remains
        // until completion swaps it for auto-cancel.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
        mNotificationManager.notify(notificationID, mNotification);
    }

    /**
     * Rebuilds the manager and the grouped lists. It runs first on the loading thread and later on
     * the handler's thread after a delete. Any earlier manager is destroyed before the new one is
     * created with this fragment as its listener.
     */
    private void init() {
        new MapView(context);
        if (offlineMapManager != null) {
            offlineMapManager.destroy();
        }
        offlineMapManager = new OfflineMapManager(context, this);
        // downloading is cleared before the call because startNewDownload only queues a name while
        // another is marked active; this way the active item restarts on the new manager.
        if (!"".equals(downloading)) {
            String active = downloading;
            downloading = "";
            startNewDownload(active);
        }
        // Local variables shadow the fields, so the lists are built off to the side and swapped in
        // together by the Runnable below; the adapters never read half-built data.
        final List<OfflineMapProvince> offlineMapProvinceList = offlineMapManager.getOfflineMapProvinceList();
        final List<OfflineMapCity> allCity = offlineMapManager.getOfflineMapCityList();
        final Map<Integer, List<OfflineMapCity>> cityMap = new HashMap<>();
        List<OfflineMapProvince> bigCityList = new ArrayList<>();
        List<OfflineMapCity> cityList = new ArrayList<>();
        List<OfflineMapCity> gangaoList = new ArrayList<>();
        List<OfflineMapCity> gaiyaotuList = new ArrayList<>();

        // A province whose city list does not hold exactly one city becomes its own group: its
        // wrapper row first, then its cities. A single-city province is treated as one place: its
        // city goes to cityList for group 1, and the province is marked for removal from the group
        // list.
        for (int i = 0; i < offlineMapProvinceList.size(); i++) {
            OfflineMapProvince offlineMapProvince = offlineMapProvinceList.get(i);
            List<OfflineMapCity> city = new ArrayList<>();
            // For example, if index 0 is a single-city province and index 1 is not, index 1 gets
            // key 1 + 3 - 1 = 3. After the three titles are inserted and index 0 is removed, that
            // province sits at position 3.
            if (offlineMapProvince.getCityList().size() != 1) {
                OfflineMapCity aMapCity = getCityByProvince(offlineMapProvince);
                city.add(aMapCity);
                city.addAll(offlineMapProvince.getCityList());
                allCity.add(aMapCity);
                // Keys 0 to 2 are kept for the three title groups filled at the end of this method.
                // The group of the province read at index i sits at i + 3 less the one-city
                // provinces read before it, which removeAll drops from the group list below.
                cityMap.put(i + 3 - bigCityList.size(), city);
            } else {
                cityList.add(offlineMapManager.getItemByCityName(offlineMapProvince.getProvinceName()));
                bigCityList.add(offlineMapProvince);
            }
        }

        // Title groups inserted at positions 0, 1 and 2 match the keys 0, 1 and 2 that receive
        // their children at the end of this method.
        OfflineMapProvince title = new OfflineMapProvince();
        title.setProvinceName("概要图");
        offlineMapProvinceList.add(0, title);

        OfflineMapProvince title1 = new OfflineMapProvince();
        title1.setProvinceName("直辖市");
        offlineMapProvinceList.add(1, title1);

        OfflineMapProvince title2 = new OfflineMapProvince();
        title2.setProvinceName("港澳");
        offlineMapProvinceList.add(2, title2);

        // bigCityList holds the same instances taken from this list, so each one is matched and
        // removed.
        offlineMapProvinceList.removeAll(bigCityList);

        // Single-city provinces whose names hold the Hong Kong or Macau text become rows of group
        // 2, and the one holding the national overview text becomes a row of group 0. Both are
        // wrapped with getCityByProvince.
        for (OfflineMapProvince aMapProvince : bigCityList) {
            if (aMapProvince.getProvinceName().contains("香港") || aMapProvince.getProvinceName().contains("澳门")) {
                gangaoList.add(getCityByProvince(aMapProvince));
            } else if (aMapProvince.getProvinceName().contains("全国概要图")) {
                gaiyaotuList.add(getCityByProvince(aMapProvince));
            }
        }

        // Each remove(4) shifts later entries down, so the three calls drop what were positions 4,
        // 5 and 6. If the list is shorter, the exception is caught and logged, and whatever was
        // already removed stays removed.
        try {
            cityList.remove(4);
            cityList.remove(4);
            cityList.remove(4);
        } catch (Throwable e) {
            Log.d(TAG, ""+e, e);
        }

        cityMap.put(0, gaiyaotuList);
        cityMap.put(1, cityList);
        cityMap.put(2, gangaoList);
        Runnable show = new Runnable() {
            @Override
            public void run() {
                CityListFragment.this.offlineMapProvinceList = offlineMapProvinceList;
                CityListFragment.this.allCity = allCity;
                CityListFragment.this.cityMap = cityMap;
                updateList();
            }
        };
        // A reload after a delete runs on the UI thread and shows the new lists at once; the first
        // load, on a worker thread, hands them to the UI thread.
        if (Looper.myLooper() == handler.getLooper()) {
            show.run();
        } else {
            handler.post(show);
        }
    }

    /**
     * listAdapter shows search results from searChResultList; adapter shows the grouped view. Each
     * is installed on its view in onCreateView.
     */
    @SuppressWarnings("CheckStyle")
    CityListAdapter listAdapter;
    CityExpandableAdapter adapter;
    private ListView listView;
    private EditText searchEditText;
    private View clearInput;
    private ExpandableListView expandableListView;
    private LinearLayout searchResultLayout;
    /**
     * Taken from slot 0 of the host activity's fragments array. updateList sends it the list of
     * downloaded and in-progress cities.
     */
    private OfflineMapDownloadManagerFragment mFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialog is not cancelable, so the user waits until DISMISS_INIT_DIALOG arrives from
        // the loading thread.
        context = this.getActivity();
        initDialog = new ProgressDialog(context);
        initDialog.setMessage("正在获取离线城市列表");
        initDialog.setCancelable(false);
        initDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        initDialog.show();

        // The worker thread prepares its own Looper so it can post a delayed Runnable. After 10 ms
        // it runs init, asks the handler to close the dialog and quits its looper, which lets
        // loop() return and the thread end.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Handler delayHandler = new Handler();
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        init();
                        handler.sendEmptyMessage(DISMISS_INIT_DIALOG);
                        handler.removeCallbacks(this);
                        Looper.myLooper().quit();
                    }
                }, 10);
                Looper.loop();
            }
        }.start();
        // The host activity must be an OffLineMapActivity; any other host fails this cast.
        mFragment = (OfflineMapDownloadManagerFragment) ((OffLineMapActivity) context).fragments[0];
        View view = inflater.inflate(R.layout.fragment_city_list, container, false);
        searchEditText = (EditText) view.findViewById(R.id.search_edit_text);
        searchEditText.addTextChangedListener(mTextWatcher);
        // 删除
        clearInput = view.findViewById(R.id.remove_input);
        clearInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });
        // The clear button stays hidden until text is typed; afterTextChanged toggles it together
        // with the two lists.
        clearInput.setVisibility(View.INVISIBLE);
        searchResultLayout = (LinearLayout) view.findViewById(R.id.linearlayout_search_result);
        listView = (ListView) view.findViewById(R.id.search_result_list_view);
        expandableListView = (ExpandableListView) view.findViewById(R.id.expandable_list_view);
        listAdapter = new CityListAdapter(this, searChResultList);
        listView.setAdapter(listAdapter);
        searchResultLayout.setVisibility(View.GONE);
        adapter = new CityExpandableAdapter();
        expandableListView.setAdapter(adapter);
        expandableListView.setVisibility(View.VISIBLE);
        // The group indicator is placed near the right edge; on a 1080 px wide screen it spans
        // from 1020 to 1070.
        int width = context.getWindowManager().getDefaultDisplay().getWidth(); // 手机屏幕的宽
        expandableListView.setIndicatorBounds(width - 60, width - 10);
        return view;
    }

    /**
     * Download listener callback. Every status leads to a list refresh and a notification update,
     * and both are posted to the handler because the callback thread is only logged and not
     * assumed.
     */
    @Override
    public void onDownload(int status, int completeCode, String downName) {
        Log.v(TAG, "CurrentThread is " + Thread.currentThread());
        switch (status) {
            case OfflineMapStatus.ERROR:
                Log.e("amap-download", "download:  ERROR " + downName);
                break;
            case OfflineMapStatus.LOADING:
                Log.d("amap-download", "download: " + completeCode + "%," + downName);
                break;
            case OfflineMapStatus.UNZIP:
                Log.d("amap-unzip", "unzip: " + completeCode + "%," + downName);
                break;
            case OfflineMapStatus.PAUSE:
                Log.d("amap-unzip", "pause: " + completeCode + "%," + downName);
                break;
            case OfflineMapStatus.SUCCESS:
                Log.d(TAG, "SUCCESS");
                // downloading is cleared first so that startNewDownload starts the queue head at
                // once instead of queuing it again.
                downloading = "";
                if (waitingList.size() > 0) {
                    Log.d(TAG, "downloading = " + downloading);
                    startNewDownload(waitingList.get(0));
                } else {
                    downloading = "";
                }

                break;
        }
        handler.sendEmptyMessage(UPDATE_LIST);
        // completeCode and status travel in arg1 and arg2 and are unpacked by updateNotification.
        Message message = new Message();
        message.arg1 = completeCode;
        message.arg2 = status;
        message.what = UPDATE_NOTIFICATION;
        handler.sendMessage(message);
    }

    @Override
    public void onCheckUpdate(boolean hasNewVersion, String name) {

    }

    @Override
    public void onRemove(boolean success, String name, String describe) {

    }

    /**
     * Reads the fragment's fields directly, so the lists swapped in by init appear on the next
     * notifyDataSetChanged. Group i takes its title from offlineMapProvinceList and its children
     * from cityMap key i.
     */
    class CityExpandableAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return offlineMapProvinceList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return cityMap.get(groupPosition).size();
        }

        @Override
        public String getGroup(int groupPosition) {
            return offlineMapProvinceList.get(groupPosition).getProvinceName();
        }

        @Override
        public OfflineMapCity getChild(int groupPosition, int childPosition) {
            return cityMap.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are positions and hasStableIds is false, so the view is rebuilt by position
            // after each change.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.offline_group_title_layout_reconstruct, parent, false);
            }
            TextView title = (TextView) convertView.findViewById(R.id.text_title);
            title.setText(getGroup(groupPosition));
            return convertView;
        }

        /**
         * Binds the row through initAdapterGetView and then marks province wrappers. That method
         * hides currentCity at its end, so this label must be set after the call.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {

            OfflineMapCity offlineMapCity = getChild(groupPosition,
                    childPosition);
            View view = initAdapterGetView(convertView, parent, offlineMapCity);
            CityItemViewHolder cityItemViewHolder = (CityItemViewHolder) view.getTag();
            if (getChild(groupPosition, childPosition).getCity().equals(getGroup(groupPosition))) {
                cityItemViewHolder.currentCity.setText("(全省)");
                cityItemViewHolder.currentCity.setVisibility(View.VISIBLE);
            }
            return view;

        }

        /**
         * Rows are driven by their buttons and a long click, not by selection.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

    }

    /**
     * Binds one region row. The view and its CityItemViewHolder are reused when convertView
     * exists. The label and buttons follow the region's status and this fragment's queue state.
     * The method also sets the click handlers, the progress bar and a long-click delete with
     * confirmation.
     */
    public View initAdapterGetView(View convertView, ViewGroup parent,
                                   final OfflineMapCity tmpCity) {
        CityItemViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.offline_down_list_item_reconstruct, parent,
                    false);
            viewHolder = new CityItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CityItemViewHolder) convertView.getTag();
        }
        viewHolder.cityName.setText(tmpCity.getCity());
        DecimalFormat df = new DecimalFormat("#.00");
        // The first division is integer bytes to KB, the second is a float to MB. For example,
        // 1572864 bytes gives 1536, then 1.5, then 1.50; a value under 1 MB prints with no leading
        // zero, such as .50.
        viewHolder.mapSize.setText("地图" + df.format(tmpCity.getSize() / 1024L / 1024.0F) + "M");

        int status = tmpCity.getState();
        final String tmpCityName = tmpCity.getCity();
        int complete = tmpCity.getcompleteCode();
        // The wrapper built in init only copied a snapshot, so province rows read their live state
        // and completion from the manager.
        if (isProvince(tmpCityName)) {
            OfflineMapProvince tmpProvince = offlineMapManager.getItemByProvinceName(tmpCityName);
            status = tmpProvince.getState();
            complete = tmpProvince.getcompleteCode();
        }

        // While LOADING, the label is chosen from this fragment's own bookkeeping. An item that is
        // neither the current download nor queued is shown as paused and added to pauseSet while
        // the row is bound.
        switch (status) {
            case OfflineMapStatus.LOADING:
                viewHolder.ivMap.setImageResource(R.drawable.offline_mapnavi_state_downloading);
                viewHolder.download.setVisibility(View.GONE);
                viewHolder.downloaded.setVisibility(View.VISIBLE);
                if (tmpCityName.equals(downloading)) {
                    viewHolder.downloaded.setText(OfflineMapLoadingStatus.DOWNLOADING.message);
                } else if (waitingList.contains(tmpCityName)) {
                    viewHolder.downloaded.setText(OfflineMapLoadingStatus.WAITING.message);
                } else {
                    viewHolder.downloaded.setText(OfflineMapLoadingStatus.PAUSING.message);
                    pauseSet.add(tmpCityName);
                }
                break;
            // UNZIP, WAITING and PAUSE change no label or button here; only the progress section
            // further down is updated for them.
            case OfflineMapStatus.UNZIP:
                break;
            case OfflineMapStatus.WAITING:
                Log.d(TAG, "waiting");
                break;
            case OfflineMapStatus.PAUSE:
                Log.d(TAG, "cityname = "+tmpCity.getCity());
                Log.d(TAG, "status pause");
                break;
            case OfflineMapStatus.SUCCESS:
                viewHolder.ivMap.setImageResource(R.drawable.offline_mapnavi_state_downloaded);
                viewHolder.downloaded.setVisibility(View.VISIBLE);
                viewHolder.downloaded.setText("已下载");
                viewHolder.download.setVisibility(View.GONE);
                break;
            // States not listed above: a name queued in waitingList shows the waiting label,
            // because the manager is not told about queued names until they start.
            default:
                if (waitingList.contains(tmpCityName)) {
                    viewHolder.download.setVisibility(View.GONE);
                    viewHolder.downloaded.setVisibility(View.VISIBLE);
                    viewHolder.downloaded.setText(OfflineMapLoadingStatus.WAITING.message);
                } else {
                    viewHolder.ivMap.setImageResource(R.drawable.offline_mapnavi_state_undownload);
                    viewHolder.downloaded.setVisibility(View.GONE);
                    viewHolder.download.setVisibility(View.VISIBLE);
                }
                break;
        }

        // Starts the download at once if nothing is active, or else appends it to waitingList.
        viewHolder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "start download cityName = " + tmpCityName);
                startNewDownload(tmpCityName);
            }
        });
        final CityItemViewHolder holder = viewHolder;
        // The label text is matched against each OfflineMapLoadingStatus message to find the
        // action. A label that matches none ends in IllegalStateException.
        viewHolder.downloaded.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                OfflineMapLoadingStatus status = null;
                for (OfflineMapLoadingStatus tmpStatus: OfflineMapLoadingStatus.values()) {
                    if (tmpStatus.message.equals(holder.downloaded.getText().toString())){
                        status = tmpStatus;
                        break;
                    }
                }
                if (status == null) {
                    throw new IllegalStateException("wrong happened, status = null");
                }


                switch (status) {
                    // Pauses the manager and clears the active name, so a later startNewDownload
                    // can begin at once.
                    case DOWNLOADING:
                        offlineMapManager.pause();
                        downloading = "";
                        holder.downloaded.setText(OfflineMapLoadingStatus.PAUSING.message);
                        break;
                    // Resuming goes through startNewDownload, which starts at once or queues; the
                    // waiting label is shown in both cases.
                    case PAUSING:
                        startNewDownload(tmpCityName);
                        holder.downloaded.setText(OfflineMapLoadingStatus.WAITING.message);
                        break;
                    // Leaves the queue and shows the download button again.
                    case WAITING:
                        holder.downloaded.setVisibility(View.GONE);
                        holder.download.setVisibility(View.VISIBLE);
                        waitingList.remove(tmpCityName);
                        break;
                }
                handler.sendEmptyMessage(UPDATE_LIST);
            }
        });

        // For example, a 1000 px background at 37 percent gives 1000 * 37 / 100 = 370 px. The
        // multiplication comes before the integer division, so small percentages are not lost. A
        // background not yet laid out has width 0, so the screen width is used.
        if (status == OfflineMapStatus.LOADING || status == OfflineMapStatus.UNZIP
                || status == OfflineMapStatus.PAUSE || status == OfflineMapStatus.WAITING) {
            viewHolder.progressRL.setVisibility(View.VISIBLE);
            int width = viewHolder.progressBackGround.getWidth();
            if (width == 0) {
                width = OsUtil.getScreenWidth(getActivity());
            }
            int resultWidth = width * complete / 100;

            ViewGroup.LayoutParams layoutParams = viewHolder.progress.getLayoutParams();
            layoutParams.width = resultWidth;
            viewHolder.progress.setLayoutParams(layoutParams);

            layoutParams = viewHolder.progressTextRL.getLayoutParams();
            layoutParams.width = resultWidth;
            viewHolder.progressTextRL.setLayoutParams(layoutParams);

            viewHolder.progressText.setText(getStatusString(status, complete));

        } else {
            viewHolder.progressRL.setVisibility(View.GONE);
        }
        // Hidden for every row; getChildView shows it again afterwards for province wrappers.
        viewHolder.currentCity.setVisibility(View.GONE);

        // status and complete are copied into finals so the long-click listener sees the values
        // from bind time.
        final int tmpTatus = status;
        final int tmpComplete = complete;
        // On confirm, a thread resets the first cityMap entry with this name and asks the handler
        // to reload. The manager's copy is removed if anything had started, and the queue advances
        // if this was the active item. Returning false leaves the long click unconsumed.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View arg0) {
                DialogUtils.createAlertDialog(context,
                        getString(R.string.delete_offline_map) + "(" + tmpCityName + ")",
                        null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 重新加载offlineMapManager控件
                                new Thread() {

                                    @Override
                                    public void run() {
                                        // The labeled break stops at the first name match across
                                        // all groups, visited in HashMap key order.
                                        outer:
                                        for (Integer tmpInteger : cityMap.keySet()) {
                                            List<OfflineMapCity> tmpCityList =
                                                    cityMap.get(tmpInteger);
                                            for (OfflineMapCity tmpCity :
                                                    tmpCityList) {
                                                if (tmpCityName.equals(tmpCity.getCity())) {
                                                    tmpCity.setState(0);
                                                    tmpCity.setCompleteCode(0);
                                                    Log.d(TAG, "tmpCityName = " + tmpCityName);
                                                    // The handler handles messages in order, so the list
                                                    // refresh runs after the rebuild from
                                                    // RELOAD_OFFLINEMANGER.
                                                    handler.sendEmptyMessage(RELOAD_OFFLINEMANGER);
                                                    handler.sendEmptyMessage(UPDATE_LIST);
                                                    break outer;

                                                }
                                            }
                                        }
                                    }
                                }.start();
                                // Only an item with a nonzero state or some progress is removed
                                // from the manager.
                                if (tmpTatus != 0 || tmpComplete > 0) {
                                    offlineMapManager.remove(tmpCityName);
                                }
                                // Deleting the active item clears it and starts the head of the
                                // queue, if there is one.
                                if (tmpCityName.equals(downloading)) {
                                    downloading = "";
                                    if (waitingList.size() > 0) {
                                        startNewDownload(waitingList.get(0));
                                    }
                                }
                                holder.downloaded.setText("下载中");
                                holder.downloaded.setVisibility(View.GONE);
                                holder.download.setVisibility(View.VISIBLE);
                                holder.ivMap.setImageResource(R.drawable.offline_mapnavi_state_undownload);
                            }
                        });
                return false;
            }

        });
        return convertView;
    }

    /**
     * Substring test against a fixed list of markers. It decides between province and city
     * download in startNewDownload and where a row reads its state. A name holding any marker,
     * such as 省, counts as a province.
     */
    public boolean isProvince(String cityName) {
        List<String> provinceName = Arrays.asList("省", "广西", "宁夏", "西藏", "新疆", "香港", "澳门", "全国");
        for (String tmpProvince : provinceName) {
            if (cityName.contains(tmpProvince)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same substring test as isProvince, against a fixed list of city names.
     */
    public boolean isZhiXiaShi(String name) {
        List<String> nameList = Arrays.asList("北京", "上海", "天津", "重庆", "香港", "澳门");
        for (String tmpName : nameList) {
            if (name.contains(tmpName)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("CheckStyle")
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Empty text brings back the grouped list. Any other text shows the search list, filled
        // with every allCity entry whose name contains the text, province wrappers included.
        @Override
        public void afterTextChanged(Editable s) {
            String string = s.toString();
            Log.d("TAG", "afterTextChanged, string = " + string);
            if (TextUtils.isEmpty(string)) {
                clearInput.setVisibility(View.INVISIBLE);
                expandableListView.setVisibility(View.VISIBLE);
                searchResultLayout.setVisibility(View.GONE);
            } else {
                clearInput.setVisibility(View.VISIBLE);
                expandableListView.setVisibility(View.GONE);
                searchResultLayout.setVisibility(View.VISIBLE);
                searChResultList.clear();
                for (OfflineMapCity tmpCity : allCity) {
                    if (tmpCity.getCity().contains(string)) {
                        searChResultList.add(tmpCity);
                    }
                }
                listAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * With no active download, the name leaves the queue, gets a notification and is handed to the
     * manager. Otherwise it is appended to waitingList once; a second request for a queued name is
     * only logged. Either way a list refresh is posted.
     */
    private void startNewDownload(String name) {
        if ("".equals(downloading)) {
            if (waitingList.contains(name)) {
                waitingList.remove(name);
            }
            try {
                showNotification(name);
                // downloading is set before the manager call, and it is cleared again if that call
                // throws AMapException.
                downloading = name;
                // Province names go to the province download call and all other names to the city
                // call.
                if (isProvince(name)) {
                    offlineMapManager.downloadByProvinceName(name);
                } else {
                    offlineMapManager.downloadByCityName(name);
                }
            } catch (AMapException e) {
                Log.d(TAG, ""+e, e);
                downloading = "";
                mNotificationManager.cancel(notificationID);
            }
        } else {
            if (waitingList.contains(name)) {
                Log.e(TAG, "waitingList should not contain name: " + name + ", and downloading is " + downloading);
            } else {
                waitingList.add(name);
            }
        }

        handler.sendEmptyMessage(UPDATE_LIST);
    }


    private OfflineMapManager offlineMapManager;

    /**
     * Turns a manager status into progress text; LOADING and UNZIP include the percentage, so
     * LOADING at 37 gives its label followed by (37%). Any status not listed throws
     * IllegalStateException.
     */
    private String getStatusString(int status, int complete) {
        final String result;

        switch (status) {
            case OfflineMapStatus.ERROR:
                result = "出错";
                break;
            case OfflineMapStatus.LOADING:
                result = "下载中" + "(" + complete + "%)";
                break;
            case OfflineMapStatus.UNZIP:
                result = "解压中" + "(" + complete + "%)";
                break;
            case OfflineMapStatus.WAITING:
                result = "等待中";
                break;
            case OfflineMapStatus.PAUSE:
                result = "暂停";
                break;
            case OfflineMapStatus.SUCCESS:
                result = "安装成功";
                break;
            case OfflineMapStatus.STOP:
                result = "停止";
                break;
            case OfflineMapStatus.CHECKUPDATES:
                result = "检查更新";
                break;
            default:
                throw new IllegalStateException("change your code, you forget some status");
        }
        return result;
    }

    /**
     * The notification is cancelled and the manager destroyed before the fragment finishes its own
     * teardown.
     */
    @Override
    public void onDestroy() {
        if (mNotification != null) {
            mNotification.flags = Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.cancel(notificationID);
        }
        if (offlineMapManager != null) {
            offlineMapManager.destroy();
        }
        super.onDestroy();
    }
}
