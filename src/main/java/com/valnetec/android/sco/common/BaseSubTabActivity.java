/*
 * Base activity that can run either on its own or embedded in a MyTabActivityGroup. It is embedded
 * when its launch extras carry "tab" under FROM_TYPE_INTENT_KEY, and the group object itself
 * travels in those same extras. While embedded, finishing and back presses call group.back().
 * Starting an activity loads it through the group's LocalActivityManager and swaps in its view.
 * The class also drops its own EventBus registration when a matching close event arrives.
 */
package com.valnetec.android.sco.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.valnetec.android.sco.entity.CloseActivityEntity;
import com.valnetec.android.sco.utils.MyTabActivityGroup;

import de.greenrobot.event.EventBus;

public class BaseSubTabActivity extends BaseActivity {
    protected Bundle bundle;
    protected boolean isTabView = false;
    protected Context context;
    private static final String TAG = BaseSubTabActivity.class.getName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getIntent().getExtras();
        // Only this "tab" marker makes the activity embedded; in that case context is the hosting
        // parent activity rather than this one.
        if(bundle != null && "tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))){
            isTabView = true;
            context = getParent();
        }else{
         context = this;
        }

    }

    @Override
    public void finish() {
        if (isTabView) {
            // Relies on the same extras that set isTabView also holding the group under
            // GROUP_ENTITY_INTENT_KEY.
            MyTabActivityGroup group = (MyTabActivityGroup) bundle
                    .getSerializable(RequestConstant.GROUP_ENTITY_INTENT_KEY);
            group.back();
        } else
            super.finish();
    }
    @Override
    public void startActivity(Intent intent) {
        // Intents without an explicit component, such as implicit actions, always take the normal
        // path even when embedded.
        if (isTabView && intent.getComponent() != null) {
            // Copying this activity's extras passes the "tab" marker and the group on, so the
            // started activity is embedded too.
            intent.putExtras(bundle);
            String actionName = intent.getComponent().getClassName();
            Log.i(TAG,"startActivity:" + actionName);
            MyTabActivityGroup group = (MyTabActivityGroup) bundle
                    .getSerializable(RequestConstant.GROUP_ENTITY_INTENT_KEY);
            // Destroying any activity already kept under this class name first makes the start
            // below build a fresh instance with the new intent.
            group.getLocalActivityManager().destroyActivity(actionName, true);
            Window w = group.getLocalActivityManager().startActivity(actionName,
                    intent);
            View view = w.getDecorView();
            group.replaceContentView(view);
        } else
            super.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Reads the extras directly instead of isTabView; both give the same answer after
        // onCreate.
        if(bundle != null && "tab".equals(bundle.getString(RequestConstant.FROM_TYPE_INTENT_KEY))){
            MyTabActivityGroup group = (MyTabActivityGroup) bundle
                    .getSerializable(RequestConstant.GROUP_ENTITY_INTENT_KEY);
            group.back();
        } else{
            super.onBackPressed();
        }
    }

    // 收到关闭本类的事件时，取消本类在EventBus的注册
    public void onEventMainThread(CloseActivityEntity closeActivityEntity) {
        // Only OTHERACTIVITY events naming this exact runtime class unregister it, so each
        // subclass matches by its own name.
        if (closeActivityEntity.getActivityType() == CloseActivityEntity.OTHERACTIVITY) {
            if (closeActivityEntity.getActivityName().equals(getClass().getName())) {
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
            }
        }
    }

}
