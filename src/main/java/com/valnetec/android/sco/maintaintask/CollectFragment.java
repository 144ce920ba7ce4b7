/*
 * Builds one data-collection step of a maintenance task from a list of SubActionConfig entries,
 * laying out one input row per entry according to its component type, and records each entered
 * value as a MaintenanceHistoryItem in itemMap, keyed by property name. Values arrive from text
 * watchers and spinners, and also later through onActivityResult and EventBus events; for these,
 * the row's click or touch handler first stores its field in selectedEdit and selectedProperty,
 * and the result handler writes to whatever those point at. isAllDone and
 * getMaintenanceHistoryStep read itemMap to decide whether the step may proceed and to build its
 * history record. When earlier histories are supplied, their action name, end time, maintainer and
 * non-media items are listed above the inputs. The fragment registers on the default EventBus in
 * onCreate and unregisters in onDestroy.
 */
package com.valnetec.android.sco.maintaintask;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ActionEnum;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.entity.DialogEntity;
import com.valnetec.android.sco.entity.EventBusEnum;
import com.valnetec.android.sco.entity.GeoItem;
import com.valnetec.android.sco.entity.LocalFile;
import com.valnetec.android.sco.entity.MaintenanceHistory;
import com.valnetec.android.sco.entity.MaintenanceHistoryItem;
import com.valnetec.android.sco.entity.MaintenanceHistoryStep;
import com.valnetec.android.sco.entity.MsgBean;
import com.valnetec.android.sco.entity.Resource;
import com.valnetec.android.sco.entity.SubActionConfig;
import com.valnetec.android.sco.entity.TextViewOnFocusEntity;
import com.valnetec.android.sco.manage.onlineman.OnlineManDispatch;
import com.valnetec.android.sco.notice.ObservableScrollView;
import com.valnetec.android.sco.utils.CodeTextAdapter;
import com.valnetec.android.sco.utils.CodeTextPair;
import com.valnetec.android.sco.utils.CustomerSearchResource;
import com.valnetec.android.sco.utils.CustomerSpinner;
import com.valnetec.android.sco.utils.DateUtils;
import com.valnetec.android.sco.utils.EditTextBase;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.widgets.CellRowView;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.valnetec.android.sco.utils.widgets.MultipleLevelView;
import com.valnetec.android.sco.utils.widgets.SearchMaintenanceManCellView;
import com.valnetec.android.sco.utils.widgets.SearchOrganizationCellView;
import com.valnetec.android.sco.utils.widgets.SearchResourceCellView;
import com.valnetec.android.sco.utils.zxing.com.valnetec.rvs.Zxing.CaptureActivity;
import com.github.jjobes.slidedatetimepicker.DateTimePickerDialog;
import com.github.jjobes.slidedatetimepicker.DateTimePickerEntity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.oguzdev.circularfloatingactionmenu.library.tool.ToolUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 采集步骤
 */
public class CollectFragment extends Fragment implements MaintenanceStepInterface, ObservableScrollView.ScrollViewListener {

    private static final String TAG = "CollectFragment";

    /**
     * Input type code of this step, copied into the step record; onCreate throws if it is null or
     * empty.
     */
    private String mActionEnum;
    /**
     * Action id written into the step record; onCreate throws if it is null or empty.
     */
    private String mActionId;
    /**
     * Dispatcher display name and user id, set only by the third newInstance variant and null with
     * the other two; a component type "20" row shows the name and records the id.
     */
    private String dipatchName;
    private String dipatchId;
    private String address;
    private String distance;
    /**
     * Time of the first recorded value, set once by setMaintenanceHistoryItemValue and used as the
     * step start time; it stays null until some value is recorded.
     */
    private Date firstDate;
    /**
     * Location handed to the factory; when present, its address pre-fills and records address
     * rows.
     */
    private GeoItem mGeoItem;
    /**
     * When true, most rows are created disabled for read-only display; the code here starts it
     * false and does not change it.
     */
    private boolean isQuery = false;

    /**
     * Resource being maintained: its coords are recorded for coordinate properties and for new
     * resources, and type "13" rows search around them, so onCreateView needs it non-null.
     */
    private Resource mResource;
    /**
     * Field that the next asynchronous result (picker, scan, search, dialog) is written into; it
     * is set by the row's handler just before that result is requested.
     */
    private EditTextBase selectedEdit;          //当前选择的EditText
    /**
     * Existing values keyed by the upper-cased property code, or by the upper-cased code plus
     * "_name" for the display text of types 4 to 6; entries only pre-fill rows and are not
     * recorded until the user changes them.
     */
    private Map<String, Object> resourceDetailMap = new HashMap<>();
    private List<SubActionConfig> propertys = new ArrayList<>();
    private SubActionConfig selectedProperty;           //当前选择EditText代表的属性
    //按属性名保存各项目的值
    private Map<String, MaintenanceHistoryItem> itemMap = new HashMap<>();
    Map<String, Boolean> mustDoneList = new HashMap<>();
    /**
     * Items of the history step currently being listed; setViewData compares itemIndex against its
     * size.
     */
    private List<MaintenanceHistoryItem> mMaintenanceHistoryItemList = new ArrayList<>();
    /**
     * Earlier histories from the second factory; null otherwise, and then no history block is
     * built.
     */
    List<MaintenanceHistory> maintenanceHistories = null;
    /**
     * 1-based position of the last property matched in setScrollViews; it is kept between calls,
     * so a code that matches nothing reuses the previous position.
     */
    int size = 0;
    /**
     * Latest vertical offset reported by onScrollChanged and height of the row touched last;
     * setScrollViews scrolls to the offset plus twice that height.
     */
    private int yscrollView = 0, height = 0;

    /**
     * historyLayout is looked up only when histories were supplied.
     */
    View parentView;
    LinearLayout historyLayout;
    ObservableScrollView scrollView;
    /**
     * Assigned only when a component type "20" row is built; the "dispatchCollect" event writes
     * the chosen name into it.
     */
    EditTextBase dispatchValue;
    /**
     * Attachment lists filled from an attachment history row in setViewData, each replaced by the
     * comma-split list for its key.
     */
    private List<String> photoList = new ArrayList<>();
    private List<String> videoList = new ArrayList<>();
    private List<String> recorderList = new ArrayList<>();

    /**
     * Factory for a plain step: properties, action enum and id go into the argument Bundle that
     * onCreate reads back. geoItem is stored only when non-null, so onCreate then gets null for
     * it. The list must be Serializable at runtime, or the cast throws ClassCastException.
     */
    public static CollectFragment newInstance(List<SubActionConfig> propertys,
                                              String actionEnum,
                                              String actionId,
                                              Resource resource,
                                              GeoItem geoItem) {

        CollectFragment collectFragment = new CollectFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", (Serializable) propertys);
        bundle.putString("actionEnum", actionEnum);
        bundle.putString("actionId", actionId);
        if (geoItem != null) {
            bundle.putSerializable("geoItem", geoItem);
        }
        collectFragment.setArguments(bundle);
        bundle.putSerializable("resource", resource);
        return collectFragment;
    }

    /**
     * Same as the first factory but also stores earlier histories; onCreate reads them only
     * because the "maintenanceHistories" key is present, and onCreateView then lists them above
     * the inputs.
     */
    public static CollectFragment newInstance(List<SubActionConfig> propertys,
                                              String actionEnum,
                                              String actionId,
                                              Resource resource,
                                              GeoItem geoItem,
                                              List<MaintenanceHistory> maintenanceHistories) {

        CollectFragment collectFragment = new CollectFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", (Serializable) propertys);
        bundle.putString("actionEnum", actionEnum);
        bundle.putString("actionId", actionId);
        bundle.putSerializable("maintenanceHistories", (Serializable) maintenanceHistories);
        if (geoItem != null) {
            bundle.putSerializable("geoItem", geoItem);
        }
        collectFragment.setArguments(bundle);
        bundle.putSerializable("resource", resource);
        return collectFragment;
    }

    /**
     * Factory for steps with a dispatcher row: name is the text a type "20" row shows, and userId,
     * stored under "receiver", is recorded as that row's value when name is not blank.
     */
    public static CollectFragment newInstance(List<SubActionConfig> propertys, String actionEnum,
                                              String actionId, Resource resource, GeoItem geoItem,
                                              String name, String userId)
    {
        CollectFragment collectFragment = new CollectFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", (Serializable) propertys);
        bundle.putString("actionEnum", actionEnum);
        bundle.putString("actionId", actionId);
        bundle.putString("name", name);
        bundle.putString("receiver", userId);
        if (geoItem != null) {
            bundle.putSerializable("geoItem", geoItem);
        }
        collectFragment.setArguments(bundle);
        bundle.putSerializable("resource", resource);
        return collectFragment;
    }

    /**
     * 获取该步骤中是否所有为必填项的项目都填写了 如果都填 允许执行该步骤的下一步
     */
    @Override
    public boolean isAllDone() {
        // Walks every property and stops at the first one flagged by getIsNull() whose property
        // name has no entry in itemMap. For example, with flagged properties A and B and only A
        // recorded, the result is false. Only key presence is checked, so a recorded empty value
        // still counts as done, and a list without flagged entries gives true.
        boolean result = true;
        for (SubActionConfig property : propertys) {
            if (property.getIsNull()) {
                if (!itemMap.containsKey(property.getPropertyName())) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public List<LocalFile> getUpLoadFile() {
        // Returns null rather than an empty list, so callers must handle null for this step.
        return null;
    }

    /**
     * 返回历史表所需要的MaintenanceHistoryStep 必填项目未全部填写时返回null
     * @return MaintenanceHistoryStep
     */
    @Override
    public MaintenanceHistoryStep getMaintenanceHistoryStep() {
        MaintenanceHistoryStep maintenanceHistoryStep = null;
        if (!isAllDone()){
            return null;
        } else {
            maintenanceHistoryStep = new MaintenanceHistoryStep();
            // The start time is firstDate, which is null only if nothing has been recorded,
            // possible when no property is flagged; the end time is the moment of this call, so
            // two calls give different end times.
            maintenanceHistoryStep.setStartTime(firstDate);
            maintenanceHistoryStep.setEndTime(new Date());
            maintenanceHistoryStep.setInputType(mActionEnum);
            // Items are added in HashMap key order, which is unspecified and not the on-screen
            // order; they are the objects held in itemMap themselves, so later edits also change
            // items already added.
            for (String key : itemMap.keySet()) {
                maintenanceHistoryStep.getItems().add(itemMap.get(key));
            }
            maintenanceHistoryStep.setActionId(mActionId);
        }
        return maintenanceHistoryStep;
    }

    /**
     * Fallback search radius for type "13" rows whose propertyValue is null; it only has effect if
     * set before onCreateView builds the rows.
     */
    public void setDistance(String distance){
        this.distance=distance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must come from one of the newInstance factories; without them getArguments()
        // returns null and the next read throws.
        Bundle args = getArguments();// 获得传过来的值
        //获取该步骤的各项属性
        propertys = (List<SubActionConfig>) args.getSerializable("list");
        mActionEnum = args.getString("actionEnum");
        mActionId = args.getString("actionId");
        dipatchName = args.getString("name");
        dipatchId = args.getString("receiver");
        // These checks throw IllegalStateException before the EventBus registration at the end of
        // onCreate, so a rejected fragment is not left registered.
        if (mActionId == null || mActionId.equals("")) {
            throw new IllegalStateException("mActionId is null");
        }

        if (mActionEnum == null || mActionEnum.equals("")) {
            throw new IllegalStateException("mActionEnum is illegal");
        }

        if (propertys == null || propertys.size() == 0) {
            throw new IllegalStateException("propertys is null or propertys.size() == 0");
        }
        if (args.containsKey("maintenanceHistories")) {
            maintenanceHistories = (List<MaintenanceHistory>) args.getSerializable("maintenanceHistories");
        }

        //对各属性进行排序 将必填项放在最前边 选填项放在后边 同类按sort排序
        sortPropertys();

        // Resource and location are read after sorting; the geoItem key may be absent, giving
        // null.
        mResource = (Resource) args.getSerializable("resource");
        mGeoItem = (GeoItem)args.getSerializable("geoItem");

        // Registration is what routes MsgBean, DateTimePickerEntity and DialogEntity events to the
        // onEventMainThread handlers below.
        EventBus.getDefault().register(this);
    }

    /**
     * Collections.sort is stable, so properties with the same flag and sort value keep their
     * configured order. Example: (false,1), (true,5), (true,2) become (true,2), (true,5),
     * (false,1).
     */
    private void sortPropertys() {
        Collections.sort(propertys, new Comparator<SubActionConfig>() {
            @Override
            public int compare(SubActionConfig o1, SubActionConfig o2) {
                // Properties whose isNull() is true sort first; within each group they sort by
                // ascending getSort(). Equal sort values within a group compare as 0.
                if (o1.isNull() == o2.isNull()) {
                    return o1.getSort() < o2.getSort() ? -1 : (o1.getSort() > o2.getSort() ? 1 : 0);
                } else {
                    return o1.isNull() ? -1 : 1;
                }
            }
        });
    }

    public String getAddress() {
        return address;
    }

    /**
     * Handles the dispatcher chosen in OnlineManDispatch, sent with a type of the form
     * name:userId. For example "A:7" shows "A" and records "7" for selectedProperty, then reposts
     * "7" as "dispatchUserId". The type must contain a ':' and a type "20" row must exist so
     * dispatchValue is set; selectedProperty is the one stored by that row's touch handler.
     */
    public void onEventMainThread(MsgBean event) {
        Log.v("collect", "=====event:" + event.getType());
        if (event.getMsg().equals("dispatchCollect")) {
            String[] type = event.getType().split(":");
            dispatchValue.setText(type[0]);
            String userId = type[1];

            //维护人id
            setMaintenanceHistoryItemValue(selectedProperty, userId);
            Log.v("collect","=====userId:"+userId);
            EventBus.getDefault().post(new MsgBean("dispatchUserId",userId));
        }

    }


    //触摸的是倒数第二项时向下滚动两个控件高度
    public void setScrollViews(String code) {
        Log.v(TAG, propertys.size()+"========setScrollViews======size:" + size);
        // i counts from 1, and size ends as the position of the last property whose code matches.
        // Example: with 5 properties, touching the third gives 5 - 3 = 2, so the view scrolls to
        // the stored offset plus two row heights. The scroll is posted so it runs after the
        // current touch or layout work is handled.
        int i=0;
        for (SubActionConfig property : propertys) {
            i++;
            if (code.equals(property.getProperty())) {
                size =i;
            }
        }
        if (propertys.size()- size == 2 && size != 0) {
            scrollView.post(new Runnable() {
                public void run() {
                    scrollView.scrollTo(0, yscrollView + height * 2);
                }
            });
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        Log.v(TAG, x + ":x========onScrollChanged======y:" + y);
        // Keeping the latest offset lets setScrollViews scroll relative to where the user
        // currently is.
        yscrollView = y;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before addDataViews because setViewData inflates history rows through this field.
        this.inflater = inflater;
        parentView  = inflater.inflate(R.layout.fragment_collect, null);
        if(maintenanceHistories!=null){
            historyLayout = (LinearLayout)parentView.findViewById(R.id.task_details);
            addDataViews(maintenanceHistories);
        }
        // The scroll view is wired up before the loop because onDealWithSearch calls
        // setScrollViews, which posts to it, while rows are still being built.
        scrollView =(ObservableScrollView)parentView.findViewById(R.id.scroll_view);
        scrollView.setScrollViewListener(this);

        LinearLayout linearLayout = (LinearLayout) parentView.findViewById(R.id.ll_collect);
        //将各项属性布置到Layout里
        for (final SubActionConfig property : propertys) {
            View resourceInfoView;
            // Coordinate properties, matched by the code "coords" or its Chinese label, get no
            // row; the else branch records the resource's coords directly. Component types not
            // handled by any branch below add no row and record nothing.
            if (!"coords".equals(property.getProperty()) && !"坐标".equals(property.getProperty())) {
                if (property.getComponentType().equals("1") || property.getComponentType().equals("2")||"12".equals(property.getComponentType())) {
                    //整数,双精度类型及地址
                    resourceInfoView = inflater.inflate(R.layout.linearlayout_collect_editview, null);
                    linearLayout.addView(resourceInfoView);
                    TextView name = (TextView) resourceInfoView.findViewById(R.id.tv_common_name);
                    final EditTextBase value = (EditTextBase) resourceInfoView.findViewById(R.id.et_common_value);
                    if (isQuery) {
                        value.setEnabled(false);
                    }

                    // The label is the part of propertyName before the first ':', so "Depth:m" is
                    // shown as "Depth:".
                    String tmpName = property.getPropertyName().split(":")[0];
                    name.setText(tmpName + ":");

                    //该数据为地址数据，应该设置该数据对应的地址数据
                    boolean isAddressProperty = false;
                    // A row counts as an address row when its label or code matches address in
                    // either language or its component type is "12"; such rows also keep the
                    // address field in step with edits.
                    if ("地址".equals(tmpName) || "address".equals(tmpName.toLowerCase()) || "address".equals(property.getProperty().toLowerCase()) || "12".equals(property.getComponentType())) {
                        isAddressProperty = true;
                    }

                    Log.i("collect",property.getComponentType()+"==========tmpName:"+tmpName+"========value:"+property.getPropertyValue());
                    //保存地址数据对应的MaintenanceHistoryItem
                    if (isAddressProperty) {
                        // The geo address is shown before the text watcher is attached, so it does
                        // not fire the watcher; the next statement records it separately, even
                        // when the address is null.
                        if((mGeoItem !=null)&&(mGeoItem.getAddress()!=null )){
                            value.setText(mGeoItem.getAddress());
                        }
                        if (mGeoItem != null) {
                            setMaintenanceHistoryItemValue(property, mGeoItem.getAddress());
                        }
                    }

                    // Flagged (required) properties get a red label; every branch below repeats
                    // this.
                    if (property.getIsNull()) {
                        name.setTextColor(Color.RED);
                    }
                    //是否有属性值填充到编辑框中
                    if (resourceDetailMap.get(StringUtils.upperCase(property.getProperty())) != null) {
                        value.setText(resourceDetailMap.get(StringUtils.upperCase(property.getProperty())) + "");
                    }
                    //整数类型不允许输入字符 只允许输入数字和小数点
                    if (property.getComponentType().equals("1")) {
                        // Type "1" rows get a number keyboard that also allows a decimal point.
                        if (resourceDetailMap.get(StringUtils.upperCase(property.getProperty())) != null) {
                            String number = resourceDetailMap.get(StringUtils.upperCase(property.getProperty())) + "";
                            // Drops the ".0" that a whole number gains when stored as a double,
                            // e.g. "12.0" shows as "12" and "10.05" stays as it is.
                            value.setText(number.endsWith(".0") ? number.substring(0, number.length() - 2) : number);
                        }
                        value.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }
                    // Copied into a final local so the anonymous watcher can read it.
                    final boolean isAddress = isAddressProperty;
                    value.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Every edit overwrites this property's item; clearing the field
                            // records "", which isAllDone still treats as filled.
                            setMaintenanceHistoryItemValue(property, s.toString());
                            if (isAddress) {
                                address = s.toString().trim();
                            }
                        }
                    });


                    value.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            Log.v(TAG, "==========Height:" + v.getHeight());
                            // Records the row height for setScrollViews; on ACTION_DOWN it posts a
                            // TextViewOnFocusEntity naming this class as the source. Returning
                            // false lets the EditText still take focus and handle the touch
                            // normally.
                            height = v.getHeight();
                            setScrollViews(property.getProperty());
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                TextViewOnFocusEntity textViewOnFocusEntity = new TextViewOnFocusEntity();
                                textViewOnFocusEntity.setFromView(CollectFragment.class.getName());
                                EventBus.getDefault().post(textViewOnFocusEntity);

                            }
                            return false;
                        }
                    });

                } else if(property.getComponentType().equals("20")) {   //派发人

                    resourceInfoView = inflater.inflate(R.layout.linearlayout_collect_editview, null);
                    linearLayout.addView(resourceInfoView);
                    TextView name = (TextView) resourceInfoView.findViewById(R.id.tv_common_name);
                    dispatchValue = (EditTextBase) resourceInfoView.findViewById(R.id.et_common_value);
                    // TYPE_NULL keeps the keyboard from typing into the field, so its text only
                    // changes through the dispatch event.
                    dispatchValue.setInputType(InputType.TYPE_NULL);
                    String tmpName = property.getPropertyName().split(":")[0];
                    name.setText(tmpName + ":");
                    if (property.getIsNull()) {
                        name.setTextColor(Color.RED);
                    }

                    dispatchValue.setText(dipatchName);
                    dispatchValue.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            Log.v(TAG, "==========Height:" + v.getHeight());
                            height = v.getHeight();
                            setScrollViews(property.getProperty());
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                // The target is stored before OnlineManDispatch is started with
                                // "dispatch" set to "1"; the choice comes back as a
                                // "dispatchCollect" MsgBean. The activity is started on each
                                // ACTION_DOWN on this row.
                                selectedProperty = property;
                                selectedEdit = dispatchValue;
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), OnlineManDispatch.class);
                                intent.putExtra("dispatch", "1");
                                startActivity(intent);
                            }
                            return false;
                        }
                    });

                    // With a preset dispatcher name the preset id is recorded at once, so the row
                    // can satisfy isAllDone without being touched.
                    if (StringUtils.isNotBlank(dipatchName)) {
                        //维护人id
                        setMaintenanceHistoryItemValue(property, dipatchId);
                    }
                }else if (property.getComponentType().equals("3")) {
                    //下拉列表类型
                    int index = -1;
                    // A missing value becomes the text "null" through the + "" concatenation,
                    // which only matches an option ending in that text.
                    String oldValue = resourceDetailMap.get(StringUtils.upperCase(property.getProperty())) + "";
                    resourceInfoView = inflater.inflate(R.layout.linearlayout_collect_spinner, null);
                    linearLayout.addView(resourceInfoView);
                    TextView name = (TextView) resourceInfoView.findViewById(R.id.tv_common_name);
                    final CustomerSpinner value = (CustomerSpinner) resourceInfoView.findViewById(R.id.sp_common_value);
                    value.setTitle(property.getPropertyName());
                    name.setText(property.getPropertyName().split(":")[0] + ":");
                    if (property.getIsNull()) {
                        name.setTextColor(Color.RED);
                    }

                    List<CodeTextPair> pairs = new ArrayList<>();
                    String[] spinners = new String[]{};
                    //获取该SubActionConfig中的下拉列表内容
                    if(StringUtils.isNotBlank(property.getPropertyValue())){
                        spinners  = property.getPropertyValue().split(",");
                    }
                    //初始值
                    pairs.add(new CodeTextPair("", ""));
                    // The empty first entry shifts every option by one, so option i sits at
                    // position i + 1. Example: options "low,mid,high" with stored "mid" give index
                    // 2. Matching uses endsWith and the last match wins, so a stored "xmid" also
                    // selects "mid".
                    for (int i = 0; i < spinners.length; i++) {
                        CodeTextPair codeTextPair = new CodeTextPair(spinners[i], spinners[i]);
                        pairs.add(codeTextPair);
                        //记录已有值得位置
                        if (oldValue.endsWith(spinners[i])) {
                            index = i + 1;
                        }
                    }
                    CodeTextAdapter adapter = new CodeTextAdapter(getActivity(), android.R.layout.simple_spinner_item, pairs);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    value.setAdapter(adapter);
                    ArrayList<String> strings = new ArrayList<>();
                    for (int i = 0; i < adapter.getCount(); i++) {
                        strings.add(adapter.getItem(i).getText());
                    }
                    // CustomerSpinner also receives the plain texts of all adapter entries, the
                    // empty one included.
                    value.setList(strings);

                    //设置默认值
                    if (index != -1) {
                        value.setSelection(index);
                    }
                    value.setText("test");
                    value.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // position indexes pairs directly, so position 0 records the empty
                            // code of the blank entry, and that still counts as filled for
                            // isAllDone.
                            CodeTextPair codeTextPair = pairs.get(position);
                            Log.v(TAG, "==========code:" + codeTextPair.getCode());
                            setMaintenanceHistoryItemValue(property, codeTextPair.getCode());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            System.out.println("");
                        }
                    });

                    if (isQuery) {
                        value.setEnabled(false);
                    }

                    value.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            Log.v(TAG, "==========Height:" + view.getHeight());
                            // Touching the spinner only updates scrolling; selection is handled by
                            // the listener above.
                            height = view.getHeight();
                            setScrollViews(property.getProperty());
                            return false;
                        }
                    });

                } else if (property.getComponentType().equals("4")) {
                    //多选列表类型
                    String oldValue = resourceDetailMap.get(StringUtils.upperCase(property.getProperty() + "_name")) + "";
                    // The shown text comes from the "_name" entry; the "null" text of a missing
                    // entry is filtered out below.
                    resourceInfoView = inflater.inflate(R.layout.linearlayout_collect_relation_editview, null);
                    linearLayout.addView(resourceInfoView);
                    TextView name = (TextView) resourceInfoView.findViewById(R.id.tv_common_name);
                    final EditTextBase value = (EditTextBase) resourceInfoView.findViewById(R.id.et_common_value);
                    name.setText(property.getPropertyName().split(":")[0] + ":");
                    if (property.getIsNull()) {
                        name.setTextColor(Color.RED);
                    }
                    if (StringUtils.isNotBlank(oldValue) && !oldValue.equals("null")) {
                        value.setText(oldValue);
                    }
                    value.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.v(TAG, "==========Height:" + view.getHeight());
                            height = view.getHeight();
                            setScrollViews(property.getProperty());
                            ToolUtils.removeToolView(getActivity());
                            // Rebuilds the checked state from the recorded value: each
                            // comma-separated part found among the options marks its index.
                            // Example: options "a,b,c" with recorded "a,c" check 0 and 2. With
                            // nothing recorded the value is "", which matches no option unless one
                            // is empty.
                            String oldValues = getMaintenanceHistoryItemValue(property);
                            // Target stored before the dialog opens;
                            // onEventMainThread(DialogEntity) later writes the chosen options into
                            // it.
                            selectedEdit = value;
                            selectedProperty = property;
                            List<String> paris = Arrays.asList(property.getPropertyValue().split(","));
                            List<Integer> oldIndex = new ArrayList<>();
                            for (String oldValue : oldValues.split(",")) {
                                if (paris.indexOf(oldValue) >= 0) {
                                    oldIndex.add(paris.indexOf(oldValue));
                                }
                            }
                            DialogEntity dialogEntity = new DialogEntity(getActivity(), paris);
                            dialogEntity.setTitle(property.getPropertyName().split(":")[0]);
                            dialogEntity.setIsMultiChoice(true);
                            dialogEntity.setChoiceImage(true);
                            dialogEntity.setHasAccept(true);
                            dialogEntity.setResult(oldIndex);
                            dialogEntity.setRequestCode(RequestConstant.REQUEST_GET_SPINNER_MUL);
                            DialogUtils.createListDialog(dialogEntity);

                        }
                    });
                    if (isQuery) {
                        value.setEnabled(false);
                    }
                } else if(property.getComponentType().equals("5")||property.getComponentType().equals("6")){
                    //单选或多选关联类型
                    String oldValue = resourceDetailMap.get(StringUtils.upperCase(property.getProperty() + "_name")) + "";
                    resourceInfoView = inflater.inflate(R.layout.linearlayout_collect_relation_editview, null);
                    linearLayout.addView(resourceInfoView);
                    TextView name = (TextView) resourceInfoView.findViewById(R.id.tv_common_name);
                    final EditTextBase value = (EditTextBase) resourceInfoView.findViewById(R.id.et_common_value);
                    name.setText(property.getPropertyName().split(":")[0] + ":");
                    if (property.getIsNull()) {
                        name.setTextColor(Color.RED);
                    }
                    if (StringUtils.isNotBlank(oldValue) && !oldValue.equals("null")) {
                        value.setText(oldValue);
                    }
                    // The resource type to search for is this property's propertyValue.
                    final String resType = property.getPropertyValue();

                    value.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.v(TAG, "==========Height:" + v.getHeight());
                            height = v.getHeight();
                            setScrollViews(property.getProperty());
                            selectedEdit = value;
                            selectedProperty = property;
                            Intent intent = new Intent(getActivity(), CustomerSearchResource.class);
                            intent.putExtra(RequestConstant.RESOURCE_TYPE_INTENT_KEY, resType);
                            intent.putExtra(RequestConstant.PROPERTY_NAME_INTENT_KEY,property.getPropertyName());
                            // A parent id is passed only when resourceDetailMap holds a key equal
                            // to propertyValue as written, not upper-cased as the other lookups
                            // are.
                            if (StringUtils.isNotBlank(property.getPropertyValue()) && resourceDetailMap.containsKey(property.getPropertyValue())) {
                                intent.putExtra(RequestConstant.PARENT_ID_INTENT_KEY,resourceDetailMap.get(property.getPropertyValue()).toString());
                            }
                            // The chosen resource returns through onActivityResult with
                            // REQEST_CUSTOMER_SEARCH_RESOURCE.
                            startActivityForResult(intent, RequestConstant.REQEST_CUSTOMER_SEARCH_RESOURCE);

                        }
                    });
                    if (isQuery) {
                        value.setEnabled(false);
                    }
                } else if (property.getComponentType().equals("7")||property.getComponentType().equals("8")||property.getComponentType().equals("9")) {
                    //时间,日期,日期时间类型
                    resourceInfoView = inflater.inflate(R.layout.linearlayout_collect_editview, null);
                    linearLayout.addView(resourceInfoView);
                    TextView name = (TextView) resourceInfoView.findViewById(R.id.tv_common_name);
                    final EditTextBase value = (EditTextBase) resourceInfoView.findViewById(R.id.et_common_value);
                    name.setText(property.getPropertyName().split(":")[0] + ":");
                    if (property.getIsNull()) {
                        name.setTextColor(Color.RED);
                    }
                    // Not focusable, so the value can only be set through the picker.
                    value.setFocusable(false);
                    if (resourceDetailMap.get(StringUtils.upperCase(property.getProperty())) != null) {
                        String timeStr = resourceDetailMap.get(StringUtils.upperCase(property.getProperty())).toString();
                        // A stored value ending in a midnight time keeps only its first ten
                        // characters, the date part, and the shortened text is written back to
                        // resourceDetailMap.
                        if (timeStr.endsWith(" 00:00:00")) {
                            timeStr = timeStr.substring(0, 10);
                        }
                        value.setText(timeStr);
                        resourceDetailMap.put(StringUtils.upperCase(property.getProperty()), timeStr);
                    }
                    value.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            height = v.getHeight();
                            setScrollViews(property.getProperty());
                            ToolUtils.removeToolView(getActivity());
                            selectedEdit = value;
                            selectedProperty = property;
                            String showType;
                            // Type "7" shows "time", "8" shows "date", and any other type, here
                            // only "9", shows "data_time". The picker opens at the current time
                            // rather than the row's value, and its result arrives as a
                            // DateTimePickerEntity event.
                            if (property.getComponentType().equals("7")) {
                                showType = "time";
                            } else if (property.getComponentType().equals("8")) {
                                showType = "date";
                            } else {
                                showType = "data_time";
                            }
                            new DateTimePickerDialog.Builder(getFragmentManager()).setInitialDate(new Date())
                                    .setShowType(showType)
                                    .build().show();
                        }
                    });
                    if (isQuery) {
                        value.setEnabled(false);
                    }
                } else if (property.getComponentType().equals("10")) {
                    //条码
                    resourceInfoView = inflater.inflate(R.layout.linearlayout_collect_editview, null);
                    linearLayout.addView(resourceInfoView);
                    TextView name = (TextView) resourceInfoView.findViewById(R.id.tv_common_name);
                    final EditTextBase value = (EditTextBase) resourceInfoView.findViewById(R.id.et_common_value);
                    name.setText(property.getPropertyName().split(":")[0] + ":");
                    if (property.getIsNull()) {
                        name.setTextColor(Color.RED);
                    }
                    // Not focusable; the code can only come from the scanner.
                    value.setFocusable(false);
                    if (resourceDetailMap.get(StringUtils.upperCase(property.getProperty())) != null) {
                        value.setText(resourceDetailMap.get(StringUtils.upperCase(property.getProperty())) + "");
                    }
                    value.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            height = v.getHeight();
                            setScrollViews(property.getProperty());
                            selectedEdit = value;
                            selectedProperty = property;
                            Intent intent = new Intent(getActivity(), CaptureActivity.class);
                            // The scanned code returns through onActivityResult with
                            // REQUEST_SCAN_CODE_VALUE.
                            startActivityForResult(intent, RequestConstant.REQUEST_SCAN_CODE_VALUE);
                        }
                    });
                    if (isQuery) {
                        value.setEnabled(false);
                    }
                } else if ("11".equals(property.getComponentType())) {
                    //多级选择
                    final MultipleLevelView multipleLevelView = new MultipleLevelView(getActivity(), property.getPropertyValue(), property.isEdit(), getFragmentManager());
                    linearLayout.addView(multipleLevelView);
                    multipleLevelView.setTitleAndColor(property.getPropertyName().split(":")[0] + ":", property.getIsNull());
                    multipleLevelView.setListener(new CellRowView.CellRowViewListener() {
                        @Override
                        public void onResult(String id, String result) {
                            setScrollViews(property.getProperty());
                            multipleLevelView.setValueText(result);
                            // Each comma-separated part becomes a numbered key: property code
                            // "fault" and result "a,b" record {"fault1":"a","fault2":"b"}. With
                            // code "type" this is the shape alarmToStr turns back into "a/b" in
                            // the history list.
                            String[] types = result.split(",");
                            JsonObject jsonObject = new JsonObject();
                            for (int i = 0; i < types.length; i++) {
                                jsonObject.addProperty(property.getProperty() + (i + 1), types[i]);
                            }
                            setMaintenanceHistoryItemValue(property, jsonObject.toString());
                        }
                    });
                    // The stored value is only displayed; nothing is recorded until the listener
                    // fires.
                    if (resourceDetailMap.get(StringUtils.upperCase(property.getProperty())) != null) {
                        multipleLevelView.setValueText(resourceDetailMap.get(StringUtils.upperCase(property.getProperty())) + "");
                    }
                } else if ("13".equals(property.getComponentType()) || "14".equals(property.getComponentType())||"15".equals(property.getComponentType())) {
                    // Types "13", "14" and "15" are search cells built and wired in
                    // onDealWithSearch.
                    onDealWithSearch(linearLayout, property);
                }
            } else {
                //坐标
                Log.d(TAG, "coords = " + mResource.getCoords());
                // Records the resource's coords, null included, under this property; mResource
                // must be non-null here.
                setMaintenanceHistoryItemValue(property, mResource.getCoords());
            }
        }

        // Runs after every row is built, so a new resource also gets a coords item.
        initCoordsMaintenaceHistoryItem();

        return parentView;
    }

    /**
     * 当新增资源时，需要自动记录坐标字段 维护历史表记录需要
     */
    private void initCoordsMaintenaceHistoryItem() {
        // Applies only to a resource with a blank id and non-blank coords. The item is keyed by
        // the name 坐标, so it replaces the item of any configured property with that same name that
        // the row loop may already have recorded.
        if( StringUtils.isBlank(mResource.get_id()) && StringUtils.isNotBlank(mResource.getCoords())) {
            SubActionConfig property = new SubActionConfig();
            property.setProperty("coords");
            property.setPropertyName("坐标");
            setMaintenanceHistoryItemValue(property, mResource.getCoords());
        }
    }

    private void onDealWithSearch(ViewGroup parent, final SubActionConfig property) {

        // Runs while rows are being built, so scrollView must already be set. The one-element
        // array only holds the created cell, and the final copy searchView is what the listener
        // uses.
        setScrollViews(property.getProperty());
        final SearchMaintenanceManCellView[] searchMaintenanceManCellView = new SearchMaintenanceManCellView[1];

        if ("13".equals(property.getComponentType())) {
            // The search radius is propertyValue, or the distance field when that is null; the
            // search is centred on the resource's coords.
            String tmpDistance = property.getPropertyValue();
            if (tmpDistance == null){
                tmpDistance = distance;
            }

            searchMaintenanceManCellView[0] = new SearchResourceCellView(getActivity(), tmpDistance, mResource.getCoords(), property.isEdit(), getFragmentManager());

        } else if ("14".equals(property.getComponentType())) {
            searchMaintenanceManCellView[0] = new SearchMaintenanceManCellView(getActivity(), property.isEdit(),getFragmentManager());
            // Preset to the current user: the name is shown and the user id recorded at once, so
            // ScoGlobal.userData must be set.
            searchMaintenanceManCellView[0].setValueText(ScoGlobal.userData.getName());
            setMaintenanceHistoryItemValue(property, ScoGlobal.userData.getUserId());
        } else {
            // Any type reaching this branch, here "15", gets an organization search cell.
            searchMaintenanceManCellView[0] = new SearchOrganizationCellView(getActivity(), property.isEdit(),getFragmentManager());
        }
        parent.addView(searchMaintenanceManCellView[0]);
        searchMaintenanceManCellView[0].setTitleAndColor(property.getPropertyName().split(":")[0] + ":", property.getIsNull());
        final SearchMaintenanceManCellView searchView =  searchMaintenanceManCellView[0];
        searchMaintenanceManCellView[0].setListener( new CellRowView.CellRowViewListener() {
            @Override
            public void onResult(String id, String result) {
                // The tool view is shown again on every result; a null id leaves both the shown
                // text and the recorded value unchanged.
                ToolUtils.showToolView(getActivity(), null);
                if (id != null) {
                    searchView.setValueText(result);
                    setMaintenanceHistoryItemValue(property,id);
                }
            }
        });
        // A stored value is only displayed; it is not recorded.
        if (resourceDetailMap.get(StringUtils.upperCase(property.getProperty())) != null) {
            searchMaintenanceManCellView[0].setValueText(resourceDetailMap.get(StringUtils.upperCase(property.getProperty())) + "");
        }
    }

    public void onEventMainThread(DateTimePickerEntity dateTimePickerEntity) {
        // DIALOGCANCEL is posted for every picker result, even a blank one. Any picker result on
        // the bus lands in the row last clicked, so a date or time row must have been clicked
        // first to set selectedEdit; a blank date changes nothing.
        EventBus.getDefault().post(EventBusEnum.DIALOGCANCEL);
        if (StringUtils.isNotBlank(dateTimePickerEntity.getDateStr())) {
            selectedEdit.setText(dateTimePickerEntity.getDateStr());
            setMaintenanceHistoryItemValue(selectedProperty, dateTimePickerEntity.getDateStr());
        }
    }

    /**
     * 通过SubActionConfig 和 返回值设置该条MaintenanceHistoryItem
     * @param property 该项目的SubActionConfig
     * @param value 该项目选择的值
     * @return 该项目的MaintenanceHistoryItem
     */
    private MaintenanceHistoryItem setMaintenanceHistoryItemValue(SubActionConfig property, String value) {

        if( firstDate == null ) {
            firstDate = new Date(); //第一次记录值的时间作为步骤开始时间
        }

        Log.v(TAG, property.getProperty()  + ":" +"Code=====one value is " +value);
        // Entries are keyed by propertyName, so two properties with the same name share one item
        // and the last write wins; code, name, record time and value are overwritten on every
        // call.
        if (!itemMap.containsKey(property.getPropertyName())) {
            MaintenanceHistoryItem item = new MaintenanceHistoryItem();
            itemMap.put(property.getPropertyName(), item);
        }
        MaintenanceHistoryItem item = itemMap.get(property.getPropertyName());
        item.setCode(property.getProperty());
        item.setName(property.getPropertyName());
        item.setRecordTime(new Date());
        item.setValue(value);
        return item;
    }

    /**
     * 获取该步骤的属性值
     */
    private String getMaintenanceHistoryItemValue(SubActionConfig property) {
        // Returns "" when nothing is recorded for this property name; a recorded null value is
        // returned as null.
        String value = "";
        MaintenanceHistoryItem item = itemMap.get(property.getPropertyName());
        if (item != null) {
            value = item.getValue();
        }
        return value;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resource-search result must carry a GeoItem; its name is shown and its id recorded. A
        // scan result carries the code, which is shown and recorded.
        if (requestCode == RequestConstant.REQEST_CUSTOMER_SEARCH_RESOURCE && resultCode == RequestConstant.RESPONSE_CUSTOMER_SEARCH_RESOURCE) {
            // selectedEdit and selectedProperty were set by the row's click handler before launch;
            // other request codes, or result codes other than the expected response, change
            // nothing.
            GeoItem geoItem = (GeoItem) data.getSerializableExtra(RequestConstant.GEOITEM_INTENT_KEY);
            selectedEdit.setText(geoItem.getName());
            setMaintenanceHistoryItemValue(selectedProperty, geoItem.get_id());
        } else if (requestCode == RequestConstant.REQUEST_SCAN_CODE_VALUE && resultCode == RequestConstant.RESPONSE_SCAN_CODE_VALUE) {
            String code = data.getStringExtra(RequestConstant.SCAN_CODE_VALUE_INTENT_KEY);
            selectedEdit.setText(code);
            setMaintenanceHistoryItemValue(selectedProperty, code);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate; without it the bus would keep delivering
        // events to the destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(DialogEntity dialogEntity) {
        // Only multi-choice results with REQUEST_GET_SPINNER_MUL are handled; other dialogs on the
        // bus are ignored here.
        if (dialogEntity.getRequestCode() == RequestConstant.REQUEST_GET_SPINNER_MUL) {
            EventBus.getDefault().post(EventBusEnum.DIALOGCANCEL);
            List<String> results = dialogEntity.getResultStrList();
            if (!results.isEmpty()) {
                String result = "";
                // The chosen texts are joined with a comma and the trailing comma is cut:
                // ["a","b"] gives "a,b," and then "a,b". An empty selection keeps the previous
                // text and value.
                for (String res : results) {
                    result += res + ",";
                }
                result = result.substring(0, result.length() - 1);
                selectedEdit.setText(result + "");
                setMaintenanceHistoryItemValue(selectedProperty, result);
            }
        }
    }

    private void initOrganizationToHistory(){
        // Records the current user's organization under two fixed names; both items take their
        // value from getOrganizationName().
        SubActionConfig organizationName = new SubActionConfig();
        organizationName.setProperty("organizationName");
        organizationName.setPropertyName("所属组织名称");
        setMaintenanceHistoryItemValue(organizationName, ScoGlobal.userData.getOrganizationName());
        SubActionConfig organization = new SubActionConfig();
        organization.setProperty("organizationId");
        organization.setPropertyName("所属组织");
        setMaintenanceHistoryItemValue(organization, ScoGlobal.userData.getOrganizationName());
    }


    /**
     * Inflater saved by onCreateView for setViewData.
     */
    LayoutInflater inflater;
    /*
      *历史步骤进行展示
      */
    public void addDataViews(List<MaintenanceHistory> maintenanceHistories){
        // Clears earlier rows so repeated calls do not stack duplicates.
        historyLayout.removeAllViews();
        for(MaintenanceHistory maintenanceHistory:maintenanceHistories){
            // The block becomes visible once the loop body runs, which happens only for a
            // non-empty list.
            if(maintenanceHistories.size()>0){
                historyLayout.setVisibility(View.VISIBLE);
            }else {
                historyLayout.setVisibility(View.GONE);
            }

            // Three header rows in fixed order: action name, end time formatted by DateUtils, and
            // maintainer; setViewData colours these labels red.
            for(int j=0;j<3;j++){
                if(j==0){
                    setViewData("动作名称：",maintenanceHistory.getBehaviorName());
                }else if(j==1){
                    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    Log.v(TAG,maintenanceHistory.getEndTime()+"======date:"+new Date());
                    setViewData("动作结束时间：",""+DateUtils.getDateStr(maintenanceHistory.getEndTime(), DateUtils.FORMAT_YEAR_MONTH_DAY_HOUR_MIN_SEC));
                }else {
                    setViewData("维护人：",maintenanceHistory.getUserName());
                }
            }
            for(MaintenanceHistoryStep maintenanceHistoryStep :maintenanceHistory.getSteps()){
                // The field now points at this step's items, which setViewData compares with
                // itemIndex; header rows of the next history still see the last step's list.
                mMaintenanceHistoryItemList = maintenanceHistoryStep.getItems();
                // Photo, video and recording steps are skipped; every other step lists each item
                // as its name and value.
                if(!maintenanceHistoryStep.getInputType().equals(ActionEnum.ACT_TAKE_PHOTO.getCode())
                        &&!maintenanceHistoryStep.getInputType().equals(ActionEnum.ACT_VIDEO.getCode())
                        &&!maintenanceHistoryStep.getInputType().equals(ActionEnum.ACT_RECORD.getCode())) {
                    Log.v(TAG, "================name:" + maintenanceHistoryStep.getActionName());
                    itemIndex =0;
                    for(MaintenanceHistoryItem maintenanceHistoryItem:mMaintenanceHistoryItemList){
                        setViewData(maintenanceHistoryItem.getName() + "：", maintenanceHistoryItem.getValue());
                        itemIndex++;
                    }
                }
            }
        }
    }
    /**
     * Position within the current step's items, reset per step by addDataViews and at the last
     * item by setViewData.
     */
    int itemIndex = 0;
    public void setViewData(String name,String value){
        // Needs inflater and historyLayout, both set in onCreateView before addDataViews runs.
        View views = inflater.inflate(R.layout.task_details_item, null);
        LinearLayout troubleLL = (LinearLayout)views.findViewById(R.id.trouble_id);
        TextView task_name = (TextView)views.findViewById(R.id.task_name);
        TextView task_value = (TextView)views.findViewById(R.id.task_value);
        // addViews is hidden here, before the index check further down.
        views.findViewById(R.id.addViews).setVisibility(View.GONE);
        View addViews = views.findViewById(R.id.addViews);
        String nameK = name;
        if("主键".equals(nameK) || "坐标".equals(nameK)){
        }else if("维护人名".equals(nameK)){
        }
        // An attachment row's value is parsed as a map from "audio", "photo" and "video" to
        // comma-separated lists, which replace the matching field lists; the value must parse into
        // a map for the key checks below.
        if("附件".equals(nameK)){
            Type type = new TypeToken<Map<String, String>>() {}.getType();
            Map<String, String> attachments = GsonUtil.fromJson(value, type);
            if(attachments!= null && attachments.isEmpty()){

            }
            if(attachments.containsKey("audio")) {
                recorderList = Arrays.asList(attachments.get("audio").split(","));
            }
            if(attachments.containsKey("photo")) {
                photoList= Arrays.asList(attachments.get("photo").split(","));
            }
            if(attachments.containsKey("video")) {
                videoList = Arrays.asList(attachments.get("video").split(","));
            }
        }

        troubleLL.setVisibility(View.VISIBLE);
        task_name.setText(name);
        // A value holding both ':' and ',' is taken to be such a JSON object and shown in
        // slash-joined form when it reads as one; any other value is shown as stored.
        if(value.contains(":")&&value.contains(",")){
            try {
                task_value.setText(alarmToStr(value));
            } catch (RuntimeException e) {
                task_value.setText(value);
            }
        }else {
            task_value.setText(value);
        }
        // Header rows are drawn in red and item rows in the task_details colour.
        if("动作名称：".equals(name) || "动作结束时间：".equals(name) || "维护人：".equals(name)) {
            task_name.setTextColor(getResources().getColor(R.color.md_red_400));
            task_value.setTextColor(getResources().getColor(R.color.md_red_400));
        }else {
            task_name.setTextColor(getResources().getColor(R.color.task_details));
            task_value.setTextColor(getResources().getColor(R.color.task_details));
        }
        // When this row is the step's last item, itemIndex restarts at 0; addDataViews then
        // increments it after the call.
        if(itemIndex+1==mMaintenanceHistoryItemList.size()){
            itemIndex =0;
        }else {
            addViews.setVisibility(View.GONE);
        }
        Log.v(TAG,name+":name========value:"+value+"========"+itemIndex);
        // Rows are appended in call order, so each history's headers come before its items.
        historyLayout.addView(views);
    }


    private String alarmToStr(String value) {
        // Reads keys type1 to typeN, where N is the number of entries, and joins them with '/'.
        // Example: {"type1":"A","type2":"B"} builds "A/B/" and returns "A/B". A missing typeK key
        // or text that is not a JSON object throws a RuntimeException, which setViewData catches
        // to show the raw value.
        JsonObject jsonObject = new JsonParser().parse(value).getAsJsonObject();
        int count = jsonObject.entrySet().size();

        if (count < 0) {
            count = 0;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            stringBuilder.append(jsonObject.get("type" + (i + 1)).getAsString());
            stringBuilder.append('/');
        }
        String st =stringBuilder.toString();
        // Cuts the trailing slash; an empty object yields "".
        if(st.endsWith("/")){
            st= st.substring(0,st.length()-1);
        }
        return st;
    }
}
