/*
 * Builds a data-entry form at runtime from an XML control configuration picked by the concrete
 * activity's simple class name, adding one row per configured item and wiring input behaviour by
 * the item's type code. Entered values collect in valueMap and each item's widget in
 * controlCodeMap, both keyed by item code, so any handler can read or rewrite any field. An item
 * may depend on another through its filter code: a new parent value clears its dependents through
 * clearControlData, and updateOboutValue rebuilds every type "3" item from other values after each
 * change. Pickers that run in other activities or dialogs report back as EventBus events, and the
 * overloaded onEventMainThread handlers route them to the item remembered in selectCode.
 * Subclasses supply button handling and the success step, and submit responses arrive as NetResult
 * events matched against the config's request code.
 */
package com.valnetec.android.sco.common;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.dao.BehaviorConfigDao;
import com.valnetec.android.sco.entity.BehaviorConfig;
import com.valnetec.android.sco.entity.ControlConfig;
import com.valnetec.android.sco.entity.ControlConfigItem;
import com.valnetec.android.sco.entity.DialogEntity;
import com.valnetec.android.sco.entity.GeoItem;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.MaintenanceMan;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.Resource;
import com.valnetec.android.sco.entity.ResourceType;
import com.valnetec.android.sco.entity.UserData;
import com.valnetec.android.sco.manage.onlineman.OnlineManDispatch;
import com.valnetec.android.sco.managertask.SelectMaintenanceTreeActivity;
import com.valnetec.android.sco.managertask.SelectResourceTypeActivity;
import com.valnetec.android.sco.utils.BaseUtils;
import com.valnetec.android.sco.utils.CommonUtils;
import com.valnetec.android.sco.utils.DateUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.OsUtil;
import com.valnetec.android.sco.utils.XmlToControlConfigParser;
import com.valnetec.android.sco.utils.icons.CableIconUtils;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.valnetec.android.sco.utils.widgets.FlowLayout;
import com.valnetec.android.sco.utils.widgets.WheelView;
import com.github.jjobes.slidedatetimepicker.DateTimePickerDialog;
import com.github.jjobes.slidedatetimepicker.DateTimePickerEntity;
import com.google.gson.Gson;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * onCreate does not call initView, so a subclass must call it itself once its layout is in place;
 * that layout must hold a LinearLayout with id ll_details for the rows, and one with id rl_bottom
 * if any type "90" button is configured.
 */
public abstract class BaseCommonSignAutoActivity extends BaseSubTabActivity {

    private static final String TAG = BaseCommonSignAutoActivity.class.getName();

    /**
     * Current value per item code, with a type that depends on the item: a String for text,
     * option, date and person items, a List of BehaviorConfig for type "6", and a Map of Resource
     * keyed by resource id for type "10". validateNotNull only checks whether a key is present, so
     * removing a key counts as clearing the field.
     */
    protected Map<String, Object> valueMap = new HashMap<>();
    /**
     * Item code to item, filled in the first pass of initView and used for filter lookups,
     * composition and routing of picker events back to the item.
     */
    protected Map<String, ControlConfigItem> controlConfigItemMap = new HashMap<>();
    /**
     * Item code to its widget: the EditText for most types, but the FlowLayout for type "10".
     * Readers cast by item type, so the stored widget and the cast must agree; type "90" buttons
     * are never stored here.
     */
    protected Map<String, Object> controlCodeMap = new HashMap<>();
    protected ApiService apiService = new ApiService();
    /**
     * Set by initView; updateOboutValue walks its item list, so nothing that triggers
     * recomposition may run before initView.
     */
    protected ControlConfig controlConfig;
    /**
     * Manager used to show the date pickers for types "30" and "31"; in tab mode onCreate replaces
     * it with the hosting activity's manager.
     */
    FragmentManager fragmentManager;
    /**
     * Set by initView to the loaded config's request code, so each form's NetResult handler acts
     * on its own submit only.
     */
    protected int REQUESTCODE_SUBMITDATA = 0;
    /**
     * Dismissed when the NetResult for this form's submit arrives, if a dialog has been set.
     */
    protected Dialog processDialog;
    /**
     * Code of the item whose external picker was opened most recently; the event handlers write
     * their results into this item, so only one picker result can be pending at a time.
     */
    private String selectCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here is what lets the onEventMainThread overloads receive picker results and
        // network results; finish and onDestroy undo it.
        EventBus.getDefault().register(this);
        bundle = getIntent().getExtras();
        // Tab mode is chosen only when the launching intent carries the literal "tab" under
        // FROM_TYPE_INTENT_KEY; a missing bundle or any other value leaves it off.
        if (bundle != null && "tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))) {
            isTabView = true;
        }

        fragmentManager = getSupportFragmentManager();
        // In tab mode this activity sits two levels below the activity that owns the fragments, so
        // dialogs are shown through the grandparent's manager; that grandparent must be a
        // FragmentActivity or the cast throws.
        if(isTabView){
            FragmentActivity activity = (FragmentActivity) getParent().getParent();
            fragmentManager = activity.getSupportFragmentManager();
        }
    }

    /**
     * Works in two passes over the configured items: the first indexes them and builds
     * aboutCodeMap from each parent code to the codes that filter on it, and the second inflates a
     * row per item and attaches behaviour by type. For example, if items B and C both have filter
     * code A, aboutCodeMap becomes A mapped to [B, C], and a new value in A clears both B and C.
     */
    public void initView() {
        // The config is looked up by the runtime class's simple name, so each subclass gets its
        // own form definition.
        controlConfig = XmlToControlConfigParser.parse(this, getClass().getSimpleName());
        LinearLayout baseView = (LinearLayout) findView(R.id.ll_details);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The same layout params, with 10 dp top and bottom margins, are reused for every row
        // added below.
        int margins = (int) OsUtil.dp2px(this, 10);
        layoutParams.setMargins(0, margins, 0, margins);

        REQUESTCODE_SUBMITDATA = controlConfig.getRequestCode();
        final Map<String, List<String>> aboutCodeMap = new HashMap<>();
        final BaseDao baseDao = new BaseDao(context);
        // The whole map must be built before any listener can fire, because clearControlData and
        // the filter lookups read entries for items that may appear later in the list.
        for (ControlConfigItem controlConfigItem : controlConfig.getControlConfigItemList()) {
            controlConfigItemMap.put(controlConfigItem.getCode(), controlConfigItem);
            if (StringUtils.isNotBlank(controlConfigItem.getFilterCode())) {
                String filterCode = controlConfigItem.getFilterCode();
                if (!aboutCodeMap.containsKey(filterCode)) {
                    aboutCodeMap.put(filterCode, new ArrayList<String>());
                }
                aboutCodeMap.get(filterCode).add(controlConfigItem.getCode());
            }
        }
        for (final ControlConfigItem controlConfigItem : controlConfig.getControlConfigItemList()) {
            // Every row comes from the same layout; the type decides whether the EditText, the
            // FlowLayout or the value container is shown.
            final LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_subitem_common_edittext, null);
            TextView name = (TextView) linearLayout.findViewById(R.id.tv_name);
            name.setText(controlConfigItem.getName());
            final EditText value = (EditText) linearLayout.findViewById(R.id.et_value);
            final FlowLayout flowLayoutValue = (FlowLayout) linearLayout.findViewById(R.id.fl_value);
            LinearLayout llValue = (LinearLayout) linearLayout.findViewById(R.id.ll_value);
            TextView flowSelect = (TextView) linearLayout.findViewById(R.id.tv_fl_select);

            // A false isEnNull marks the item as required: its label turns red here and
            // validateNotNull demands a value for it.
            if (!controlConfigItem.isEnNull()) {
                name.setTextColor(Color.RED);
            }
            if (!controlConfigItem.isEnable()) {
                value.setEnabled(false);
            }
            // Each case adds its own row, so an item whose type matches no case is inflated but
            // never shown and has no widget in controlCodeMap.
            switch (controlConfigItem.getType()) {
                // Type "1" is free text; a configured default is written to both the field and
                // valueMap, so a required field with a default already passes validation
                // untouched.
                case "1":
                    controlCodeMap.put(controlConfigItem.getCode(), value);
                    value.setHint("请输入");
                    value.setFocusable(true);
                    if (StringUtils.isNotBlank(controlConfigItem.getTypeValue())) {
                        value.setText(controlConfigItem.getTypeValue());
                        valueMap.put(controlConfigItem.getCode(), controlConfigItem.getTypeValue());
                    }
                    // Every edit stores the full text and recomposes type "3" items, so composed
                    // fields follow typing character by character.
                    value.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            valueMap.put(controlConfigItem.getCode(), s.toString());
                            updateOboutValue();
                        }
                    });
                    baseView.addView(linearLayout, layoutParams);
                    break;
                // Type "2" stores its text only when focus leaves the field and does not trigger
                // recomposition; text typed while the field still has focus is not yet in
                // valueMap.
                case "2":
                    controlCodeMap.put(controlConfigItem.getCode(), value);
                    value.setHint("请输入");
                    value.setFocusable(true);
                    value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                valueMap.put(controlConfigItem.getCode(), ((TextView) v).getText().toString());
                            }
                        }
                    });
                    value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    baseView.addView(linearLayout, layoutParams);
                    break;
                // Type "3" is a composed field filled by updateOboutValue; its watcher copies
                // whatever text is written into valueMap.
                case "3":
                    controlCodeMap.put(controlConfigItem.getCode(), value);
                    if (controlConfigItem.isEnable()) {
                        value.setFocusable(true);
                    } else {
                        value.setFocusable(false);
                    }
                    // The placeholder text is set before the watcher is attached, so it never
                    // reaches valueMap and a composed field stays missing until real text is
                    // composed.
                    value.setText("自动生成");
                    value.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            valueMap.put(controlConfigItem.getCode(), s.toString());
                        }
                    });
                    baseView.addView(linearLayout, layoutParams);
                    break;
                // Type "4" offers a fixed list built from the item's comma-separated name and
                // value lists, matched by position. For example, names "Yes,No" with values "1,0":
                // choosing "No" shows "No" and stores "1"'s partner "0".
                case "4":
                    controlCodeMap.put(controlConfigItem.getCode(), value);
                    value.setHint("请选择");
                    value.setFocusable(false);
                    // The field is not focusable, so touches open the picker; the listener
                    // consumes every touch event and opens the dialog only on ACTION_UP.
                    value.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                List<String> nameList = new ArrayList<>();
                                for (String nameItem : controlConfigItem.getNameList().split(",")) {
                                    nameList.add(nameItem);
                                }
                                final List<String> valueList = new ArrayList<>();
                                for (String valueItem : controlConfigItem.getValueList().split(",")) {
                                    valueList.add(valueItem);
                                }

                                DialogEntity dialogEntity = new DialogEntity(context, nameList);
                                dialogEntity.setResultStr(value.getText().toString());
                                if (controlConfigItem.isMultiple()) {
                                    dialogEntity.setIsMultiChoice(true);
                                }
                                DialogUtils.createNewSelectedDialog(dialogEntity, new WheelView.OnWheelViewOkClickListener() {
                                    @Override
                                    public void onClick(View view, int selectedIndex, String selectValue, List<Integer> selectIndexs, List<String> selectValues) {
                                        // In multi-choice mode the shown names are joined with no
                                        // separator while the stored values are joined with
                                        // commas; picking indexes 0 and 2 from values "a,b,c"
                                        // stores "a,c".
                                        if (controlConfigItem.isMultiple()) {
                                            value.setText(CommonUtils.listToString(selectValues, ""));
                                            List<String> vs = new ArrayList<>();
                                            for (int i : selectIndexs) {
                                                vs.add(valueList.get(i));
                                            }
                                            valueMap.put(controlConfigItem.getCode(), CommonUtils.listToString(vs, ","));
                                        } else {
                                            // A negative index means nothing was chosen, and
                                            // returning here leaves the value and all dependent
                                            // items untouched.
                                            if (selectedIndex < 0) {
                                                return;
                                            }
                                            value.setText(selectValue);
                                            valueMap.put(controlConfigItem.getCode(), valueList.get(selectedIndex));
                                        }
                                        // Dependents are cleared before recomposition so composed
                                        // fields do not pick up values that belonged to the old
                                        // parent value.
                                        clearControlData(linearLayout, controlConfigItem.getCode(), valueMap,
                                                controlCodeMap, aboutCodeMap, controlConfigItemMap);
                                        updateOboutValue();
                                    }
                                });
                            }
                            return true;
                        }
                    });
                    baseView.addView(linearLayout, layoutParams);
                    break;
                // Type "5" options come from a local table loaded once while the form is built,
                // reading only the display column and the value column.
                case "5":
                    controlCodeMap.put(controlConfigItem.getCode(), value);

                    value.setHint("请选择");
                    value.setFocusable(false);
                    List<String> column = new ArrayList<>();
                    column.add(controlConfigItem.getShowColumn());
                    column.add(controlConfigItem.getValueColumn());
                    // Each cell is turned into a string by concatenation, so a null cell becomes
                    // the text "null" in the lists below.
                    List<Map<String, Object>> tableresult = baseDao.loadAll(controlConfigItem.getTableName(), "", column);
                    final List<String> showAllList = new ArrayList<>();
                    final List<String> valuesAllList = new ArrayList<>();
                    for (Map<String, Object> result : tableresult) {
                        showAllList.add("" + result.get(controlConfigItem.getShowColumn()));
                        valuesAllList.add("" + result.get(controlConfigItem.getValueColumn()));
                    }
                    value.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                List<String> showList = new ArrayList<>();
                                final List<String> valuesList = new ArrayList<>();

                                // With a filter code the options are derived from the parent's
                                // current value, and the parent must have a value first; only a
                                // type "6" parent fills the list, any other parent type leaves it
                                // empty.
                                if (StringUtils.isNotBlank(controlConfigItem.getFilterCode())) {
                                    ControlConfigItem filterItem = controlConfigItemMap.get(controlConfigItem.getFilterCode());
                                    if (valueMap.get(filterItem.getCode()) == null) {
                                        Toast.makeText(context, "请先选择" + filterItem.getName().replace(":", "").replace("：", ""), Toast.LENGTH_SHORT).show();
                                        return true;
                                    } else {
                                        // For each behaviour row of the parent, a grouped
                                        // behaviour contributes its group's first behaviour by
                                        // name and id, and an ungrouped one contributes the table
                                        // entry whose value equals the row's field named by
                                        // toSubCode; entries are deduplicated by display name.
                                        if (filterItem.getType().equals("6")) {
                                            BehaviorConfigDao behaviorConfigDao = new BehaviorConfigDao(BaseCommonSignAutoActivity.this);
                                            List<BehaviorConfig> behaviorConfigs = (List<BehaviorConfig>) valueMap.get(filterItem.getCode());
                                            for (BehaviorConfig behaviorConfig : behaviorConfigs) {
                                                if (StringUtils.isNotBlank(behaviorConfig.getBehaviorGroupId())) {
                                                    BehaviorConfig firstBehavior = behaviorConfigDao.getFirstGroupConfig(behaviorConfig.getBehaviorId());
                                                    if (!showList.contains(firstBehavior.getBehaviorName())) {
                                                        showList.add(firstBehavior.getBehaviorName());
                                                        valuesList.add(firstBehavior.getBehaviorId());
                                                    }
                                                } else {
                                                    String result = CommonUtils.getValueFromObjectByName(behaviorConfig, controlConfigItem.getToSubCode());
                                                    // A match is made by the value column: if the row's
                                                    // field gives "7" and the table values hold "7" at
                                                    // index 3, the shown name at index 3 is offered with
                                                    // value "7".
                                                    if (valuesAllList.contains(result) && !showList.contains(showAllList.get(valuesAllList.indexOf(result)))) {
                                                        showList.add(showAllList.get(valuesAllList.indexOf(result)));
                                                        valuesList.add(result);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    showList.addAll(showAllList);
                                    valuesList.addAll(valuesAllList);
                                }

                                DialogEntity dialogEntity = new DialogEntity(context, showList);
                                dialogEntity.setResultStr(value.getText().toString());
                                dialogEntity.setIsMultiChoice(controlConfigItem.isMultiple());
                                DialogUtils.createNewSelectedDialog(dialogEntity, new WheelView.OnWheelViewOkClickListener() {
                                    @Override
                                    public void onClick(View view, int selectedIndex, String selectValue, List<Integer> selectIndexs, List<String> selectValues) {
                                        if (controlConfigItem.isMultiple()) {
                                            // Unlike type "4", multi-choice display text here is
                                            // joined with commas.
                                            value.setText(CommonUtils.listToString(selectValues, ","));
                                            List<String> vs = new ArrayList<>();
                                            for (int i : selectIndexs) {
                                                vs.add(valuesList.get(i));
                                            }
                                            valueMap.put(controlConfigItem.getCode(), CommonUtils.listToString(vs, ","));
                                        } else {
                                            if (selectedIndex < 0) {
                                                return;
                                            }
                                            value.setText(selectValue);
                                            valueMap.put(controlConfigItem.getCode(), valuesList.get(selectedIndex));
                                        }
                                        clearControlData(linearLayout, controlConfigItem.getCode(), valueMap,
                                                controlCodeMap, aboutCodeMap, controlConfigItemMap);
                                        updateOboutValue();
                                    }
                                });
                            }
                            return true;
                        }
                    });
                    baseView.addView(linearLayout, layoutParams);
                    break;
                // Type "6" lists behaviour names loaded once while the form is built; choosing one
                // stores the list of the current user's BehaviorConfig rows with that name, not a
                // string.
                case "6":
                    controlCodeMap.put(controlConfigItem.getCode(), value);

                    value.setHint("请选择");
                    value.setFocusable(false);

                    BehaviorConfigDao configDao = new BehaviorConfigDao(context);
                    List<BehaviorConfig> behaviorConfigs = configDao.getAllBehaviorName();
                    final List<String> show = new ArrayList<>();
                    for (BehaviorConfig config : behaviorConfigs) {
                        show.add(config.getBehaviorName());
                    }
                    if (StringUtils.isNotBlank(controlConfigItem.getTypeValue())) {
                        value.setText(controlConfigItem.getTypeValue());
                        // Single quotes in the name are doubled to keep it a valid SQL string
                        // literal, so a name such as A'B is queried as A''B.
                        List<BehaviorConfig> configs = baseDao.loadAllByWhere(new BehaviorConfig(),
                                " userId='" + BaseUtils.getUserData(context).getUserId() + "' and behaviorName='" + StringUtils.replace(controlConfigItem.getTypeValue(), "'", "''") + "'");
                        valueMap.put(controlConfigItem.getCode(), configs);
                    }
                    value.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                List<String> showList = new ArrayList<>();

                                DialogEntity dialogEntity = new DialogEntity(context, show);
                                dialogEntity.setResultStr(value.getText().toString());
                                // The chosen name is written to the field and its rows reloaded,
                                // then dependents are cleared and composed fields rebuilt, in the
                                // same order as the other pickers.
                                DialogUtils.createNewSelectedDialog(dialogEntity, new WheelView.OnWheelViewOkClickListener() {
                                    @Override
                                    public void onClick(View view, int selectedIndex, String selectValue, List<Integer> selectIndexs, List<String> selectValues) {
                                        value.setText(selectValue);
                                        List<BehaviorConfig> configs = baseDao.loadAllByWhere(new BehaviorConfig(),
                                                " userId='" + BaseUtils.getUserData(context).getUserId() + "' and behaviorName='" + StringUtils.replace(selectValue, "'", "''") + "'");
                                        valueMap.put(controlConfigItem.getCode(), configs);
                                        clearControlData(linearLayout, controlConfigItem.getCode(), valueMap,
                                                controlCodeMap, aboutCodeMap, controlConfigItemMap);
                                        updateOboutValue();
                                    }
                                });
                            }
                            return true;
                        }
                    });
                    baseView.addView(linearLayout, layoutParams);
                    break;
                // Type "9" shows the flow layout in place of the text field, while controlCodeMap
                // still holds the hidden EditText for this code.
                case "9":
                    controlCodeMap.put(controlConfigItem.getCode(), value);

                    value.setVisibility(View.GONE);
                    flowLayoutValue.setVisibility(View.VISIBLE);
                    flowSelect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addResourceDialog(null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                        }
                    });
                    baseView.addView(linearLayout, layoutParams);
                    break;
                // Type "10" collects resources as removable chips: the FlowLayout is the stored
                // widget, and the chosen resources arrive later as a Map event handled by the Map
                // overload of onEventMainThread.
                case "10":
                    value.setVisibility(View.GONE);
                    llValue.setVisibility(View.VISIBLE);

                    controlCodeMap.put(controlConfigItem.getCode(), flowLayoutValue);
                    flowSelect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The code is recorded before the filter checks so the later Map event
                            // is routed to this item.
                            selectCode = controlConfigItem.getCode();
                            if (StringUtils.isNotBlank(controlConfigItem.getFilterCode())) {
                                ControlConfigItem filterItem = controlConfigItemMap.get(controlConfigItem.getFilterCode());
                                if (valueMap.get(filterItem.getCode()) == null) {
                                    Toast.makeText(context, "请先选择" + filterItem.getName().replace(":", "").replace("：", ""), Toast.LENGTH_SHORT).show();
                                } else {
                                    // Only a type "6" parent leads to the resource type screen;
                                    // each parent behaviour row becomes one ResourceType whose
                                    // parent type is that row's behaviour id.
                                    if (filterItem.getType().equals("6")) {
                                        List<ResourceType> resourceTypes = new ArrayList<>();
                                        BehaviorConfigDao behaviorConfigDao = new BehaviorConfigDao(BaseCommonSignAutoActivity.this);
                                        List<BehaviorConfig> behaviorConfigs = (List<BehaviorConfig>) valueMap.get(filterItem.getCode());
                                        List<String> resourceName = new ArrayList<>();
                                        for (BehaviorConfig behaviorConfig : behaviorConfigs) {
                                            ResourceType resourceType = new ResourceType();
                                            // A grouped behaviour past step 1 is offered as its
                                            // group's first behaviour, a grouped step 1 as its own
                                            // resource type, both deduplicated by name; ungrouped
                                            // rows are always added without deduplication.
                                            if (StringUtils.isNotBlank(behaviorConfig.getBehaviorGroupId())
                                                    && behaviorConfig.getStepSort() > 1) {
                                                BehaviorConfig firstBehavior = behaviorConfigDao.getFirstGroupConfig(behaviorConfig.getBehaviorId());
                                                if (!resourceName.contains(firstBehavior.getBehaviorName())) {
                                                    resourceType.set_id(firstBehavior.getBehaviorId());
                                                    resourceType.setName(firstBehavior.getBehaviorName());
                                                    resourceType.setIconStr(firstBehavior.getType());
                                                    resourceType.setParentResTypes(behaviorConfig.getBehaviorId());
                                                    resourceTypes.add(resourceType);
                                                    resourceName.add(firstBehavior.getBehaviorName());
                                                }
                                            } else if (StringUtils.isNotBlank(behaviorConfig.getBehaviorGroupId())
                                                    && behaviorConfig.getStepSort() == 1) {
                                                if (!resourceName.contains(behaviorConfig.getResTypeName())) {
                                                    resourceType.set_id(behaviorConfig.getResType());
                                                    resourceType.setName(behaviorConfig.getResTypeName());
                                                    resourceType.setParentResTypes(behaviorConfig.getBehaviorId());
                                                    resourceTypes.add(resourceType);
                                                    resourceName.add(behaviorConfig.getResTypeName());
                                                }
                                            } else {
                                                resourceType.set_id(behaviorConfig.getResType());
                                                resourceType.setName(behaviorConfig.getResTypeName());
                                                resourceType.setParentResTypes(behaviorConfig.getBehaviorId());
                                                resourceTypes.add(resourceType);
                                            }
                                        }
                                        Intent intent = new Intent(BaseCommonSignAutoActivity.this.context,
                                                SelectResourceTypeActivity.class);
                                        // The resource types travel as JSON together with the
                                        // item's multi-choice flag.
                                        intent.putExtra(RequestConstant.RESOURCE_TYPE_INTENT_KEY, GsonUtil.toJson(resourceTypes));
                                        intent.putExtra(RequestConstant.MULTIPLE_VALUE_INTENT_KEY, controlConfigItem.isMultiple());
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                    });
                    baseView.addView(linearLayout, layoutParams);
                    break;

                // Type "20" opens the maintenance tree screen; the result comes back as a List of
                // MaintenanceMan event.
                case "20":
                    controlCodeMap.put(controlConfigItem.getCode(), value);

                    value.setHint("请选择");
                    value.setFocusable(false);
                    value.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                selectCode = controlConfigItem.getCode();
                                // Concatenation turns a missing value into the text "null", which
                                // is what the tree screen receives when nothing has been chosen
                                // yet.
                                String selectValue = "" + valueMap.get(controlConfigItem.getCode());
                                Intent intent = new Intent(context, SelectMaintenanceTreeActivity.class);
                                intent.putExtra(RequestConstant.ID_VALUE_INTENT_KEY, selectValue);
                                startActivity(intent);
                            }
                            return true;
                        }
                    });
                    baseView.addView(linearLayout, layoutParams);
                    break;
                // Type "21" opens the online staff dispatch screen, passing the coordinates of
                // resources taken from the filter item when one is configured.
                case "21":
                    controlCodeMap.put(controlConfigItem.getCode(), value);

                    value.setHint("请选择");
                    value.setFocusable(false);
                    value.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                selectCode = controlConfigItem.getCode();

                                Intent intent = new Intent(context, OnlineManDispatch.class);
                                if (StringUtils.isNotBlank(controlConfigItem.getFilterCode())) {
                                    // Presence of the key is checked rather than a null value,
                                    // since clearControlData removes keys when a parent changes.
                                    if (!valueMap.containsKey(controlConfigItem.getFilterCode())) {
                                        showToast(controlConfigItemMap.get(controlConfigItem.getFilterCode()).getName().replace(":", "").replace("：", "") + "不能为空");
                                        return true;
                                    }
                                    // The filter item's value is cast to a resource map, so the
                                    // filter item must be of type "10".
                                    Map<String, Resource> resourceMap = (Map<String, Resource>) valueMap.get(controlConfigItem.getFilterCode());
                                    for (String key : resourceMap.keySet()) {
                                        Resource resource = resourceMap.get(key);
                                        GeoItem geoItem = new GeoItem();
                                        geoItem.setCoords(resource.getCoords());
                                        intent.putExtra(RequestConstant.GEOITEM_INTENT_KEY, geoItem);
                                    }

                                }
                                startActivity(intent);
                            }
                            return true;
                        }
                    });
                    baseView.addView(linearLayout, layoutParams);
                    break;
                // Type "30" picks a date; the picker starts at the field's current date or at the
                // present moment, and the result returns as a DateTimePickerEntity event.
                case "30":
                    controlCodeMap.put(controlConfigItem.getCode(), value);

                    value.setHint("请选择");
                    value.setFocusable(false);
                    value.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                selectCode = controlConfigItem.getCode();
                                // The current text is parsed with the same date-only format the
                                // event handler uses, so the picker reopens on the value shown.
                                String valueStr = value.getText().toString();
                                Date date;
                                if(StringUtils.isNotBlank(valueStr)){
                                    date =DateUtils.parseDate(value.getText().toString(),DateUtils.FORMAT_YEAR_MONTH_DAY);
                                }else{
                                    date= new Date();
                                }

                                // The dialog is shown through the manager chosen in onCreate,
                                // which in tab mode belongs to the hosting activity.
                                new DateTimePickerDialog.Builder(fragmentManager)
                                        .setInitialDate(date)
                                        .setShowType("date")
                                        .build().show();
                            }
                            return true;
                        }
                    });

                    baseView.addView(linearLayout, layoutParams);
                    break;
                // Type "31" works like type "30" but picks date and time and parses with the
                // format that includes hours, minutes and seconds.
                case "31":
                    controlCodeMap.put(controlConfigItem.getCode(), value);

                    value.setHint("请选择");
                    value.setFocusable(false);
                    value.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                selectCode = controlConfigItem.getCode();
                                String valueStr = value.getText().toString();
                                Date date;
                                if(StringUtils.isNotBlank(valueStr)){
                                    date =DateUtils.parseDate(value.getText().toString(),DateUtils.FORMAT_YEAR_MONTH_DAY_HOUR_MIN_SEC);
                                }else{
                                    date= new Date();
                                }

                                new DateTimePickerDialog.Builder(fragmentManager)
                                        .setInitialDate(date)
                                        .setShowType("data_time")
                                        .build().show();
                            }
                            return true;
                        }
                    });

                    baseView.addView(linearLayout, layoutParams);
                    break;
                // Type "90" becomes a full-width button in the bottom bar instead of a row; it has
                // no entry in controlCodeMap and is exempt from validateNotNull.
                case "90":
                    Button button = (Button) LayoutInflater.from(this).inflate(R.layout.activity_subitem_common_button, null);
                    button.setText(controlConfigItem.getName());
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            buttonClick(controlConfigItem.getCode());
                        }
                    });
                    LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ((LinearLayout) findView(R.id.rl_bottom)).addView(button, buttonLayoutParams);
                    break;
            }
        }
    }

    /**
     * Receives the code of the type "90" button that was clicked.
     */
    public abstract void buttonClick(String code);

    /**
     * Rebuilds every type "3" item from its comma-separated key list: keys starting "U_" that
     * contain "org" add the user's organisation name, keys starting "C_" add the rest of the key
     * as a constant, and any other key adds the named item's value. Each part ends with "_" and
     * the last one is cut off; for keys "C_REQ,U_org,title" with organisation "North" and title
     * text "Pump" the result is "REQ_North_Pump".
     */
    protected void updateOboutValue() {
        for (ControlConfigItem controlConfigItem : controlConfig.getControlConfigItemList()) {
            if (controlConfigItem.getType().equals("3")) {
                String result = "";
                // A type "3" item must have a non-null key list, since it is split here on every
                // recomposition.
                for (String key : controlConfigItem.getTypeValue().split(",")) {
                    // A "U_" key without "org" in it adds nothing, not even a separator.
                    if (key.startsWith("U_")) {
                        UserData user = BaseUtils.getUserData(context);
                        if (key.contains("org")) {
                            result += user.getOrganizationName() + "_";
                        }
                    } else if (key.startsWith("C_")) {
                        // Every occurrence of "C_" is removed, not only the prefix.
                        result += key.replace("C_", "") + "_";
                    } else {
                        // Any other key must be the code of a configured item, or the lookup
                        // yields null.
                        ControlConfigItem aboutItem = controlConfigItemMap.get(key);
                        // A type "6" part uses the first stored row's behaviour name and adds
                        // nothing, not even a separator, while no rows are stored.
                        if (aboutItem.getType().equals("6")) {
                            if (valueMap.containsKey(key)) {
                                List<BehaviorConfig> configs = (List<BehaviorConfig>) valueMap.get(key);
                                if (!configs.isEmpty()) {
                                    result += configs.get(0).getBehaviorName() + "_";
                                }
                            }
                        } else if (aboutItem.getType().equals("10")) {
                            List<String> names = new ArrayList<>();
                            Map<String, Resource> resources = (Map<String, Resource>) valueMap.get(key);
                            if (resources != null) {
                                for (String resId : resources.keySet()) {
                                    Resource resource = resources.get(resId);
                                    names.add(resource.getName());
                                }
                            }
                            result += CommonUtils.listToString(names, ",") + "_";
                        } else {
                            // Other types read the widget's current text, so a type "2" field
                            // counts even before its value is stored; when the key names another
                            // type "3" item, list order decides whether its new or old text is
                            // read.
                            result += ((EditText) controlCodeMap.get(key)).getText() + "_";
                        }
                    }
                }
                // With "title" empty in the example above the parts give "REQ_North__", trimmed to
                // "REQ_North_"; writing the text fires the item's watcher, which stores it in
                // valueMap.
                if (StringUtils.isNotBlank(result)) {
                    ((EditText) controlCodeMap.get(controlConfigItem.getCode())).setText(result.substring(0, result.length() - 1));
                }
            }
        }
    }

    private void addResourceDialog(final List<ResourceType> resourceTypes, final View.OnClickListener submigOnClickListener) {
    }

    /**
     * 清空依赖于该项的关联项的值
     */
    public void clearControlData(View parentView, final String code, final Map<String, Object> valuesMap,
                                 final Map<String, Object> controlCodeMap,
                                 final Map<String, List<String>> aboutCodeMap,
                                 final Map<String, ControlConfigItem> controlConfigItemMap) {
        // Only direct dependents are cleared; the dependents of a cleared item keep their values.
        if (aboutCodeMap.containsKey(code)) {
            List<String> aboutCodes = aboutCodeMap.get(code);
            for (String aboutCode : aboutCodes) {
                // Removing the key, rather than storing an empty value, makes validateNotNull
                // treat the dependent as unfilled.
                valuesMap.remove(aboutCode);

                String type = controlConfigItemMap.get(aboutCode).getType();
                // Chips of a type "10" dependent are removed from its FlowLayout, while other
                // dependents have their text emptied; for a type "1" or "3" dependent the emptied
                // text fires its watcher, which stores "" back under that code.
                if (type.equals("10")) {
                    FlowLayout flowLayout = (FlowLayout) controlCodeMap.get(aboutCode);
                    flowLayout.removeAllViews();
                } else {
                    ((EditText) controlCodeMap.get(aboutCode)).setText("");
                }
            }
        }
    }

    /**
     * Handles the date picker result for the item in selectCode, which the type "30" and "31"
     * touch handlers set; the value is checked against the filter item's date before it is stored.
     */
    public void onEventMainThread(DateTimePickerEntity dateTimePickerEntity) {
        ControlConfigItem controlConfigItem = controlConfigItemMap.get(selectCode);
        String format = "";
        // Only types "30" and "31" pick a format; any other item leaves it empty.
        switch (controlConfigItem.getType()) {
            case "30":
                format = DateUtils.FORMAT_YEAR_MONTH_DAY;
                break;
            case "31":
                format = DateUtils.FORMAT_YEAR_MONTH_DAY_HOUR_MIN_SEC;
                break;
        }
        // filterAbout "-1" means the picked value must not be later than the filter item's, "1"
        // that it must not be earlier; for example a pick at 2000 ms against a filter value at
        // 1000 ms is refused under "-1" and kept under "1".
        if (StringUtils.isNotBlank(controlConfigItem.getFilterCode())) {
            String filterCode = controlConfigItem.getFilterCode();
            String filterValue = valueMap.get(filterCode) == null ? "" : "" + valueMap.get(filterCode);

            if (StringUtils.isNotBlank(filterValue)) {
                long oldTime = dateTimePickerEntity.getDate().getTime();
                long filterTime = DateUtils.parseDate(filterValue, format).getTime();
                // Equal times pass both checks, and a refused pick leaves the stored value and
                // field unchanged.
                if (oldTime > filterTime && controlConfigItem.getFilterAbout().equals("-1")) {
                    showToast(controlConfigItem.getName().replace(":", "").replace("：", "") + "不能晚于" + controlConfigItemMap.get(filterCode).getName().replace(":", "").replace("：", ""));
                    return;
                } else if (oldTime < filterTime && controlConfigItem.getFilterAbout().equals("1")) {
                    showToast(controlConfigItem.getName().replace(":", "").replace("：", "") + "不能早于" + controlConfigItemMap.get(filterCode).getName().replace(":", "").replace("：", ""));
                    return;
                }
            }
        }

        // The picker's own formatted string is stored and shown, and composed fields are rebuilt
        // from it.
        valueMap.put(selectCode, dateTimePickerEntity.getDateStr());
        ((EditText) controlCodeMap.get(selectCode)).setText(dateTimePickerEntity.getDateStr());
        updateOboutValue();
    }

    /**
     * Runs when the response to this form's submit reports errno "0".
     */
    protected abstract void afterSubmitSuccess();

    /**
     * Stores the chosen people for the item in selectCode as comma-joined ids and shows their
     * comma-joined names in the same order; for ids "7" and "9" named "N7" and "N9" the value is
     * "7,9" and the text "N7,N9".
     */
    public void onEventMainThread(List<MaintenanceMan> maintenanceMans) {
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (MaintenanceMan maintenanceMan : maintenanceMans) {
            // Entries whose user id is the literal "XXX" are left out of both lists.
            if (!"XXX".equals(maintenanceMan.getUserId())) {
                ids.add(maintenanceMan.getUserId());
                names.add(maintenanceMan.getUserName());
            }
        }

        valueMap.put(selectCode, CommonUtils.listToString(ids, ","));
        ((EditText) controlCodeMap.get(selectCode)).setText(CommonUtils.listToString(names, ","));
        updateOboutValue();
    }

    /**
     * Merges chosen resources into the map stored for the item in selectCode; the map is changed
     * in place, so the instance in valueMap is the one the chips show.
     */
    public void onEventMainThread(Map<String, Resource> resources) {
        ControlConfigItem controlConfigItem = controlConfigItemMap.get(selectCode);

        Map<String, Resource> oldValue = (Map<String, Resource>) valueMap.get(selectCode);
        // The first result for an item creates the map and registers it in valueMap.
        if (oldValue == null) {
            oldValue = new HashMap<>();
            valueMap.put(selectCode, oldValue);
        } else {
            // A single-choice item drops its previous resources so only the new result remains.
            if (!controlConfigItem.isMultiple()) {
                oldValue.clear();
            }
        }

        for (String key : resources.keySet()) {
            // A resource already present keeps its existing entry and is not replaced.
            if (!oldValue.containsKey(key)) {
                oldValue.put(key, resources.get(key));
            }
        }
        // Chips are redrawn before recomposition so the field and any composed text agree.
        initFlowLayout(oldValue, selectCode);
        updateOboutValue();
    }

    /**
     * Rebuilds the chips for one type "10" item from its resource map, one TextView per resource
     * with a remove icon on the right.
     */
    private void initFlowLayout(final Map<String, Resource> oldValue, final String selectCode) {
        FlowLayout flowLayout = (FlowLayout) controlCodeMap.get(selectCode);

        flowLayout.removeAllViews();
        for (final String key : oldValue.keySet()) {
            TextView textView = new TextView(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // These margins are in raw pixels, not dp.
            layoutParams.setMargins(10, 10, 10, 10);
            textView.setLayoutParams(layoutParams);
            textView.setBackground(getResources().getDrawable(R.drawable.background_other_button));
            textView.setText(oldValue.get(key).getName());
            textView.setCompoundDrawables(null, null,
                    CableIconUtils.getDrawable(context, GoogleMaterial.Icon.gmd_indeterminate_check_box,
                            R.color.icon_red, 20), null);
            // Clicking a chip removes that resource from the stored map and redraws the chips.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map is read from valueMap at click time, so the chip acts on the map
                    // currently stored for the item.
                    Map<String, Resource> oldValue = (Map<String, Resource>) valueMap.get(selectCode);
                    oldValue.remove(key);
                    initFlowLayout(oldValue, selectCode);
                }
            });
            flowLayout.addView(textView);
        }
    }

    /**
     * Unregistering as soon as the activity finishes stops further events from reaching a closing
     * form.
     */
    @Override
    public void finish() {
        EventBus.getDefault().unregister(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The check skips a second unregister when finish already ran, and still covers
        // destruction without finish.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Returns false and shows a toast when any required item has no key in valueMap, stopping at
     * the first one found; only presence is checked, so a type "1" field typed and then erased
     * holds "" and passes.
     */
    public boolean validateNotNull() {
        boolean isAllNotNull;
        isAllNotNull = true;
        for (String key : controlConfigItemMap.keySet()) {
            if (!controlConfigItemMap.get(key).isEnNull() && !valueMap.containsKey(key)) {
                // Type "90" buttons are marked required or not like any item, but never hold a
                // value, so they are skipped here.
                if (!controlConfigItemMap.get(key).getType().equals("90")) {
                    Log.i(TAG, "validateNotNull:" + key);
                    isAllNotNull = false;
                    break;
                }
            }
        }

        if (!isAllNotNull) {
            showToast("请填写所有必填项");
        }
        return isAllNotNull;
    }

    /**
     * Handles network results; only the result whose request code equals this form's submit code
     * is acted on, and all others are ignored here.
     */
    public void onEventMainThread(NetResult netResult) {
        Log.v(TAG, "=========requestCode:" + netResult.requestCode);
        if (netResult.requestCode ==  REQUESTCODE_SUBMITDATA) {
            if (processDialog != null) {
                processDialog.dismiss();
            }
            // A result code of -1 is reported as a submit timeout.
            if (netResult.resultCode == -1) {
                if (netResult.requestCode ==  REQUESTCODE_SUBMITDATA) {
                    Toast.makeText(getParent(), getResources().getString(R.string.submit_timeout),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                // Any other result must carry the response body as a JSON string, parsed into a
                // JsonResponse.
                String json = (String) netResult.data;

                JsonResponse jsonResponse = GsonUtil.fromJson(json, JsonResponse.class);
                // errno "0" counts as success and hands over to afterSubmitSuccess; any other
                // errno shows the submit failure message.
                if (!jsonResponse.getErrno().equals("0")) {
                    Toast.makeText(getParent(), getResources().getString(R.string.submit_fail),
                            Toast.LENGTH_LONG).show();
                } else {
                    Gson gson = new Gson();
                    if (netResult.requestCode ==  REQUESTCODE_SUBMITDATA) {
                        afterSubmitSuccess();
                    }
                }
            }
        }

    }

}
