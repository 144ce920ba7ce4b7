/*
 * Hosts child activities inside one tab as a stack of their decor views, showing only the top one.
 * Each resume closes every hosted child, then starts the activity named by the "className" extra
 * with this group's extras, a tab marker and the static group reference, and pushes its view.
 * replaceContentView pushes a view and back pops one; each push, and each view shown again after a
 * pop, posts a TabQueryEntity naming the visible activity. Every removed view posts a
 * CloseActivityEntity for its activity class. The group registers with EventBus in onCreate,
 * unregisters in finish or onDestroy, and finishes itself on a TABACTIVITY close event.
 */
package com.valnetec.android.sco.utils;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.valnetec.android.sco.attendance.AttendanceApproveMainActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.entity.CloseActivityEntity;
import com.valnetec.android.sco.entity.TabQueryEntity;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The static group points to the most recently created instance until it is destroyed. That instance is what gets
 * passed to child activities.
 */
public class MyTabActivityGroup extends ActivityGroup implements Serializable{
    public static MyTabActivityGroup group;
    /**
     * Stack of hosted views; the last element is the one on screen. Each view's context gives the
     * activity class named in close and tab-query events.
     */
    public List<View> viewHistory = new ArrayList<View>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        group = this;
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Clearing first means each resume starts from an empty stack; otherwise views from an
            // earlier resume would stay below the new one and back would return to them.
            coloseAll();
            String className = getIntent().getStringExtra("className");
            Intent intent = new Intent(this,Class.forName(className));
            Bundle bundle = getIntent().getExtras();
            bundle.putString(RequestConstant.FROM_TYPE_INTENT_KEY,"tab");
            // The child gets every extra of this group's intent plus the "tab" origin marker and a
            // reference to this group.
            bundle.putSerializable(RequestConstant.GROUP_ENTITY_INTENT_KEY,group);
            intent.putExtras(bundle);
            // The class name is also used as the local activity id.
            View v = getLocalActivityManager().startActivity(className, intent).getDecorView();
            replaceContentView(v);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
                
        
    }


    public void replaceContentView(View v) {
        // Pushing before showing makes this view the top that back() removes next.
        viewHistory.add(v);
        Context context = v.getContext();
        if(context instanceof Activity){
            postTabQuery((Activity)context);
        }

        setContentView(v);
    }

    /**
     * Example with three views: a close event is posted for the third view's activity, and the
     * third view is removed. The second view is then announced and shown. With one view left, the
     * last pop finishes the group.
     */
    public void back() {
        if (!viewHistory.isEmpty()) {
            CloseActivityEntity closeActivityEntity = new CloseActivityEntity(CloseActivityEntity.OTHERACTIVITY);
            closeActivityEntity.setActivityName(viewHistory.get(viewHistory.size()-1).getContext().getClass().getName());
            EventBus.getDefault().post(closeActivityEntity);
            viewHistory.remove(viewHistory.get(viewHistory.size() - 1));
            if (viewHistory.isEmpty()) {
                finish();
            } else {
                Context context = viewHistory.get(viewHistory.size() - 1).getContext();
                if (context instanceof Activity) {
                    postTabQuery((Activity) context);
                }
                setContentView(viewHistory.get(viewHistory.size() - 1));
            }

        } else {
            finish();
        }
    }

    /**
     * Walks from the top down so that index i stays valid after each remove(i). An empty history
     * posts nothing.
     */
    public void coloseAll(){
        int size = viewHistory.size();
        for (int i=size-1;i>=0;i--) {
            Log.i(MyTabActivityGroup.class.getName(),"coloseAll:size="+size+" i="+i);
            CloseActivityEntity closeActivityEntity = new CloseActivityEntity(CloseActivityEntity.OTHERACTIVITY);
            closeActivityEntity.setActivityName(viewHistory.get(i).getContext().getClass().getName());
            EventBus.getDefault().post(closeActivityEntity);
            viewHistory.remove(i);
        }
    }
    
    /**
     * Tags the visible activity with the tab index extra from this group's intent. The entity is
     * built with AttendanceApproveMainActivity's class name.
     */
    private void postTabQuery(Activity activity) {
        Log.i("MyTabActivityGroup",activity.getClass().getName());
        TabQueryEntity tabQueryEntity = new TabQueryEntity(AttendanceApproveMainActivity.class.getName());
        tabQueryEntity.setShowActivityName(activity.getClass().getName());
        tabQueryEntity.setTabFlag(getIntent().getStringExtra(RequestConstant.TAB_INDEX_INTENT_KEY));
        EventBus.getDefault().post(tabQueryEntity);
    }


    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Only on API levels up to DONUT is a first, non-repeated back key routed to onBackPressed
        // here. Later levels call onBackPressed themselves.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT || keyCode != KeyEvent.KEYCODE_BACK ||
                event.getRepeatCount() != 0) {
            return super.onKeyDown(keyCode, event);
        }
        onBackPressed();
        result = true;
        return result;
    }

    @Override
    public void finish() {
        // Hosted children get their close events before the group ends. Unregistering here stops
        // event delivery even before onDestroy runs.
        coloseAll();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        // The field is cleared only while it still points at this instance, so a newer instance's
        // reference survives an older one's destruction.
        if(group == this){
            group = null;
        }
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread for each posted CloseActivityEntity. The
     * OTHERACTIVITY events this class posts itself reach it too and are ignored.
     */
    public void onEventMainThread(CloseActivityEntity ce){
        if(ce.getActivityType()==CloseActivityEntity.TABACTIVITY){
            finish();
        }
    }
}
