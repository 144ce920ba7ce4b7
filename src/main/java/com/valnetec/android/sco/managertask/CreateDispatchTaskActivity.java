/*
 * Form screen that turns one filled form into a dispatch task (taskType 1) holding one plan per
 * behavior. A button click validates the form, shows a loading dialog and builds the request.
 * Selected resources are grouped by their otherStatus value, each group is joined with its
 * BehaviorConfig from the selected behaviors, and the shared form values are copied into every
 * plan. The JSON is sent through the inherited apiService, and afterSubmitSuccess posts refresh
 * and tab events before finishing.
 */
package com.valnetec.android.sco.managertask;

import android.os.Bundle;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.common.BaseCommonSignAutoActivity;
import com.valnetec.android.sco.entity.BehaviorConfig;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.RefreshEntity;
import com.valnetec.android.sco.entity.Resource;
import com.valnetec.android.sco.entity.TabSelectEntity;
import com.valnetec.android.sco.entity.UserData;
import com.valnetec.android.sco.utils.BaseUtils;
import com.valnetec.android.sco.utils.CommonUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class CreateDispatchTaskActivity extends BaseCommonSignAutoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_normal_task);
        initView();
    }

    @Override
    public void buttonClick(String tag) {

        // There is no tag check, so every button tag leads to validation and, if that passes, to
        // submission.
        if (validateNotNull()) {
            processDialog = Loading.CreateLoadingDialog(context, getString(R.string.isSubmit));
            processDialog.show();

            Map<String, Object> cmd = new HashMap<>();


            // behaviorResource maps a behavior id to the ids of its resources, and resType maps
            // the same id to "0", "1" or "2".
            Map<String, List<String>> behaviorResource = new HashMap<>();
            Map<String, String> resType = new HashMap<>();

            // group the selected resources by the behavior id kept in otherStatus
            for (String key : (Set<String>) ((Map) valueMap.get("resourceIds")).keySet()) {
                Resource resource = (Resource) ((Map) valueMap.get("resourceIds")).get(key);
                // resType is set only when a behavior id is first seen, so the first resource read
                // for it decides the value, and HashMap key order leaves that resource
                // unspecified. Example: two resources under one id with distance null and "4" give
                // "0" or "1" depending on which is read first.
                if (!behaviorResource.containsKey(resource.getOtherStatus())) {
                    List<String> resList = new ArrayList<>();
                    behaviorResource.put(resource.getOtherStatus(), resList);
                    if (StringUtils.isBlank(resource.getDistance())) {
                        resType.put(resource.getOtherStatus(), "0");
                    } else if (resource.getDistance().equals("4")) {
                        resType.put(resource.getOtherStatus(), "1");
                    } else {
                        resType.put(resource.getOtherStatus(), "2");
                    }

                }
                behaviorResource.get(resource.getOtherStatus()).add(resource.get_id());
            }

            Map<String, BehaviorConfig> allBehaviors = new HashMap<>();
            List<BehaviorConfig> behaviorConfigs = (List<BehaviorConfig>) valueMap.get("behaviorId");
            for (BehaviorConfig behaviorConfig : behaviorConfigs) {
                allBehaviors.put(behaviorConfig.getBehaviorId(), behaviorConfig);
            }

            List<Map<String, Object>> subList = new ArrayList<>();
            // One plan is built for each behavior id that has at least one resource. Each such id
            // must match a selected BehaviorConfig, or allBehaviors.get returns null.
            for (String behaviorId : behaviorResource.keySet()) {
                Map<String, Object> sub = new HashMap<>();
                for (String key : valueMap.keySet()) {
                    // Form values of config types "6" and "10" are left out, and the rest are
                    // copied unchanged into every plan.
                    if (!controlConfigItemMap.get(key).getType().equals("6") && !controlConfigItemMap.get(key).getType().equals("10")) {
                        sub.put(key, valueMap.get(key));
                    }
                }

                sub.put("behaviorId", allBehaviors.get(behaviorId).getBehaviorId());
                // Integer.valueOf throws NumberFormatException if the behavior type string is not
                // a whole number.
                sub.put("behaviorType", Integer.valueOf(allBehaviors.get(behaviorId).getType()));
                sub.put("resType", resType.get(behaviorId));
                sub.put("behaviorName", allBehaviors.get(behaviorId).getBehaviorName());
                sub.put("behaviorId", allBehaviors.get(behaviorId).getBehaviorId());
                sub.put("stepSort", allBehaviors.get(behaviorId).getStepSort());

                // The ids grouped for this behavior are combined into one string with "," as
                // separator.
                sub.put("resourceIds", CommonUtils.listToString(behaviorResource.get(behaviorId), ","));

                subList.add(sub);
            }

            UserData userData = BaseUtils.getUserData(this);
            cmd.put("userId", userData.getUserId());
            cmd.put("companyId", userData.getCompanyId());
            cmd.put("createUserName", userData.getName());
            cmd.put("creater", userData.getUserId());
            // taskType is 1 here, while CreateNormalTaskActivity sends the same structure with 0.
            cmd.put("taskType", 1);
            cmd.put("plans", subList);

            apiService.execute(new NetCommand(REQUESTCODE_SUBMITDATA, controlConfig.getCmd(), GsonUtil.toJson(cmd)));
        }
    }

    @Override
    protected void afterSubmitSuccess() {
        showToast(getString(R.string.submit_sucess));
        // Posts a refresh event aimed at SelectTaskActivity and asks TaskListActivity to show the
        // "未完成任务" tab.
        EventBus.getDefault().post(new RefreshEntity(getClass().getName(), SelectTaskActivity.class.getName()));
        TabSelectEntity tabSelectEntity = new TabSelectEntity();
        tabSelectEntity.setToActivity(TaskListActivity.class.getName());
        tabSelectEntity.setSelectTabName("未完成任务");
        EventBus.getDefault().post(tabSelectEntity);
        finish();
    }
}
