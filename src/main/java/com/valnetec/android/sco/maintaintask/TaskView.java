/*
 * Task details screen. It sets the title, shows the header's setting button relabeled as the
 * maintenance log, and opens ActionProcedureActivity when the action procedure view is tapped.
 * Tapping the task resource view and onClickSetting do nothing.
 */
package com.valnetec.android.sco.maintaintask;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.common.BaseActivity;

public class TaskView extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_view);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.task_details));
        // The shared header button with id setting is made visible and given the maintenance log
        // label.
        Button maintainLog = (Button) findViewById(R.id.setting);
        maintainLog.setVisibility(View.VISIBLE);
        maintainLog.setText(getResources().getString(R.string.maintain_log));
        findViewById(R.id.action_procedure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TaskView.this, ActionProcedureActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.task_resource).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void onClickReturn(View view) {
        // Runs the back handling, then finishes this screen as well.
        onBackPressed();
        finish();
    }

    public void onClickSetting(View view) {

    }
}
