/*
 * Menu screen that starts the location service and opens one of the three task-creation forms.
 * initView attaches this activity as click listener to three buttons. onClick maps the clicked
 * button id to CreateNormalTaskActivity, CreateDispatchTaskActivity or CreateAutoPlanRoleActivity
 * and starts it.
 */
package com.valnetec.android.sco.managertask;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.common.BaseSubTabActivity;
import com.valnetec.android.sco.service.GDLocationService;

public class CreateTaskSelectTypeActivity extends BaseSubTabActivity implements View.OnClickListener {
    private static final String TAG = CreateTaskSelectTypeActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_task_select_type);
        // GDLocationService is started each time this activity is created.
        startService(new Intent(CreateTaskSelectTypeActivity.this, GDLocationService.class));
        initView();
    }

    private void initView() {
        findView(R.id.btn_normal_task).setOnClickListener(this);
        findView(R.id.btn_dispatch_task).setOnClickListener(this);
        findView(R.id.btn_auto_plan_role).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener is attached only to the three buttons in initView, so one case always sets
        // c before the Intent is built.
        Class c = null;
        switch (v.getId()) {
            case R.id.btn_normal_task:
                c = CreateNormalTaskActivity.class;
                break;
            case R.id.btn_dispatch_task:
                c = CreateDispatchTaskActivity.class;
                break;
            case R.id.btn_auto_plan_role:
                c = CreateAutoPlanRoleActivity.class;
                break;
        }
        Intent intent = new Intent(context, c);
        startActivity(intent);
    }
}
