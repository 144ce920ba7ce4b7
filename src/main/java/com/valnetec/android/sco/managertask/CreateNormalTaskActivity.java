/*
 * Form screen that builds a normal task (taskType 0) with one plan per selected behavior that has
 * resources. The "submit" button runs validateNotNull and then submitData, which shows a loading
 * dialog and groups the chosen resources by otherStatus. It pairs each group with its
 * BehaviorConfig and copies the shared form values into each plan. The result is serialized to
 * JSON and sent through apiService. afterSubmitSuccess refreshes SelectTaskActivity, selects the
 * "未完成任务" tab of TaskListActivity and finishes.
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

public class CreateNormalTaskActivity extends BaseCommonSignAutoActivity {
    private static final String TAG = CreateNormalTaskActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_normal_task);
        initView();
    }

    @Override
    public void buttonClick(String tag) {
        // Only the "submit" tag is handled, and other tags do nothing.
        switch (tag) {
            case "submit":
                if (validateNotNull()) {
                    submitData();
                }
                break;
        }
    }

    @Override
    protected void afterSubmitSuccess() {
        showToast(getString(R.string.submit_sucess));
        EventBus.getDefault().post(new RefreshEntity(getClass().getName(), SelectTaskActivity.class.getName()));
        TabSelectEntity tabSelectEntity = new TabSelectEntity();
        tabSelectEntity.setToActivity(TaskListActivity.class.getName());
        tabSelectEntity.setSelectTabName("未完成任务");
        EventBus.getDefault().post(tabSelectEntity);
        finish();
    }

    private void submitData() {


        processDialog = Loading.CreateLoadingDialog(context, getString(R.string.isSubmit));
        processDialog.show();

        Map<String, Object> cmd = new HashMap<>();


        Map<String, List<String>> behaviorResource = new HashMap<>();
        Map<String, String> resType = new HashMap<>();

        // group the selected resources by the behavior id kept in otherStatus
        for (String key : (Set<String>) ((Map) valueMap.get("resourceIds")).keySet()) {
            // valueMap.get("resourceIds") is used as a raw Map whose values must be Resource
            // objects, or this cast throws ClassCastException.
            Resource resource = (Resource) ((Map) valueMap.get("resourceIds")).get(key);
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
            // Each resource id is appended under its otherStatus key. For example, resources r1
            // and r2 that both have otherStatus b1 give {b1: [r1, r2]}.
            behaviorResource.get(resource.getOtherStatus()).add(resource.get_id());
        }

        // Indexes the selected behaviors by id so each group key can find its BehaviorConfig, and
        // a duplicate id keeps the last entry.
        Map<String, BehaviorConfig> allBehaviors = new HashMap<>();
        List<BehaviorConfig> behaviorConfigs = (List<BehaviorConfig>) valueMap.get("behaviorId");
        for (BehaviorConfig behaviorConfig : behaviorConfigs) {
            allBehaviors.put(behaviorConfig.getBehaviorId(), behaviorConfig);
        }

        List<Map<String, Object>> subList = new ArrayList<>();
        for (String behaviorId : behaviorResource.keySet()) {
            Map<String, Object> sub = new HashMap<>();
            for (String key : valueMap.keySet()) {
                // Copies the form values except config types "6" and "10", so every plan carries
                // the same shared fields before its behavior fields are added.
                if (!controlConfigItemMap.get(key).getType().equals("6") && !controlConfigItemMap.get(key).getType().equals("10")) {
                    sub.put(key, valueMap.get(key));
                }
            }

            sub.put("behaviorId", allBehaviors.get(behaviorId).getBehaviorId());
            // Integer.valueOf throws NumberFormatException when the type string is not a whole
            // number.
            sub.put("behaviorType", Integer.valueOf(allBehaviors.get(behaviorId).getType()));
            // resType and resTypeName for each plan are read from its BehaviorConfig.
            sub.put("resType", allBehaviors.get(behaviorId).getResType());
            sub.put("resTypeName", allBehaviors.get(behaviorId).getResTypeName());
            sub.put("behaviorName", allBehaviors.get(behaviorId).getBehaviorName());
            sub.put("behaviorId", allBehaviors.get(behaviorId).getBehaviorId());
            sub.put("stepSort", allBehaviors.get(behaviorId).getStepSort());

            // The resource ids of this behavior are joined by CommonUtils.listToString with "," as
            // separator.
            sub.put("resourceIds", CommonUtils.listToString(behaviorResource.get(behaviorId), ","));

            subList.add(sub);
        }


        UserData userData = BaseUtils.getUserData(this);
        // userId and creater both carry the logged-in user's id.
        cmd.put("userId", userData.getUserId());
        cmd.put("companyId", userData.getCompanyId());
        cmd.put("createUserName", userData.getName());
        cmd.put("creater", userData.getUserId());
        // taskType 0 marks a normal task, while CreateDispatchTaskActivity sends the same
        // structure with 1.
        cmd.put("taskType", 0);
        cmd.put("plans", subList);


        apiService.execute(
                new NetCommand(REQUESTCODE_SUBMITDATA, controlConfig.getCmd(), GsonUtil.toJson(cmd)));
    }
}
