/*
 * onCreate reads the start, end, route type and emulator flag from the launch extras, enables
 * speech and asks the navigation singleton for a walking or driving route. Route planning answers
 * through callbacks: onCalculateRouteSuccess starts guidance in emulator or GPS mode, while
 * failure, arrival, cancel or the view's back button finish the activity. Spoken prompts go
 * through TTSController only while ScoGlobal.isVoice is true. Each lifecycle call is forwarded to
 * the map view, and onDestroy stops guidance and removes this listener before destroying the view.
 */
package com.valnetec.android.sco.map;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviLatLng;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.RequestConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航界面：按 extras 的起点、终点和方式（"walk" 步行，其余驾车）规划路线后开始导航，
 * "isemulator" 为 true 时模拟导航；导航提示语音播报
 */
public class NaviActivity extends Activity implements AMapNaviListener, AMapNaviViewListener {
    private static final String TAG = NaviActivity.class.getName();

    private AMapNaviView naviView;
    private AMapNavi aMapNavi;
    /**
     * Stored in onCreate because it is needed later, when the route result arrives.
     */
    private boolean isEmulator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navi);
        naviView = (AMapNaviView) findViewById(R.id.navi_view);
        // AMapNaviView needs each activity lifecycle call forwarded, starting here with the saved
        // state.
        naviView.onCreate(savedInstanceState);
        naviView.setAMapNaviViewListener(this);

        Bundle bundle = getIntent().getExtras();
        NaviLatLng start = null;
        NaviLatLng end = null;
        String naviType = null;
        // Without extras, start and end stay null and naviType is null, so the driving branch
        // runs.
        if (bundle != null) {
            isEmulator = bundle.getBoolean("isemulator", false);
            start = bundle.getParcelable(RequestConstant.START_POINT_INTENT_KEY);
            end = bundle.getParcelable(RequestConstant.END_POINT_INTENT_KEY);
            naviType = bundle.getString(RequestConstant.NAVI_TYPE_INTENT_KEY);
        }
        // Re-enables the shared controller in case an earlier stopSpeaking turned speech off.
        TTSController.getInstance(this).startSpeaking();
        aMapNavi = AMapNavi.getInstance(this);
        // Registered before the route request so the route callbacks reach this activity.
        aMapNavi.addAMapNaviListener(this);
        if ("walk".equals(naviType)) {
            aMapNavi.calculateWalkRoute(start, end);
        } else {
            // The driving call takes lists; each holds one point, and the null argument passes no
            // waypoints.
            List<NaviLatLng> startList = new ArrayList<NaviLatLng>();
            List<NaviLatLng> endList = new ArrayList<NaviLatLng>();
            startList.add(start);
            endList.add(end);
            aMapNavi.calculateDriveRoute(startList, endList, null, AMapNavi.DrivingDefault);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        naviView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        naviView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        naviView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // AMapNavi is a singleton that outlives the activity, so guidance is stopped and this
        // listener removed to avoid callbacks on a destroyed screen.
        aMapNavi.stopNavi();
        aMapNavi.removeAMapNaviListener(this);
        naviView.onDestroy();
        super.onDestroy();
    }

    private void speak(String text) {
        // Two gates apply: this global flag here and TTSController's own speaking flag inside
        // playText.
        if (ScoGlobal.isVoice) {
            TTSController.getInstance(this).playText(text);
        }
    }

    @Override
    public void onCalculateRouteSuccess() {
        // Uses the flag read in onCreate: true runs simulated guidance, false follows real GPS.
        aMapNavi.startNavi(isEmulator ? AMapNavi.EmulatorNaviMode : AMapNavi.GPSNaviMode);
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
        Log.e(TAG, "路径规划失败:" + errorCode);
        Toast.makeText(this, "路径规划失败", Toast.LENGTH_SHORT).show();
        // Closes the screen because no route exists to navigate.
        finish();
    }

    @Override
    public void onGetNavigationText(int type, String text) {
        speak(text);
    }

    @Override
    public void onArriveDestination() {
        speak("已到达目的地，导航结束");
        Toast.makeText(this, "已到达目的地", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onNaviCancel() {
        finish();
    }

    @Override
    public boolean onNaviBackClick() {
        // Returning true marks the back click as handled after closing.
        finish();
        return true;
    }

    @Override
    public void onNaviSetting() {
    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onInitNaviFailure() {
    }

    @Override
    public void onStartNavi(int naviType) {
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
    }

    @Override
    public void onEndEmulatorNavi() {
    }
}
