/*
 * Draws and maintains everything placed on one AMap map for person monitoring. That covers a POI
 * overlay of people, a track-point overlay and a polyline collection for location reports, one
 * reusable current-position marker, and a cluster overlay of online and offline resources. The
 * class is also the cluster overlay's click listener and renderer, so onClick and getDrawAble are
 * called back from it. Camera changes reach the cluster overlay on a single worker thread.
 * Overlays are created on first use, and each POI setter removes the previous POI overlay before
 * building its own.
 */
package com.valnetec.android.sco.manage.personmonite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.entity.PersonMonitorStatic;
import com.valnetec.android.sco.entity.Resource;
import com.valnetec.android.sco.utils.BitmapUtils;
import com.valnetec.android.sco.utils.OsUtil;
import com.valnetec.android.sco.utils.mapcluster.ClusterClickListener;
import com.valnetec.android.sco.utils.mapcluster.ClusterItem;
import com.valnetec.android.sco.utils.mapcluster.ClusterOverlay;
import com.valnetec.android.sco.utils.mapcluster.ClusterRender;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * 专门处理maker的类
 */

class LMapHelper implements ClusterClickListener, ClusterRender{
    private final String TAG = LMapHelper.class.getSimpleName();
    AMap map;
    MyPoiOverly myPoiOverly;
    TrackPointOverly trackPointOverly;
    private Marker currentMarker;
    Context mContext;
    PolylineCollect polylineCollect;
    /**
     * Single thread, so cluster recalculations for successive camera moves run one at a time in
     * submission order, off the caller's thread.
     */
    private Executor executor;

    ClusterOverlay mClusterOverlay;

    public LMapHelper(AMap map, Context context) {
        this.map = map;
        this.mContext = context;
        executor = Executors.newSingleThreadExecutor();
        // Registering this object as listener and renderer routes cluster taps to onClick and
        // cluster icons to getDrawAble.
        mClusterOverlay = new ClusterOverlay(map, 150, context);
        mClusterOverlay.setOnClusterClickListener(this);
        mClusterOverlay.setClusterRenderer(this);
    }

    /**
     * Coordinates arrive as "lng,lat" and are flipped into LatLonPoint(lat, lng). Null coords and
     * the exact string "0.0,0.0" are skipped, but other spellings of zero are not. The new overlay
     * is then shown and the camera zoomed to cover it.
     */
    public void setPersonDataList(List<PersonMonitorStore.Data> list) {
        clearMyPoiOverly();
        List<PoiItem> poiItemList = new ArrayList<>();
        for (PersonMonitorStore.Data data :
                list) {
            String coords = data.getCoords();
            if (coords != null && !"0.0,0.0".equals(coords)) {
                String[] point = coords.split(",");
                LatLonPoint latLonPoint = new LatLonPoint(Double.valueOf(point[1]), Double.valueOf(point[0]));
                PoiItem poiItem = new PoiItem(data.getUserId(), latLonPoint, data.getUserName(), data.userId);
                poiItemList.add(poiItem);
            }
        }
        myPoiOverly = new MyPoiOverly(map, poiItemList, mContext);
        myPoiOverly.addToMap();
        myPoiOverly.zoomToSpan();
    }

    /**
     * Runs on every camera move; the cluster work is queued on the worker thread and this returns
     * at once.
     */
    public void onCameraChanged(final CameraPosition cameraPosition) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                mClusterOverlay.onCameraChangeFinish(cameraPosition);
            }
        });
    }

    /**
     * Same flow as setPersonDataList but for static records; each record's status rides in the POI
     * item's email field.
     */
    public void setPersonMonitorStaticList(List<PersonMonitorStatic> list) {
        clearMyPoiOverly();
        List<PoiItem> poiItemList = new ArrayList<>();
        for (PersonMonitorStatic data :
                list) {
            String coords = data.getCoords();
            if (coords != null && !"0.0,0.0".equals(coords)) {
                String[] point = coords.split(",");
                LatLonPoint latLonPoint = new LatLonPoint(Double.valueOf(point[1]), Double.valueOf(point[0]));
                PoiItem poiItem = new PoiItem(data.getId(), latLonPoint, data.getName(), data.getId());
                poiItem.setEmail(data.getStatus());
                poiItemList.add(poiItem);
            }
        }
        myPoiOverly = new MyPoiOverly(map, poiItemList, mContext);
        myPoiOverly.addToMap();
        myPoiOverly.zoomToSpan();
    }

    /**
     * Accepts null; the track overlay is built on the first call and reused after that.
     */
    public void addLocationReportList(@Nullable List<DataStoreLocationReport.LocationReportEntity> list) {
        makeSureTrackPointOverlyExist();
        trackPointOverly.addPoints(list);
    }

    public void addLocationReportPoint(@NonNull DataStoreLocationReport.LocationReportEntity point) {
        makeSureTrackPointOverlyExist();
        trackPointOverly.addPoint(point);
    }

    private void makeSureTrackPointOverlyExist() {
        if (trackPointOverly == null) {
            trackPointOverly = new TrackPointOverly(map, mContext);
        }
    }

    /**
     * Lines accumulate in one collection until clearPolylines, and the camera follows the last
     * point after each addition.
     */
    public void addPolyline(PolylineOptions polylineOptions) {
        if (polylineCollect == null) {
            polylineCollect = new PolylineCollect(map);
        }
        polylineCollect.addPolylineOption(polylineOptions);
        polylineCollect.zoomToLastPoint();
    }

    /**
     * Removes lines and track points but keeps the current marker and the POI overlay.
     */
    public void clearPolylines() {
        if (polylineCollect != null) {
            polylineCollect.removeFromMap();
        }
        if (trackPointOverly != null) {
            trackPointOverly.clearMap();
        }
    }

    /**
     * Wraps one record in a list, so it replaces any previous POI overlay.
     */
    public void setData(PersonMonitorStore.Data data) {
        List<PersonMonitorStore.Data> listTmp = new ArrayList<>();
        listTmp.add(data);
        setPersonDataList(listTmp);
    }

    public void setData(PersonMonitorStatic staticData) {
        List<PersonMonitorStatic> list = new ArrayList<>();
        list.add(staticData);
        setPersonMonitorStaticList(list);
    }

    /**
     * All three setCurrentMarker overloads share one marker. The first call creates it with its
     * icon, and later calls only move it, so the icon stays as chosen until removeCurrentMarker. A
     * null position is ignored.
     */
    public void setCurrentMarker(LatLng latLng) {
        if (latLng == null) {
            return;
        }
        if (currentMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_n_renyuan_chuqin_qingkuang));
            markerOptions.position(latLng);
            currentMarker = map.addMarker(markerOptions);
        } else {
            currentMarker.setPosition(latLng);
        }
    }

    /**
     * An entry with blank coords gives null and leaves the marker where it is.
     */
    public void setCurrentMarker(DataStoreLocationReport.LocationReportEntity locationReportEntity) {
        LatLng currentLatLng = locationReportEntity.getLatLngFromCoords();
        Log.e(TAG, "currentPoint:" + currentLatLng);
        if (currentLatLng == null) {
            return;
        }
        if (currentMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_n_renyuan_chuqin_qingkuang));
            markerOptions.position(currentLatLng);
            currentMarker = map.addMarker(markerOptions);
        } else {
            currentMarker.setPosition(currentLatLng);
        }
    }

    /**
     * The name label is used only when this call creates the marker; if the marker already exists,
     * name has no effect.
     */
    public void setCurrentMarker(DataStoreLocationReport.LocationReportEntity locationReportEntity, String name) {
        LatLng currentLatLng = locationReportEntity.getLatLngFromCoords();
        Log.e(TAG, "currentPoint:" + currentLatLng);
        if (currentLatLng == null) {
            return;
        }
        if (currentMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(getUserIcon(name));
            markerOptions.position(currentLatLng);
            currentMarker = map.addMarker(markerOptions);
        } else {
            currentMarker.setPosition(currentLatLng);
        }
    }

    private BitmapDescriptor getUserIcon(String name) {
        Bitmap circleBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_n_renyuan_chuqin_qingkuang);
        Bitmap nameBitmap = createDrawableRight(circleBitmap, name, mContext);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(nameBitmap);
        return bitmapDescriptor;
    }

    /**
     * Draws the icon with title in bold black text beneath it, then scales the result to 56 px
     * wide. The canvas matches the icon's width and is taller by the text size, 20 dp in pixels.
     * The text baseline sits 10 px below the icon, and x is centred by treating each character as
     * textSize wide. bmp is recycled here, so callers must not reuse it. Scaling keeps the aspect
     * ratio: a 112 by 150 canvas gives scale 2 and returns 56 by 75.
     */
    private Bitmap createDrawableRight(Bitmap bmp, String title, Context context) {
        float textSize = OsUtil.dp2px(context,20);
        int spWidth = bmp.getWidth();
        int spHeight = bmp.getHeight();
        Bitmap mBitmap = Bitmap.createBitmap(spWidth, Math.round(textSize) + spHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        Paint mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        Rect src = new Rect(0, 0, spWidth, spHeight);
        Rect dst = new Rect(0, 0, spWidth, spHeight);
        canvas.drawBitmap(bmp, src, dst, mPaint);
        Paint myTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        myTextPaint.setTextSize(textSize);
        myTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        myTextPaint.setColor(Color.BLACK);
        canvas.drawText(title, (spWidth - title.length() * textSize) / (float)2, spHeight + 10, myTextPaint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        bmp.recycle();
        double scale = (mBitmap.getWidth() + 0.0) / 56;
        int newHeight = (int)(mBitmap.getHeight() / scale);
        return BitmapUtils.zoomImg(mBitmap, 56, newHeight);

    }

    /**
     * Clearing the reference makes the next setCurrentMarker build a fresh marker, and that is the
     * only way its icon changes.
     */
    public void removeCurrentMarker() {
        if (currentMarker != null) {
            currentMarker.remove();
            currentMarker = null;
        }
    }

    private void clearMyPoiOverly() {
        if (myPoiOverly != null) {
            myPoiOverly.removeFromMap();
            myPoiOverly = null;
        }
    }

    public void clear() {
        if (trackPointOverly != null) {
            trackPointOverly.clear();
        }
    }

    /**
     * Markers whose object is a location-report entry are posted to EventBus as they are. For
     * other markers the info window is hidden, and the marker is posted only when its cluster
     * holds exactly one item. A null item list or a larger cluster posts nothing.
     */
    @Override
    public void onClick(Marker marker, List<ClusterItem> clusterItems) {
        //点击事件处理
        Log.v(TAG, "onMarker click");
        if (marker.getObject() instanceof DataStoreLocationReport.LocationReportEntity) {
            EventBus.getDefault().post(marker);
        } else {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            }
            if (clusterItems != null) {
                if (clusterItems.size() == 1) {
                    EventBus.getDefault().post(marker);
                }
            }
        }
    }

    /**
     * Counts above 1 get a 72 px filled disc in one of three bands: 2 to 4, 5 to 9, or 10 and up.
     * Each band is more opaque and redder than the last, and a count of 7 lands in the middle
     * band. A single item gets null.
     */
    @Override
    public Drawable getDrawAble(int clusterNum) {
        Drawable res;
        if (clusterNum > 1) {
            int color;
            if (clusterNum < 5) {
                color = Color.argb(159, 210, 154, 6);
            } else if (clusterNum < 10) {
                color = Color.argb(199, 217, 114, 0);
            } else {
                color = Color.argb(235, 215, 66, 2);
            }
            res = new BitmapDrawable(mContext.getResources(), drawCircle(36, color));
        } else {
            res = null;
        }
        return res;
    }

    /**
     * A 360-degree arc drawn with useCenter fills the whole circle inscribed in the square bitmap
     * of side twice the radius.
     */
    private Bitmap drawCircle(int radius, int color) {
        Bitmap bitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0, 0, radius * 2, radius * 2);
        paint.setColor(color);
        canvas.drawArc(rectF, 0, 360, true, paint);
        return bitmap;
    }

    /**
     * Throws on null or empty coords, so callers filter these first. The values are parsed as
     * double.
     */
    private LatLng getLatLng(Resource resource) {
        if (resource.getCoords() == null || resource.getCoords().equals("")) {
            throw new RuntimeException("resource not illegal");
        }
        // Longitude comes first in the string, so the second part is the latitude.
        String [] xy = resource.getCoords().split(",");
        LatLng latLng = new LatLng(Double.parseDouble(xy[1]), Double.parseDouble(xy[0]));
        return latLng;
    }

    /**
     * Only the exact status "online" picks the online icon; null, blank or any other value shows
     * the offline one.
     */
    protected Drawable getResourceBitmap(Resource resource) {
        if (StringUtils.isNotBlank(resource.getOtherStatus()) && resource.getOtherStatus().equals("online")) {
            return mContext.getResources().getDrawable(R.drawable.online_user);
        } else {
            return mContext.getResources().getDrawable(R.drawable.offline_user);
        }
    }

    /**
     * The position is parsed once in the constructor, and setResource swaps the resource but not
     * the position.
     */
    private class MyClusterItem implements ClusterItem {
        private final String TAG = "MyClusterItem";
        private LatLng mLatLng;
        private Resource mResource;
        public MyClusterItem(@NonNull Resource resource) {
            mLatLng = getLatLng(resource);
            mResource = resource;
        }
        @Override
        public LatLng getPosition() {
            return mLatLng;
        }

        @Override
        public Resource getResource() {
            return mResource;
        }

        @Override
        public void setResource(Resource resource) {
            mResource = resource;
        }

        @Override
        public Drawable getDrawable() {
            return getResourceBitmap(mResource);
        }
    }

    /**
     * Every item is added first and then grouped by one assignClusters call. Status is copied into
     * otherStatus, which getResourceBitmap reads to choose the icon. The null and "0.0,0.0" filter
     * stops getLatLng from throwing on null coords.
     */
    public void setClusterOverlay(List<PersonMonitorStatic> staticList) {
        clearMyPoiOverly();
        for (PersonMonitorStatic staticData :
                staticList) {
            String coords = staticData.getCoords();
            if (coords != null && !"0.0,0.0".equals(coords)) {
                Resource resource = new Resource();
                resource.set_id(staticData.getId());
                resource.setName(staticData.getName());
                resource.setCoords(staticData.getCoords());
                resource.setOtherStatus(staticData.getStatus());
                mClusterOverlay.addClusterItem(new MyClusterItem(resource));
            }
        }
        mClusterOverlay.assignClusters();
    }

    /**
     * Uses the same filter and lng,lat order as setClusterOverlay, so the camera frames the same
     * points that method places.
     */
    public void zoomToSpanResource(List<PersonMonitorStatic> staticList) {
        List<LatLng> latLngList = new ArrayList<>();
        for (PersonMonitorStatic staticData :
                staticList) {
            String coords = staticData.getCoords();
            if (coords != null && !"0.0,0.0".equals(coords)) {
                String[] point = coords.split(",");
                latLngList.add(new LatLng(Double.valueOf(point[1]), Double.valueOf(point[0])));
            }
        }
        zoomToSpan(latLngList);
    }

    /**
     * Fits every given point in view with 5 px padding and moves the camera without animation.
     */
    public void zoomToSpan(@NonNull List<LatLng> latLngList) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng l :
                latLngList) {
            builder.include(l);
        }
        LatLngBounds bounds = builder.build();
        map.moveCamera(CameraUpdateFactory
                .newLatLngBounds(bounds, 5));
    }
}
