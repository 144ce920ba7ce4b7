/*
 * Gives turn-by-turn prompts along a stored route as location fixes arrive. onStartCommand loads
 * the LineEntity and parses its coordinates into allLatLngList. Each AMapLocation event then
 * matches the fix to route points within 20 m, picks a prompt (off-route warning, continue, turn
 * left or right with a distance, or arrival), and shows it as a toast in offline mode or speaks it
 * through TTSController. The service keeps state between fixes: the previous matched point, two
 * off-route timestamps that throttle warnings, and the route order, which is reversed when travel
 * runs backwards. Reaching the route's final point schedules stopSelf.
 */
package com.valnetec.android.sco.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.dao.LineEntityDao;
import com.valnetec.android.sco.entity.LineEntity;
import com.valnetec.android.sco.map.TTSController;
import com.valnetec.android.sco.utils.CommonUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.MapUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 按选定线路进行语音或提示导航的服务
 */
public class NaviServices extends Service {

    private String TAG = NaviServices.class.getName();

    private LineEntity lineEntity;

    /**
     * Route points matched to the latest fix, in route order and rebuilt on every fix.
     */
    private List<LatLng> nowLatLngList = new ArrayList<>();
    /**
     * The whole route in travel order. It may be reversed once the direction of travel is
     * detected.
     */
    private List<LatLng> allLatLngList = new ArrayList<>();
    /**
     * firstLeaveLineDate marks when the traveller left the route, and secondLeaveLineDate marks
     * the last off-route warning. Both are cleared once a fix matches the route again.
     */
    private Date firstLeaveLineDate;
    private Date secondLeaveLineDate;
    /**
     * Last matched point of the previous fix, used to detect progress and reversed travel.
     */
    private LatLng lastPoint;
    private TTSController mTtsManager;

    private Handler mHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        EventBus.getDefault().register(this);
        Log.i(TAG, "====11====服务启动：onStart()=>Intent");

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        mTtsManager.destroy();
        Log.i(TAG, "服务:onDestroy()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Created here on the main thread, and used to post toasts and the delayed stop.
        mHandler = new Handler();
        if (intent != null) {
            lineEntity = (LineEntity) intent.getSerializableExtra(RequestConstant.RESOURCE_INTENT_KEY);
        }
        LineEntityDao lineEntityDao = new LineEntityDao(this);
        // Without a route in the intent, a fixed route id is used.
        if (lineEntity == null) {
            lineEntity = new LineEntity();
            lineEntity.set_id("574beac95c6f904fff014a06");
        }
        // The full route is reloaded from storage by primary key. A null result means the route is
        // unknown, and the service stops.
        lineEntity = lineEntityDao.loadByPrimaryKey(lineEntity);

        // TTS is obtained before the null check, so onDestroy can call destroy even when the
        // service stops at once.
        mTtsManager = TTSController.getInstance(this);
        mTtsManager.startSpeaking();
        if (lineEntity == null) {
            stopSelf();
        } else {
            initAllLatLng();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void initAllLatLng() {

        for (String coordStr : lineEntity.getCoords()) {
            // Each coordinate string is "longitude,latitude": "120.1,30.2" becomes LatLng(30.2,
            // 120.1).
            String[] coord = coordStr.split(",");
            LatLng latLng = new LatLng(Double.valueOf(coord[1]), Double.valueOf(coord[0]));
            allLatLngList.add(latLng);
        }
    }

    public void onEventMainThread(AMapLocation mLocation) {
        if (!nowLatLngList.isEmpty()) {
            // Read before initNowLatlng clears the list, so this holds the previous fix's match.
            lastPoint = nowLatLngList.get(nowLatLngList.size() - 1);
        }
        LatLng nowLatlng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
        initNowLatlng(nowLatlng);
        LatLng nowLastPoint = null;
        if (!nowLatLngList.isEmpty()) {
            // Because matches are collected in route order, the last one is the point furthest
            // along the route.
            nowLastPoint = nowLatLngList.get(nowLatLngList.size() - 1);
        }

        final String showStr = getShowString(nowLatlng, nowLastPoint);

        if (StringUtils.isNotBlank(showStr)) {
            if (ScoGlobal.isOFFLINEMode) {
                mHandler.post(new ToastRunnable(showStr));
            } else {
                mTtsManager.playText(showStr);
            }


        }
        // Arrival at the list's last point ends navigation. The delay of one second per character
        // gives the prompt time to play: a 7-character message waits 7000 ms, and a blank one
        // waits 0 ms.
        if (nowLastPoint != null && allLatLngList.indexOf(nowLastPoint) == allLatLngList.size() - 1) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopSelf();
                }
            }, showStr.length() * 1000);
        }

    }

    @NonNull
    private String getShowString(LatLng nowLatlng, LatLng nowLastPoint) {
        String showStr = "";
        // When off route, the first warning comes once more than 10 s have passed since leaving,
        // then again every time more than 120 s have passed since the last warning. Leaving at 0
        // s, a fix at 11 s warns, and the next warning comes at the first fix after 131 s.
        Date nowDate = new Date();
        if (nowLatLngList.isEmpty()) {
            if (firstLeaveLineDate == null) {
                firstLeaveLineDate = new Date();
            }
            if (nowDate.getTime() - firstLeaveLineDate.getTime() > 10000
                    && secondLeaveLineDate == null) {
                showStr = "您已偏离选定的路线，请按路线行驶";
                secondLeaveLineDate = nowDate;
                return showStr;
            } else if (secondLeaveLineDate != null
                    && nowDate.getTime() - secondLeaveLineDate.getTime() > 120000) {
                showStr = "您已偏离选定的路线，请按路线行驶";
                secondLeaveLineDate = nowDate;
                return showStr;
            }
            return showStr;
        }
        // Back on the route, so the off-route timing starts afresh next time.
        firstLeaveLineDate = null;
        secondLeaveLineDate = null;

        // Both points are the very objects stored in allLatLngList, so a reference difference
        // means a new route point has been reached.
        if (nowLastPoint != lastPoint) {

            // If the previous point lies later in the list than the current one, travel runs
            // against the list order. Reversing the list makes the indices below follow the travel
            // direction.
            if (allLatLngList.indexOf(lastPoint) > allLatLngList.indexOf(nowLastPoint)) {//去反向走了
                updateAllLatLngListIndex();
            }
            showStr = "请继续向前行驶";
            int index = allLatLngList.indexOf(nowLastPoint);
            // The last point gives the arrival prompt. The second-to-last keeps "continue", since
            // no point lies two ahead.
            if (allLatLngList.size() == index + 1) {
                showStr = "您已到达结束点";
            } else if (allLatLngList.size() == index + 2) {

            } else {
                // Direction values from CommonUtils.gps2d: angle1 runs from the current point to
                // the next, angle3 from the current point to the one after, and angle2 from the
                // next point to the one after.
                double angle1 = CommonUtils.gps2d(nowLastPoint, allLatLngList.get(index + 1));
                double angle3 = CommonUtils.gps2d(nowLastPoint, allLatLngList.get(index + 2));
                double angle2 = CommonUtils.gps2d(allLatLngList.get(index + 1), allLatLngList.get(index + 2));
                // No turn is announced when the next leg keeps within 30 of the current heading,
                // for example angle1=90 and angle2=100.
                if (Math.abs(angle1 - angle2) < 30
                        || (Math.abs(angle1 - angle2) > 30 && Math.abs(angle1 - angle3) < 30)) {

                } else if ((Math.abs(angle1 - angle2) > 0 && Math.abs(angle1 - angle3) > 0 && Math.abs(angle2 - angle3) > 0)
                        || (Math.abs(angle1 - angle2) < 0 && Math.abs(angle1 - angle3) < 0 && Math.abs(angle2 - angle3) < 0)) {
                    // Example: angle1=90, angle2=150 and angle3=120 fail the test above.
                    // angle1-angle3 is -30, so the prompt is a right turn. The distance is from
                    // the fix to the matched point, rounded to metres.
                    showStr = "前方" + Math.round(AMapUtils.calculateLineDistance(nowLatlng, nowLastPoint))
                            + "米后向";
                    if (angle1 - angle3 > 0) {//未来向量在初始向量顺时针夹角。
                        showStr += "左行驶";
                    } else {
                        showStr += "右行驶";
                    }
                } else if (Math.abs(angle1 - angle2) > 30 && Math.abs(angle1 - angle3) > 30
                        && Math.abs(angle2 - angle3) < 30) {
                    showStr = "前方" + Math.round(AMapUtils.calculateLineDistance(nowLatlng, nowLastPoint))
                            + "米后向";
                    if (angle1 - angle3 > 0) {//未来向量在初始向量顺时针夹角。
                        showStr += "左行驶";
                    } else {
                        showStr += "右行驶";
                    }
                }
            }
        }
        return showStr;
    }

    private void updateAllLatLngListIndex() {
        // The list is reversed in place, so later index lookups and the final-point check all use
        // the new order.
        Collections.reverse(allLatLngList);
    }

    private void initNowLatlng(LatLng nowLatlng) {

        nowLatLngList.clear();
        for (LatLng latLng : allLatLngList) {
            double distance = AMapUtils.calculateLineDistance(nowLatlng, latLng);
            // Every route point within 20 m of the fix is kept, in route order.
            if (distance < 20) {
                nowLatLngList.add(latLng);
            }
        }
        if (nowLatLngList.isEmpty()) {
            // Fallback when no point is near: for each segment checked (i < size-2), the segment's
            // end point is added if the fix lies within 20 m of the segment.
            for (int i = 0; i < allLatLngList.size() - 2; i++) {
                if (MapUtils.pointLine(allLatLngList.get(i), allLatLngList.get(i + 1), nowLatlng) < 20) {// 20米
                    nowLatLngList.add(allLatLngList.get(i + 1));
                }
            }
        }
        if (nowLatLngList.isEmpty()) {
            Log.i(TAG, "currentLatLng:不在轨迹线路范围内");
        }
        if (!nowLatLngList.isEmpty()) {
            Log.i(TAG, "currentLatLng:" + GsonUtil.toJson(nowLatLngList.get(nowLatLngList.size() - 1)));
        }
    }


    /**
     * Posted through mHandler so that the toast is shown on the main thread with the application
     * context.
     */
    private class ToastRunnable implements Runnable {
        String mText;

        public ToastRunnable(String text) {
            mText = text;
        }

        public void run(){
            Toast.makeText(getApplicationContext(), mText, Toast.LENGTH_SHORT).show();
        }
    }
}
