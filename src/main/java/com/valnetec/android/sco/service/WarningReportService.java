/*
 * Checks the latest position against the user's electronic fence each time the service is started,
 * and reports leaving it. The first start requests the fence; the reply arrives as a NetResult
 * event on EventBus and is matched by request code. Location fixes arrive as AMapLocation events,
 * and only the latest good one is kept. isOutside makes a report fire once per exit. A failed
 * report is queued in WaitSubmitDataDao, which SubmitLocalDataService resends.
 */
package com.valnetec.android.sco.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.dao.WaitSubmitDataDao;
import com.valnetec.android.sco.entity.FenceEntity;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.utils.DateUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 预警上报：取本人的电子围栏，闹钟每次启动时用最近的定位检查，离开围栏时上报一次异常（abnormalReport），
 * 回到围栏内后再次离开时再上报。上报失败时保存待重新提交
 */
public class WarningReportService extends Service {
    private static final String TAG = WarningReportService.class.getName();
    /**
     * The request codes tell this service's two replies apart from other NetResult events on the
     * shared bus.
     */
    private static final int REQUESTCODE_GETFENCE = 80117;
    private static final int REQUESTCODE_WARNINGREPORT = 80118;

    private ApiService apiService = new ApiService();
    private FenceEntity fenceEntity;
    private AMapLocation lastLocation;
    /**
     * True while the last checked position was outside; only a position inside the fence resets
     * it.
     */
    private boolean isOutside = false;
    private NetCommand warningCommand;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service stays registered for its whole life, so fixes and replies arrive between
        // starts.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ScoGlobal.userData == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // The fence is fetched only while fenceEntity is null; if the request fails it stays null,
        // and the next start asks again.
        if (fenceEntity == null) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("userId", ScoGlobal.userData.getUserId());
            apiService.execute(new NetCommand(REQUESTCODE_GETFENCE, "getFenceByUserId", jsonObject.toString()));
        } else {
            checkFence();
        }
        // START_STICKY asks for a restart if the service is killed; the fields are then empty, and
        // the fence is fetched again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(AMapLocation location) {
        // Fixes with an error, or with a zero or negative coordinate, are ignored, so lastLocation
        // is always a successful fix.
        if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS && location.getLatitude() > 0 && location.getLongitude() > 0) {
            lastLocation = location;
        }
    }

    public void onEventMainThread(NetResult result) {
        if (result.requestCode == REQUESTCODE_GETFENCE) {
            if (result.resultCode != -1) {
                JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data, JsonResponse.class);
                // A fence is accepted only when errno is "0" and data is an object.
                if ("0".equals(jsonResponse.getErrno()) && jsonResponse.getData() != null
                        && jsonResponse.getData().isJsonObject()) {
                    fenceEntity = GsonUtil.fromJson(jsonResponse.getData(), FenceEntity.class);
                    checkFence();
                }
            }
        } else if (result.requestCode == REQUESTCODE_WARNINGREPORT) {
            boolean success = false;
            if (result.resultCode != -1) {
                JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data, JsonResponse.class);
                success = jsonResponse != null && "0".equals(jsonResponse.getErrno());
            }
            // A transport error (resultCode -1) or an errno other than "0" queues the same command
            // to be resent later.
            if (!success && warningCommand != null) {
                new WaitSubmitDataDao(this).insertWaitSubmitData(warningCommand);
            }
        }
    }

    private void checkFence() {
        if (fenceEntity == null || lastLocation == null || ScoGlobal.userData == null) {
            return;
        }
        Boolean inside = isInFence(lastLocation.getLongitude(), lastLocation.getLatitude());
        // When the fence data is incomplete the result is null, and the outside state is left
        // unchanged.
        if (inside == null) {
            return;
        }
        // Example: starting inside, the first outside check reports and sets isOutside, and later
        // outside checks stay quiet. One inside check clears it, so the next exit reports again.
        if (!inside && !isOutside) {
            report();
        }
        isOutside = !inside;
    }

    /**
     * 圆形围栏（有半径）按到中心的距离判断，否则按多边形判断；围栏数据不完整时返回 null
     */
    private Boolean isInFence(double lon, double lat) {
        if (StringUtils.isNotBlank(fenceEntity.getRadius())) {
            if (StringUtils.isBlank(fenceEntity.getCenter())) {
                return null;
            }
            String[] center = fenceEntity.getCenter().split(",");
            // The center is stored as "longitude,latitude", so the LatLng takes index 1 first.
            // Example: a radius of "500" with a distance of 620 metres counts as outside.
            float distance = AMapUtils.calculateLineDistance(
                    new LatLng(Double.parseDouble(center[1]), Double.parseDouble(center[0])), new LatLng(lat, lon));
            return distance <= Double.parseDouble(fenceEntity.getRadius());
        }
        List<String> coords = fenceEntity.getCoords();
        if (coords == null || coords.size() < 3) {
            return null;
        }
        // 射线法：向东的射线与各边相交次数为奇数时在多边形内
        boolean inside = false;
        // j trails i by one, starting at the last vertex, so every edge, including the closing
        // one, is tested once. Vertices are "longitude,latitude". Example: for the square
        // (0,0),(10,0),(10,10),(0,10) and the point (5,5), only the edge (10,0)-(10,10) crosses
        // latitude 5 east of the point, giving one crossing, so the point is inside.
        for (int i = 0, j = coords.size() - 1; i < coords.size(); j = i++) {
            String[] pi = coords.get(i).split(",");
            String[] pj = coords.get(j).split(",");
            double xi = Double.parseDouble(pi[0]), yi = Double.parseDouble(pi[1]);
            double xj = Double.parseDouble(pj[0]), yj = Double.parseDouble(pj[1]);
            // The straddle test also keeps yj - yi from being zero in the division.
            if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    private void report() {
        String coords = lastLocation.getLongitude() + "," + lastLocation.getLatitude();
        Log.i(TAG, "超出电子围栏:" + coords);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", ScoGlobal.userData.getUserId());
        jsonObject.addProperty("companyId", ScoGlobal.userData.getCompanyId());
        jsonObject.addProperty("userName", ScoGlobal.userData.getName());
        jsonObject.addProperty("time", DateUtils.getDateStr(new Date(), DateUtils.FORMAT_YEAR_MONTH_DAY_HOUR_MIN_SEC));
        jsonObject.addProperty("abnormalCause", "超出电子围栏");
        jsonObject.addProperty("message", "当前位置" + coords + "超出电子围栏");
        // The command is kept in a field so a failed reply can queue exactly this command; a later
        // report replaces it.
        warningCommand = new NetCommand(REQUESTCODE_WARNINGREPORT, "abnormalReport", jsonObject.toString());
        apiService.execute(warningCommand);
    }
}
