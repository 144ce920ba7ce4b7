/*
 * Runs as a sticky background service that receives fixes from an AMap location client, filters or
 * adjusts them, and posts kept fixes on the EventBus. It keeps the latest kept fix in the static
 * mAMapLocation and appends fixes to the static aMapLocationList. onStartCommand takes a wake
 * lock. Only when isNew is true, it also starts a thread that registers the step and orientation
 * detectors that getFinalLocation reads. onLocationChanged follows one of two paths chosen by
 * isNew: the default path marks "lbs" fixes that jump further than a speed- and GPS-dependent
 * threshold, and the other path corrects fixes against a ten-entry history. Both paths restamp
 * cached or repeated fixes using a learned time offset.
 */
package com.valnetec.android.sco.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.LatLng;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.utils.CommonUtils;
import com.valnetec.android.sco.utils.DateUtils;
import com.valnetec.android.sco.utils.FileUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.MapHelper;
import com.valnetec.android.sco.utils.MapUtils;
import com.valnetec.android.sco.utils.OsUtil;
import com.valnetec.android.sco.utils.pedometer.OrientationDetector;
import com.valnetec.android.sco.utils.pedometer.StepDetector;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

//高德定位服务类
public class GDLocationService extends Service implements LocationSource,AMapLocationListener {
    private String TAG = GDLocationService.class.getSimpleName();
    private AMapLocationClient aMapLocationClient = null;
    /**
     * Last kept fix, shared statically: each new fix is measured against it, and onDestroy sets it
     * to null, so the first fix after a restart is treated as having no predecessor.
     */
    public static AMapLocation mAMapLocation =null;
    /**
     * Static health flag: set false with errorMessage on an SDK error code or a marked jump, and
     * true on a successful fix; errorMessage is left as is on success.
     */
    public static boolean status = true;
    public static String errorMessage = "";
    /**
     * This class adds every successful fix to this list, including fixes marked as jumps and fixes
     * that moved under a metre, and never removes any.
     */
    public static List<AMapLocation> aMapLocationList = new ArrayList<>(); //所有位置数据

    private long times = 2000;
    private float numbers = 5;
    /**
     * Offset in milliseconds between device time and fix time, learned from GPS fixes or estimated
     * from the previous fix; cached and repeated fixes are restamped to now minus this offset.
     */
    private long space = 0;
    private boolean isReport = false;
    LocationManager locationManager;
    /**
     * Location type of the previous callback; -1 until the first fix, so the type-change test for
     * cached fixes passes on the first such fix.
     */
    private int lastLocationType = -1;
    /**
     * True until the first GPS fix; after that the offset is refreshed only by GPS fixes and is no
     * longer estimated from cached fixes.
     */
    private boolean isSetSpace = true;
    /**
     * History of at most ten fixes used by getFinalLocation; addLastTenList drops the oldest entry
     * when it is full.
     */
    private List<AMapLocation> lastTenList = new ArrayList<>(); //位置集合
    /**
     * Selects the sensor-assisted path in onLocationChanged and the sensor thread in
     * onStartCommand; it is initialised false and this class never changes it.
     */
    private boolean isNew = false; //是否使用新的定位方法

    private StepDetector stepDetector;
    private SensorManager sensorManager;
    private OrientationDetector orientationDetector;

    public GDLocationService() {
    }


    @Override
    public void onCreate() {
        // The null guard keeps a repeated onCreate, or an earlier activate, from creating a second
        // client.
        if (aMapLocationClient == null) {
            aMapLocationClient = MapUtils.initAMapLocationClient(this, this);
            aMapLocationClient.setLocationListener(this);
            Log.i(TAG, "====11====服务启动：onCreate()=>Intent");
        }
        Log.i(TAG, "=========服务:onCreate()");
    }
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The wake lock comes from OsUtil. It is acquired when it is not held, or acquired again
        // when the system redelivers the start intent.
        PowerManager.WakeLock lock = OsUtil.getLock(this.getApplicationContext());
        if (!lock.isHeld() || (flags & START_FLAG_REDELIVERY) != 0) {
            lock.acquire();
        }
        // Sensors are registered off the main thread only for the new path; otherwise the
        // detectors stay null, which onDestroy checks before unregistering.
        if (isNew){
            myThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    startStepDetector();
                }
            });
            myThread.start();
        }
        // START_STICKY asks the system to recreate the service after it is killed, so fixes resume
        // without a new start call.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "服务:onDestroy()");
        mAMapLocation =null;
        // Teardown mirrors the start: client, wake lock, then sensor listeners and the sensor
        // thread.
        aMapLocationClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务。
        OsUtil.getLock(this.getApplicationContext()).release();

        //停止监听计步器
        if(stepDetector != null ){
            sensorManager.unregisterListener(stepDetector);
            sensorManager.unregisterListener(orientationDetector);
        }
        if(myThread != null){
            myThread.interrupt();
            myThread = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        Log.i("GDLocationService","old=="+mAMapLocation);
        if (!isNew){ //原来方法
            // Jump threshold in metres: 30 by default, 150 when speed exceeds 5, and 400 whenever
            // the GPS provider is off, which overrides the speed case.
            float spaceDistance = 30;
            if (aMapLocation.getSpeed() > 0  && aMapLocation.getSpeed() > 5) {
                spaceDistance = 150;
            }
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // GPS不可用
                spaceDistance = 400;
            }

            //计算位置实际时间GPS
            if (aMapLocation.getLocationType() == AMapLocation.LOCATION_TYPE_GPS) {
                // Example: a GPS fix stamped 9,200 arriving at device time 10,000 sets the offset
                // to 800. Clearing isSetSpace stops later estimation from cached fixes.
                space = new Date().getTime() - aMapLocation.getTime();
                isSetSpace = false;
            }

            if (isSetSpace) {
                if (mAMapLocation != null) {
                    if ((aMapLocation.getLocationType() == AMapLocation.LOCATION_TYPE_SAME_REQ || aMapLocation.getLocationType() == AMapLocation.LOCATION_TYPE_FIX_CACHE)
                            && lastLocationType != aMapLocation.getLocationType()) {
                        // When the fix switches to a cached or repeated type, take now 20,000 and
                        // a previous fix at 15,000: the offset becomes 3,000, so the restamp below
                        // gives 17,000, two seconds after the previous fix.
                        space = new Date().getTime() - 2000 - mAMapLocation.getTime();
                    }
                } else {
                    // With no previous fix yet, the offset is taken straight from this fix.
                    space = new Date().getTime() - aMapLocation.getTime();
                }
            }

            if (lastLocationType != aMapLocation.getLocationType()) {
                lastLocationType = aMapLocation.getLocationType();
            }


            if (aMapLocation.getLocationType() == AMapLocation.LOCATION_TYPE_SAME_REQ || aMapLocation.getLocationType() == AMapLocation.LOCATION_TYPE_FIX_CACHE) {
                // Cached and repeated fixes carry an earlier time, so they are restamped to device
                // time minus the learned offset.
                aMapLocation.setTime(new Date().getTime() - space);
            }

            // An SDK error only sets status and message; the fix is neither recorded, posted nor
            // kept.
            if (aMapLocation.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
                status = false;
                errorMessage = aMapLocation.getErrorInfo();
            } else {
                status = true;
                // The default of 10 lets the first fix pass the "distance >= 1" check and be posted.
                float distance = 10;
                if (mAMapLocation != null) {
                    LatLng oldLatlng = new LatLng(mAMapLocation.getLatitude(), mAMapLocation.getLongitude());
                    LatLng newLatlng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());

                    // Straight-line distance from the last kept fix. Only fixes from the "lbs"
                    // provider are judged against the threshold; GPS fixes pass whatever their
                    // jump.
                    distance = AMapUtils.calculateLineDistance(oldLatlng, newLatlng);
                    if (distance > spaceDistance && aMapLocation.getProvider().equals("lbs")) {
                        status = false;
                        errorMessage = "间距大于" + distance + "米";
                        // The road field is reused as a marker, "error" for a jump and "normal"
                        // otherwise; the first fix keeps whatever value the SDK set.
                        aMapLocation.setRoad("error");
                    } else {
                        aMapLocation.setRoad("normal");
                    }
                    // Marked fixes are still recorded here, and they are posted if they moved at
                    // least a metre.
                    initAMapLocationList(aMapLocation);
                }else {
                    initAMapLocationList(aMapLocation);
                }

                //真实地址转换为假地址 自然路
                if (!ScoGlobal.isNotTest) {
                    // In test mode the coordinates are overwritten after the distance check.
                    // Subscribers and mAMapLocation get the fixed point, so the next distance is
                    // measured from it.
                    aMapLocation.setLatitude(30.5763);
                    aMapLocation.setLongitude(104.343134);
                }

                // A fix that moved less than a metre returns here: it is not posted, logged or
                // kept, though it is already in aMapLocationList.
                if (distance >= 1) {
                    EventBus.getDefault().post(aMapLocation);
                } else if (distance < 1) {
                    return;
                }

                // The current address is updated only for fixes that were posted.
                MapHelper.currentAddress = aMapLocation.getAddress();
                if (ScoGlobal.isLogMode) { //写日志
                    FileUtils.writeData(DateUtils.getDateStr(new Date(), DateUtils.FORMAT_YEAR_MONTH_DAY_HOUR_MIN_SEC) + " " + distance + " " + aMapLocation.toString(), "heart");
                }

                //计算与原点的误点
                if (!(distance > spaceDistance && aMapLocation.getProvider().equals("lbs"))) {
                    // Only fixes not marked as jumps become the new reference, so one outlier does
                    // not move the baseline for the next comparison.
                    mAMapLocation = aMapLocation;
                }
            }
        } else { //新方法

            if(aMapLocation.getErrorCode() != AMapLocation.LOCATION_SUCCESS){
                status = false;
                errorMessage = aMapLocation.getErrorInfo();
            }else{
                // The return value is discarded, so this method goes on with the SDK object.
                // Coordinate edits made inside on that object carry through, but a swap for a
                // stored point does not.
                getFinalLocation(aMapLocation);
                if(aMapLocation.getLocationType()==AMapLocation.LOCATION_TYPE_GPS) {
                    space = new Date().getTime() - aMapLocation.getTime();
                    isSetSpace = false;
                }

                if(isSetSpace) {
                    if(mAMapLocation != null) {
                        if((aMapLocation.getLocationType()==AMapLocation.LOCATION_TYPE_SAME_REQ || aMapLocation.getLocationType()==AMapLocation.LOCATION_TYPE_FIX_CACHE) && lastLocationType != aMapLocation.getLocationType()) {
                            space = new Date().getTime() - 2000 - mAMapLocation.getTime();
                        }
                    } else {
                        space = new Date().getTime() - aMapLocation.getTime();
                    }
                }

                if(lastLocationType != aMapLocation.getLocationType()) {
                    lastLocationType = aMapLocation.getLocationType();
                }

                if(aMapLocation.getLocationType()==AMapLocation.LOCATION_TYPE_SAME_REQ || aMapLocation.getLocationType()==AMapLocation.LOCATION_TYPE_FIX_CACHE) {
                    aMapLocation.setTime(new Date().getTime() - space);
                }
                // This path has no jump threshold and no one-metre check: every successful fix is
                // recorded, posted and kept.
                status = true;
                initAMapLocationList(aMapLocation);

                //真实地址转换为假地址 自然路
                if (!ScoGlobal.isNotTest){
                    aMapLocation.setLatitude(30.5763);
                    aMapLocation.setLongitude(104.343134);
                }

                EventBus.getDefault().post(aMapLocation);

                MapHelper.currentAddress =aMapLocation.getAddress();
                if (ScoGlobal.isLogMode){ //写日志
                    FileUtils.writeData(DateUtils.getDateStr(new Date(),DateUtils.FORMAT_YEAR_MONTH_DAY_HOUR_MIN_SEC) +" "+ aMapLocation.toString(), "heart");
                }
                Log.v("GDLocationService", "onLocationChanged:" + GsonUtil.toJson(aMapLocation));
                mAMapLocation =aMapLocation;

            }


        }


    }

    private void initAMapLocationList(AMapLocation aMapLocation){
        aMapLocationList.add(aMapLocation);
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        Log.v(TAG, "=========activate=======");
        if (aMapLocationClient == null) {
            aMapLocationClient = MapUtils.initAMapLocationClient(this,this);
        }

    }

    @Override
    public void deactivate() {
        // Destroys and drops the client so that a later activate builds a fresh one.
        if (aMapLocationClient != null) {
            aMapLocationClient.onDestroy();
        }
        aMapLocationClient = null;
    }


    /**
     * Thread that registers the sensor listeners; onDestroy interrupts it and clears it.
     */
    private Thread myThread;

    /**
     * 获取最终点
     * @param aMapLocation
     * @return
     */
    private AMapLocation getFinalLocation(AMapLocation aMapLocation) {


        // Requires startStepDetector to have run, because stepDetector is read here. A GPS fix is
        // stored as is when it has speed or when getNowTimeSpace exceeds 3000.
        if(aMapLocation.getLocationType()==AMapLocation.LOCATION_TYPE_GPS && (aMapLocation.getSpeed()>0 || stepDetector.getPedometerEntity().getNowTimeSpace()>3000)) {
            addLastTenList(aMapLocation);
        } else if(aMapLocation.getLocationType()==AMapLocation.LOCATION_TYPE_GPS) {
            // A GPS fix with no speed and a recent step value is replaced by the newest stored
            // point when two or more are stored. It is not added, so the history does not grow.
            if (lastTenList.size() > 1) {
                AMapLocation lastLocation = lastTenList.get(lastTenList.size() - 1);
                if (aMapLocation.getLocationType() == AMapLocation.LOCATION_TYPE_GPS) {
                    aMapLocation = lastLocation;
                } else {
                    addLastTenList(aMapLocation);
                }
            }else{
                addLastTenList(aMapLocation);
            }

        } else {
            // Non-GPS fixes with fewer than two stored points are always added. With exactly one
            // point, a value under 3000 and no satellites, a fix more than 10 away is moved to
            // CommonUtils.GetJWDB of the last point, 5 and the current orientation.
            if(lastTenList.size() < 2){
                 if(lastTenList.size()==1 && stepDetector.getPedometerEntity().getNowTimeSpace()<3000 && getGpsSateliteNumber()<1){
                     // 不够两点 补一个点
                     LatLng last = new LatLng(lastTenList.get(lastTenList.size()-1).getLatitude(), lastTenList.get(lastTenList.size()-1).getLongitude());
                     LatLng nowlatLong = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                     if(AMapUtils.calculateLineDistance(nowlatLong, last)>10){
                         LatLng newLatlon = CommonUtils.GetJWDB(last,5, orientationDetector.getOrientation());
                         aMapLocation.setLatitude(newLatlon.latitude);
                         aMapLocation.setLongitude(newLatlon.longitude);
                     }

                 }
                addLastTenList(aMapLocation);
            } else {
                // With two or more points and getNowTimeSpace above 3000, the newest stored point
                // replaces the fix and is not added again.
                if(stepDetector.getPedometerEntity().getNowTimeSpace()>3000){
                    aMapLocation = lastTenList.get(lastTenList.size()-1);
                } else {
                    LatLng last = new LatLng(lastTenList.get(lastTenList.size()-1).getLatitude(), lastTenList.get(lastTenList.size()-1).getLongitude());
                    LatLng lastone = new LatLng(lastTenList.get(lastTenList.size() - 2).getLatitude(), lastTenList.get(lastTenList.size() - 2).getLongitude());
                    LatLng nowlatLong = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    // Example: if the last two stored points are 4 apart, a fix 6 or more from the
                    // newest point becomes the newest point plus the last step's latitude and
                    // longitude deltas.
                    float lastDistance = AMapUtils.calculateLineDistance(last, lastone);
                    float nowDistance = AMapUtils.calculateLineDistance(nowlatLong, last);
                    // 跳动过大时按前两点的方向和步长推算当前点
                    if (lastDistance * 1.5 <= nowDistance) {
                        aMapLocation.setLatitude(last.latitude + (last.latitude - lastone.latitude));
                        aMapLocation.setLongitude(last.longitude + (last.longitude - lastone.longitude));
                    }
                    addLastTenList(aMapLocation);
                }
            }
        }

        return aMapLocation;
    }

    private void addLastTenList(AMapLocation aMapLocation) {
        // Keeps the list at ten entries by dropping index 0 before the eleventh is added.
        if(lastTenList.size()==10){
            lastTenList.remove(0);
        }
        lastTenList.add(aMapLocation);
    }

    private void startStepDetector(){
        // The accelerometer feeds both detectors, and orientationDetector also gets magnetic-field
        // events, all at the fastest rate.
        stepDetector = new StepDetector(this);
        orientationDetector = new OrientationDetector();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        //监听计步器
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(stepDetector, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        //监听方向
        Sensor aSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorManager.registerListener(orientationDetector, aSensor, SensorManager.SENSOR_DELAY_FASTEST);
        sensorManager.registerListener(orientationDetector, mSensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    private int getGpsSateliteNumber(){
        int numSatelliteNumber = 0;
        // Counts the satellites in the current GPS status by walking the iterator;
        // getFinalLocation treats a count below one as no satellites.
        @SuppressLint("MissingPermission") GpsStatus gpsStatus = locationManager.getGpsStatus(null);
        //获取周边卫星信息
        Iterator<GpsSatellite> gpsSatellites = gpsStatus.getSatellites().iterator();
        while( gpsSatellites.hasNext()) {
            gpsSatellites.next();
            numSatelliteNumber++;
        }

        Log.i(TAG,"getGpsSateliteNumber:"+numSatelliteNumber);
        return numSatelliteNumber;

    }

}
