/*
 * Form screen that builds a single automatic-plan rule from the inherited form state and sends it
 * to the server. onCreate sets the layout, onResume builds the form, and the "submit" button runs
 * validateNotNull before submitData. submitData reads the inherited valueMap, controlConfigItemMap
 * and controlConfig. afterSubmitSuccess, the base-class success callback, posts refresh and tab
 * events and then closes the screen.
 */
package com.valnetec.android.sco.managertask;

import android.os.Bundle;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.common.BaseCommonSignAutoActivity;
import com.valnetec.android.sco.entity.BehaviorConfig;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.RefreshEntity;
import com.valnetec.android.sco.entity.TabSelectEntity;
import com.valnetec.android.sco.entity.UserData;
import com.valnetec.android.sco.utils.BaseUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateAutoPlanRoleActivity extends BaseCommonSignAutoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_normal_task);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initView runs on every resume rather than once in onCreate, so it is called again each
        // time the activity returns to the foreground.
        initView();
    }

    @Override
    public void buttonClick(String tag) {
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
        // Posts a refresh event that names this class as source and AutoTaskRoleListActivity as
        // target. It then posts a tab event naming TaskListActivity and the "自动任务" tab before the
        // screen closes.
        EventBus.getDefault().post(new RefreshEntity(getClass().getName(), AutoTaskRoleListActivity.class.getName()));
        TabSelectEntity tabSelectEntity = new TabSelectEntity();
        tabSelectEntity.setToActivity(TaskListActivity.class.getName());
        tabSelectEntity.setSelectTabName("自动任务");
        EventBus.getDefault().post(tabSelectEntity);
        finish();
    }

    private void submitData() {
        processDialog = Loading.CreateLoadingDialog(context, getString(R.string.isSubmit));
        processDialog.show();


        Map<String, Object> cmd = new HashMap<>();
        for (String key : valueMap.keySet()) {
            // Copies each form value except those whose control config type is "6". Every key in
            // valueMap is looked up in controlConfigItemMap, so both maps must hold the same keys.
            if (!controlConfigItemMap.get(key).getType().equals("6")) {
                cmd.put(key, valueMap.get(key));
            }
        }


        UserData userData = BaseUtils.getUserData(CreateAutoPlanRoleActivity.this);

        cmd.put("userId", userData.getUserId());
        cmd.put("companyId", userData.getCompanyId());
        cmd.put("createUserName", userData.getName());
        cmd.put("creater", userData.getUserId());
        // Only the first selected behavior supplies behaviorName and behaviorType, and an empty
        // list makes get(0) throw.
        List<BehaviorConfig> behaviorConfigList = (List<BehaviorConfig>) valueMap.get("behaviorId");
        cmd.put("behaviorName", behaviorConfigList.get(0).getBehaviorName());
        cmd.put("behaviorType", behaviorConfigList.get(0).getType());


        apiService.execute(
                new NetCommand(REQUESTCODE_SUBMITDATA, controlConfig.getCmd(), GsonUtil.toJson(cmd)));
    }
}
