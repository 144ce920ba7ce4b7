/*
 * Draws resources on an AMap map and keeps track of what has been drawn. setList hands each list
 * to a single-thread executor, where start adds point resources (geoType 1) to a ClusterOverlay
 * and line resources (geoType 9) as red polylines. Each id is recorded in mResourceMap, so a later
 * list only passes on a changed maintenance type. The overlay calls back into this class for item
 * icons, cluster-count circles and clicks, and a single-item click or a bare map tap posts a
 * LatLng on the default EventBus. Selection state lives in static fields shared by every instance,
 * and clearMap removes all drawn overlays and empties these records.
 */
package com.valnetec.android.sco.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.dao.ResourceTypeDao;
import com.valnetec.android.sco.entity.Resource;
import com.valnetec.android.sco.entity.ResourceType;
import com.valnetec.android.sco.utils.mapcluster.ClusterClickListener;
import com.valnetec.android.sco.utils.mapcluster.ClusterItem;
import com.valnetec.android.sco.utils.mapcluster.ClusterOverlay;
import com.valnetec.android.sco.utils.mapcluster.ClusterRender;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

/**
 * The constructor registers this object with the map as its click listener and with
 * mClusterOverlay as both its click listener and its renderer, so the overlay's icon drawing and
 * click handling come back here.
 */
public class MapHelper_new implements AMap.OnMapClickListener,
        ClusterClickListener, ClusterRender {
    private final String TAG = "MapHelper";
    /**
     * Static, so the polygons and their resources are shared across instances and
     * polygonResourcesInArea can read them without an instance; filled by dealWithGonResource and
     * emptied by clearMap.
     */
    private static Map<String, PolyGonHolder> mPolygonMap = new HashMap<>();
    /**
     * Keyed by resource id. Iteration in clearMap locks the map itself, because
     * Collections.synchronizedMap guards only single calls.
     */
    private Map<String, PolyLineHolder> mLineMap = Collections.synchronizedMap(new HashMap<String, PolyLineHolder>());
    /**
     * Holds every resource id that start has accepted, mapped to its latest version; start uses it
     * to decide whether an incoming resource is new or an update.
     */
    private Map<String, Resource> mResourceMap;
    private AMap mAMap;
    ClusterOverlay mClusterOverlay;

    /**
     * Resource types by key; while it is empty, getIcon returns null and setList reloads it.
     */
    private static Map<String, ResourceType> mapResType;
    private Context mContext;
    /**
     * Marker now shown with the red selected icon; set by setMarkerSelected and given back its
     * normal icon when another marker or a map point is selected.
     */
    private static Marker currentMarker;
    /**
     * Decoded icon bitmaps keyed by type id + "_color_" + colour name; for example, type id 7 with
     * colour inspection gives the key "7_color_inspection".
     */
    private Map<String, Bitmap> icons = new HashMap<>();
    /**
     * Green marker dropped where the map was last tapped; no more than one is kept at a time.
     */
    private static Marker currentClick;
    private static Resource currentResource;

    /**
     * Single-threaded, so start runs and camera-change clustering never overlap and run in the
     * order they were submitted.
     */
    private Executor executor;
    /**
     * Edge length in pixels of resource icons; because it is static, each constructor call
     * overwrites it with 20dp converted for its own context.
     */
    public static int iconSize = 48;

    /**
     * Loads every resource type through ResourceTypeDao on the calling thread before anything can
     * be drawn.
     */
    public MapHelper_new(Context context, AMap amap) {
        mContext = context;
        mAMap = amap;
        ResourceTypeDao resourceTypeDao = new ResourceTypeDao(mContext);
        mapResType = resourceTypeDao.loadAllToMap();
        mResourceMap = Collections.synchronizedMap(new HashMap<String, Resource>());
        setListener();
        executor = Executors.newSingleThreadExecutor();
        mClusterOverlay = new ClusterOverlay(mAMap, 150, mContext);
        mClusterOverlay.setOnClusterClickListener(this);
        mClusterOverlay.setClusterRenderer(this);
        iconSize = (int) OsUtil.dp2px(context, 20);
    }

    /**
     * Re-clustering is queued on the executor, so it waits for any start run queued before it.
     */
    public void onCameraChanged(final CameraPosition position) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                mClusterOverlay.onCameraChangeFinish(position);
            }
        });
    }

    /**
     * Ids already present are not redrawn; to rebuild the map from scratch, call clearMap first.
     */
    public void setList(final List<Resource> list) {
        // Retries the type load if the constructor found none, since icons cannot be chosen
        // without types.
        if (mapResType.isEmpty()) {
            ResourceTypeDao resourceTypeDao = new ResourceTypeDao(mContext);
            mapResType = resourceTypeDao.loadAllToMap();
        }
        if (list != null) {
            Log.d(TAG, "list is " + list.size());
        }
        // Raising the flag makes a start run already in progress stop at its next resource; the
        // queued task clears the flag just before it begins.
        mCancel = true;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                mCancel = false;
                start(list);
            }
        });
    }

    /**
     * Only point resources are counted; every other geoType is ignored.
     */
    public void zoomToSpanResource(@NonNull List<Resource> resourceList) {
        List<LatLng> latLngList = new ArrayList<>();
        for (Resource resource : resourceList) {
            if (resource.getGeoType() == 1) {
                // Point coords read as longitude then latitude: "116.4,39.9" gives LatLng(39.9,
                // 116.4).
                String temp[] = resource.getCoords().split(",");
                latLngList.add(new LatLng(Double.valueOf(temp[1]), Double.valueOf(temp[0])));
            }
        }
        zoomToSpan(latLngList);
    }

    public void zoomToSpan(@NonNull List<LatLng> latLngList) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng latLng : latLngList) {
            builder.include(latLng);
        }
        // Fits the camera to the bounding box of all the points, with 5 pixels of padding.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 5));
    }

    public void clearMyClickMarker() {
        if (currentClick != null) {
            currentClick.remove();
            currentClick = null;
        }
    }

    /**
     * Emptying mResourceMap at the end means the next setList treats every resource as new.
     */
    public void clearMap() {
        if (mClusterOverlay != null) {
            mClusterOverlay.clearEverything();
        }

        synchronized (mLineMap) {
            for (Map.Entry<String, PolyLineHolder> entry : mLineMap.entrySet()) {
                List<Polyline> polylineList = entry.getValue().getPolylineList();
                for (Polyline polyline : polylineList) {
                    polyline.remove();
                }
            }
            mLineMap.clear();
        }

        // Because mPolygonMap is static, this also removes polygons recorded by other instances.
        for (Map.Entry<String, PolyGonHolder> entry : mPolygonMap.entrySet()) {
            PolyGonHolder holder = entry.getValue();
            holder.mPolygon.remove();
        }
        mPolygonMap.clear();
        currentMarker = null;
        clearMyClickMarker();
        mResourceMap.clear();
    }

    /**
     * Groups all the polylines drawn for one line resource, because a resource with control points
     * can produce several separate lines.
     */
    class PolyLineHolder {
        List<Polyline> mPolylineList = new ArrayList<>();
        Resource mResource;

        PolyLineHolder(Resource resource) {
            this.mResource = resource;
        }

        public void addPolyline(Polyline polyline) {
            mPolylineList.add(polyline);
        }

        public List<Polyline> getPolylineList() {
            return mPolylineList;
        }


        public Resource getResource() {
            return mResource;
        }

        public void setResource(Resource resource) {
            this.mResource = resource;
        }
    }

    /**
     * Pairs a drawn polygon with its resource so that polygonResourcesInArea can return the
     * resource on a hit.
     */
    class PolyGonHolder {
        Polygon mPolygon;
        Resource mResource;
    }

    /**
     * Volatile because setList writes it on the caller's thread while the start loop reads it on
     * the executor thread.
     */
    private volatile boolean mCancel = false;

    /**
     * Runs on the executor thread. A resource id already in mResourceMap is never drawn again.
     * Only a change in maintenance type is passed on, and the stored resource is then replaced.
     */
    private void start(List<Resource> list) {
        if (list != null) {
            boolean isAddMarker = false;
            for (Resource resource : list) {
                if (mCancel) {
                    Log.v(TAG, "cancel is true");
                    return;
                }
                // Resources with a negative geoType are skipped without being recorded, so a later
                // list can still add them.
                if (resource.getGeoType() < 0) {
                    continue;
                }

                if (mResourceMap.containsKey(resource.get_id())) {
                    if (isStateChanged(resource)) {

                        // Passing false hands the new version to mClusterOverlay.updateClusterItem
                        // instead of recolouring a marker here.
                        dealWithResourceStateChange(resource, false);
                        mResourceMap.put(resource.get_id(), resource);

                    }
                    continue;
                }

                // Recorded before drawing; any geoType other than 1 or 9 is recorded but draws
                // nothing.
                mResourceMap.put(resource.get_id(), resource);
                switch (resource.getGeoType()) {
                    case 1:
                        addMarker(resource);
                        isAddMarker = true;
                        break;
                    //线段
                    case 9:
                        dealWithLineResource(resource);
                        break;
                    default:
                        break;
                }
            }
            // Clusters are recomputed once after the loop rather than per marker, and only when a
            // point was added; a cancelled run returns before it reaches this.
            if (isAddMarker) {
                mClusterOverlay.assignClusters();
            }
        }
    }

    private void setListener() {
        mAMap.setOnMapClickListener(this);
    }

    /**
     * With isCZD true it acts only at zoom 19 or closer, where it sets the resource's marker, if
     * any, to getIcon's red selected icon; at lower zoom it does nothing.
     */
    public void dealWithResourceStateChange(Resource resource, boolean isCZD) {
        if (isCZD) {
            if (mAMap.getCameraPosition().zoom < 19) {
                return;
            } else {
                Marker marker = mClusterOverlay.getMarker(resource);
                if (marker != null) {
                    marker.setIcon(getIcon(resource, true));
                }
            }
        } else {
            mClusterOverlay.updateClusterItem(resource);
        }

    }

    /**
     * Compares only the maintenance type, allowing for null: an old null with a new "0" is a
     * change, two nulls are not. The id must already be in mResourceMap.
     */
    private boolean isStateChanged(Resource resource) {
        Resource oldResource = mResourceMap.get(resource.get_id());
        if (oldResource.getMaintenanceType() == null) {
            return resource.getMaintenanceType() != null;
        } else {
            return !oldResource.getMaintenanceType().equals(resource
                    .getMaintenanceType());
        }
    }

    /**
     * Builds an outline-only polygon from the czdList points when there are any, otherwise from
     * coords parsed as JSON longitude-latitude pairs; an empty parse result leaves the polygon
     * with no points.
     */
    private void dealWithGonResource(Resource resource) {
        List<Resource> czdList = resource.getCzdList();
        String coords = resource.getCoords();
        PolygonOptions options = new PolygonOptions();
        if (czdList == null || czdList.isEmpty()) {
            Type nfType = new TypeToken<List<List<Double>>>() {
            }.getType();
            List<List<Double>> coodList = GsonUtil.fromJson(coords, nfType);
            if (coodList == null || coodList.isEmpty()) {
            } else {
                for (List<Double> doubleList : coodList) {
                    options.add(new LatLng(doubleList.get(1), doubleList.get(0)));
                }
            }
        } else {
            int size = czdList.size();
            for (int i = 0; i < size; i++) {
                Resource resource1 = czdList.get(i);
                LatLng latLng = getLatLng(resource1);
                options.add(latLng);
            }
        }
        options.strokeColor(mContext.getResources().getColor(R.color.area_line));
        // Fill colour 0 is fully transparent, so only the outline in area_line shows.
        options.fillColor(0);
        Polygon polygon = mAMap.addPolygon(options);
        PolyGonHolder holder = new PolyGonHolder();
        holder.mPolygon = polygon;
        holder.mResource = resource;
        mPolygonMap.put(resource.get_id(), holder);
    }

    /**
     * Draws the resource as one or more red polylines 3dp wide and stores them together under its
     * id in mLineMap.
     */
    private void dealWithLineResource(Resource resource) {
        PolyLineHolder polyLineHolder = new PolyLineHolder(resource);
        List<Resource> czdList = resource.getCzdList();
        PolylineOptions polylineOptions = new PolylineOptions();
        if (czdList == null || czdList.isEmpty()) {
            String coords = resource.getCoords();
            Type nfType = new TypeToken<List<List<Double>>>() {
            }.getType();
            // Each inner list is [longitude, latitude]: [[116.4,39.9],[116.5,39.8]] gives a line
            // from (39.9, 116.4) to (39.8, 116.5).
            List<List<Double>> coodList = GsonUtil.fromJson(coords, nfType);
            if (coodList == null || coodList.isEmpty()) {
            } else {
                for (List<Double> doubleList : coodList) {
                    polylineOptions.add(new LatLng(doubleList.get(1), doubleList.get(0)));
                }
            }
            polylineOptions.width(OsUtil.dp2px(mContext, 3));
            polylineOptions.color(Color.RED);
            Polyline polyline = mAMap.addPolyline(polylineOptions);
            polyLineHolder.addPolyline(polyline);
        } else {
            int size = czdList.size();
            // Splits czdList into runs of consecutive sn. For sn values 1,2,3,7,8 it draws two
            // polylines, of three points and then two. The inner loop moves i one past the run,
            // and the i-- below undoes that step so the outer i++ lands on the first point of the
            // next run.
            for (int i = 0; i < size; i++) {
                Resource resource1 = czdList.get(i);
                int sn = resource1.getSn();
                polylineOptions = new PolylineOptions();
                while (sn == resource1.getSn()) {//sn连续的点属于同一条线
                    LatLng latLng = getLatLng(resource1);
                    polylineOptions.add(latLng);
                    i++;
                    // At the end of the list the loop breaks with i equal to size, and the i--
                    // plus the outer i++ then end the outer loop.
                    if (i >= size) {
                        break;
                    }
                    resource1 = czdList.get(i);
                    sn++;
                }
                i--;
                polylineOptions.width(OsUtil.dp2px(mContext, 3));
                polylineOptions.color(Color.RED);
                Polyline polyline = mAMap.addPolyline(polylineOptions);
                polyLineHolder.addPolyline(polyline);
            }

        }
        mLineMap.put(resource.get_id(), polyLineHolder);
    }

    /**
     * Points are not drawn directly; the overlay decides how each one is shown.
     */
    private void addMarker(Resource resource) {
        mClusterOverlay.addClusterItem(new MyClusterItem(resource));
    }

    /**
     * Blank coords throw a RuntimeException, and coords without a comma throw
     * ArrayIndexOutOfBoundsException at temp[1].
     */
    private LatLng getLatLng(Resource czd) {
        LatLng latLng = null;
        double latitude;
        double longitude;
        if (czd.getCoords() == null || czd.getCoords().equals("")) {
            throw new RuntimeException("resource not illegal");
        } else {
            String[] temp = czd.getCoords().split(",");
            latitude = Double.parseDouble(temp[1]);
            longitude = Double.parseDouble(temp[0]);
        }
        latLng = new LatLng(latitude, longitude);
        return latLng;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Updates the on-map selection first, then posts the tapped LatLng on the default
        // EventBus.
        selectedMapPoint(latLng);
        EventBus.getDefault().post(latLng);
    }

    /**
     * Takes the red icon off the selected marker, then replaces any earlier tap marker with a
     * green one whose object is a Resource carrying the tap position as coords.
     */
    public void selectedMapPoint(LatLng latLng) {
        if (currentMarker != null) {
            currentMarker.setIcon(getIcon(currentMarker.getObject(), false));
            currentMarker = null;

        }

        if (currentClick != null) {
            currentClick.remove();
            currentClick = null;
        }
        currentClick = mAMap.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory
                        .defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
        currentResource = new Resource();
        currentResource.setCoords(latLng.latitude + "," + latLng
                .longitude);
        currentClick.setObject(currentResource);
    }

    /**
     * Returns the resource of every stored polygon whose MapUtils.distancePoint2Polygon distance
     * from the point is below tolerance; the list is empty when there are no polygons.
     */
    public static List<Resource> polygonResourcesInArea(LatLng latLng, double
            tolerance) {
        List<Resource> resourceList = new ArrayList<>();
        for (PolyGonHolder polyGonHolder : mPolygonMap.values()) {
            if (MapUtils.distancePoint2Polygon(latLng, polyGonHolder
                    .mPolygon) < tolerance) {
                resourceList.add(polyGonHolder.mResource);
            }

        }
        return resourceList;
    }

    /**
     * Posts only the marker's position, so subscribers receive a LatLng just as they do for a map
     * tap; returning true reports the click as handled.
     */
    private boolean onMarkerClick(Marker marker) {
        EventBus.getDefault().post(marker.getPosition());
        return true;
    }


    /**
     * Returns true and changes nothing when the marker is already selected. Otherwise it restores
     * the previous marker's normal icon, removes the tap marker unless it is this marker, turns
     * this marker red and returns false.
     */
    private boolean setMarkerSelected(Marker marker) {
        boolean isSelected = true;
        if (marker != currentMarker) {
            if (currentMarker != null) {
                currentMarker.setIcon(getIcon(currentMarker.getObject(), false));
            }
            if (currentClick != null && !currentClick.equals(marker)) {
                clearMyClickMarker();
            }
            isSelected = false;
            currentMarker = marker;
            marker.setIcon(getIcon(marker.getObject(), true));
        }
        return isSelected;
    }


    /**
     * Nothing changes when the overlay has no marker for this id.
     */
    public void selectedMarker(Resource resource) {
        Marker marker = mClusterOverlay.getMarkerById(resource.get_id());
        if (marker != null) {
            setMarkerSelected(marker);
        }
    }


    /**
     * Returns null while no types are loaded. A selected item gets the stock red marker; otherwise
     * object must be a Resource, and its icon comes from getResourceBitmap.
     */
    private BitmapDescriptor getIcon(Object object, boolean isSelected) {
        if (mapResType.isEmpty()) {
            return null;
        }
        BitmapDescriptor b;
        if (isSelected) {
            return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
        } else {
            Resource resource = (Resource) object;
            Bitmap bitmap = getResourceBitmap(resource, isSelected);
            b = BitmapDescriptorFactory.fromBitmap(bitmap);
            return b;
        }
    }

    /**
     * Returns null for an unknown type. When the type has no icon string for the colour, it falls
     * back to a stock marker, yellow when getHandleState is true; otherwise it decodes the icon
     * and scales it to an iconSize square.
     */
    private Bitmap getResourceBitmap(Resource object, boolean isSelected) {
        Bitmap bitmap = null;
        ResourceType type;
        if (isSelected) {
            return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED).getBitmap();
        } else {
            Resource resource = object;
            type = getResourceType(resource);
            if (type == null) {
                return null;
            }
            String color = getResourceColor(resource);
            String iconStrByColor = type.getIconStrByColor(color);
            String[] iconBase64String = iconStrByColor == null ? null : iconStrByColor.split(",");
            // The string is expected as a prefix, a comma and then Base64 data; with fewer than
            // two parts there is nothing to decode.
            if (iconBase64String == null || iconBase64String.length <= 1) {
                if (object.getHandleState()) {
                    bitmap = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW).getBitmap();

                } else {
                    bitmap = BitmapDescriptorFactory.defaultMarker().getBitmap();
                }
            } else {
                bitmap = getResourceBitmap(type, color, iconStrByColor);
                bitmap = BitmapUtils.zoomImg(bitmap, iconSize, iconSize);

            }
            return bitmap;
        }
    }

    /**
     * On a cache miss, or when the cached bitmap was recycled, it decodes part 1 of the string,
     * caches it and returns that same instance; on a hit it returns an immutable copy of the
     * cached bitmap.
     */
    private Bitmap getResourceBitmap(ResourceType type,
                                     String color, String iconStrByColor) {
        Bitmap bitmap;
        if (!icons.containsKey(type.get_id() + "_color_" + color) || icons
                .get(type.get_id() + "_color_" + color).isRecycled()) {
            String[] iconBase64String = iconStrByColor == null ? null :
                    iconStrByColor.split(",");
            byte[] decodedString = Base64.decode(iconBase64String[1], Base64
                    .DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(decodedString, 0,
                    decodedString.length);
            icons.put(type.get_id() + "_color_" + color, bitmap);
        } else {
            Bitmap original = icons.get(type.get_id() + "_color_" + color);
            bitmap = original.copy(original.getConfig(), false);
        }
        return bitmap;
    }

    private ResourceType getResourceType(Resource object) {
        String resourceType = object.getResourceType();
        return mapResType.get(resourceType);
    }

    /**
     * Gives the colour key for ResourceType.getIconStrByColor: a blank maintenance type (null,
     * empty or whitespace) gives normalInspection, "0" gives nonInspection, and any other value,
     * such as "2", gives inspection.
     */
    @NonNull
    private String getResourceColor(Resource object) {
        String color;
        if (StringUtils.isBlank(object.getMaintenanceType())) {
            color = "normalInspection";
        } else if (object.getMaintenanceType().equals("0")) {
            color = "nonInspection";
        } else {
            color = "inspection";
        }
        return color;
    }

    @Override
    public void onClick(Marker marker, List<ClusterItem> clusterItemList) {
        Log.v(TAG, "onMarker click");
        if (clusterItemList.size() == 1) {
            onMarkerClick(marker);
        }

    }


    /**
     * Adapts a point resource to the overlay's ClusterItem, building the drawable afresh from the
     * current resource on each getDrawable call.
     */
    private class MyClusterItem implements ClusterItem {
        private LatLng mLatLng;
        private Resource mResource;
        private final String TAG = "MyClusterItem";

        public MyClusterItem(@NonNull Resource resource) {
            // For a non-point resource or empty coords the constructor returns early, leaving both
            // position and resource null.
            if ((resource.getGeoType() != 1) || TextUtils.isEmpty(resource.getCoords())) {
                return;
            }
            this.mLatLng = getLatLng(resource);
            this.mResource = resource;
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
            this.mResource = resource;
        }

        @Override
        public Drawable getDrawable() {
            // Always the unselected icon; selection is shown by setMarkerSelected swapping the
            // marker's icon.
            return new BitmapDrawable(mContext.getResources(), getResourceBitmap(mResource, false));
        }


    }

    @Override
    public Drawable getDrawAble(int clusterNum) {
        if (clusterNum <= 1) {
            return null;
        }
        int color;
        if (clusterNum < 5) {
            color = Color.argb(159, 210, 154, 6);

        } else if (clusterNum < 10) {
            color = Color.argb(199, 217, 114, 0);

        } else {
            color = Color.argb(235, 215, 66, 2);

        }
        // Radius 36 gives a bitmap 72 pixels square.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), drawCircle(36, color));
        return bitmapDrawable;
    }

    /**
     * A full 360-degree arc drawn with useCenter true fills the oval, giving a solid anti-aliased
     * disc that fills the square bitmap.
     */
    private Bitmap drawCircle(int radius, int color) {
        Bitmap bitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint circlePaint;
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        RectF oval = new RectF(0, 0, radius * 2, radius * 2);
        circlePaint.setColor(color);
        canvas.drawArc(oval, 0, 360, true,
                circlePaint);
        return bitmap;
    }

    /**
     * Returns null rather than an empty list when no line with this id has been drawn; otherwise
     * it returns the holder's own list.
     */
    public List<Polyline> getPolylineById(String _id) {
        if (!mLineMap.containsKey(_id)) {
            return null;
        } else {
            return mLineMap.get(_id).getPolylineList();
        }
    }

    /**
     * range is in metres, because AMapUtils.calculateLineDistance returns metres. A line resource
     * is added once, when the first of its polylines within range is found.
     */
    public List<Resource> getResourceInArea(double range, LatLng latLng) {
        List<Resource> resourceList = new ArrayList<>();
        synchronized (mResourceMap) {
            for (String id : mResourceMap.keySet()) {
                Resource resource = mResourceMap.get(id);
                // Points are matched by straight-line distance from their coords, and lines by
                // MapUtils.getMinDistance to any of their polylines; other geoTypes are never
                // returned.
                if (resource.getGeoType() == 1) {

                    if (AMapUtils.calculateLineDistance(MapUtils.getLatLngByCoords(resource.getCoords()), latLng) <= range) {
                        resourceList.add(resource);
                    }
                } else if (resource.getGeoType() == 9) {
                    List<Polyline> polylineList = getPolylineById(resource.get_id());
                    // A line already recorded in mResourceMap whose polylines are not yet in
                    // mLineMap, because start is still drawing it, is skipped.
                    if (polylineList == null) {
                        continue;
                    }
                    for (Polyline polyline : polylineList) {
                        double minDisFromLineToPoint = MapUtils.getMinDistance(latLng, polyline);
                        if (minDisFromLineToPoint > range) {
                            continue;
                        }
                        resourceList.add(resource);
                        break;
                    }
                }
            }
        }
        return resourceList;
    }

    /**
     * Keys must follow the type id + "_color_" + colour form for getResourceBitmap to find the
     * bitmap, and a bitmap added here is returned only as copies.
     */
    public void addIcons(String key, Bitmap bitmap) {
        icons.put(key, bitmap);
    }
}
