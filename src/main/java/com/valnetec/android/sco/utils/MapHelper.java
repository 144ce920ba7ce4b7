/*
 * Draws resources on an AMap map and tracks what it drew, keyed by resource id: point resources
 * (geo type 1) get a marker with a name label, and line resources (types 3 and 9) get one or more
 * red polylines. setList hands each list to a single-thread executor that runs start. start skips
 * resources it already knows, and when only their maintenance type changed it swaps the marker
 * icon. The executor thread and the UI-thread callers that touch the same maps (clearMap,
 * deleteResoruce, onPolylineClick, getResourceInArea) all synchronize on this helper. Selection
 * state, the polygon map and the resource-type table are static, so every instance shares them.
 * Map, marker and polyline clicks are published on the default EventBus rather than handled here.
 */
package com.valnetec.android.sco.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.dao.ResourceTypeDao;
import com.valnetec.android.sco.entity.Resource;
import com.valnetec.android.sco.entity.ResourceType;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

public class MapHelper implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMap.OnPolylineClickListener {

    private final String TAG = "MapHelper";

    /**
     * Static so that polygonResourcesInArea can search it without an instance. clearMap and
     * deleteResoruce remove entries from it.
     */
    private static Map<String, PolyGonHolder> mPolygonMap = new HashMap<>();

    private Map<String, PolyLineHolder> mLineMap = new HashMap<>();

    /**
     * Every resource that start has accepted, keyed by id, and the base for diffing. A resource
     * whose id is already here is never drawn a second time; only its maintenance type is updated.
     */
    private Map<String, Resource> mResourceMap;

    private Map<String, Marker> mMarkerMap = new HashMap<>();

    /**
     * Keyed by the marker's own AMap id, not the resource id. Holds the maintenance type last
     * shown by that marker's icon, which isStateChanged compares against.
     */
    private Map<String, String> markState = new HashMap<>();

    /**
     * Holds the same Text labels as textMap. The list lets clearMap remove them all; the map,
     * keyed by resource id, serves updateText and deleteResoruce.
     */
    private List<Text> textList = new ArrayList<>();

    private Map<String, Text> textMap = new HashMap<>();
    /**
     * 当前点击的标记
     */
    private static Marker currentMarker;

    /**
     * The green marker that selectedMapPoint drops on a tapped spot. It is not stored in
     * mMarkerMap, so only clearMyClickMarker removes it.
     */
    private static Marker currentClick;

    /**
     * 当前选中的地图区域资源
     */
    private static Resource currentResource;
    /**
     * 资源类型
     */
    private static Map<String, ResourceType> mapResType;

    private Context mContext;

    /**
     * Decoded icon bitmaps keyed as type id + "_color_" + inspection key, for example
     * "t1_color_nonInspection".
     */
    private Map<String, Bitmap> icons = new HashMap<>();

    private AMap mAMap;

    public static String currentAddress;

    /**
     * 顺序执行任务器
     */
    private Executor executor;

    /**
     * 取消标志
     */
    private volatile boolean mCancel = false;

    /**
     * Creating a helper reloads the static type table, which replaces it for every instance. It
     * also registers this object as the map, marker and polyline click listener, which replaces
     * any earlier listeners on that AMap.
     */
    public MapHelper(Context context, AMap amap){
        this.mContext = context;
        this.mAMap = amap;
        ResourceTypeDao resourceTypeDao = new ResourceTypeDao(mContext.getApplicationContext());
        this.mapResType = resourceTypeDao.loadAllToMap();
        this.mResourceMap = new HashMap<>();
        setListener();
        // A single thread runs drawing tasks one at a time, in the order setList submits them.
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * 添加要绘制的资源集合
     * @param list
     */
    public void setList(final List<Resource> list) {
        // clearMap empties this table, so a setList after clearMap reloads the types before
        // anything is drawn.
        if(mapResType == null || mapResType.isEmpty()){
            ResourceTypeDao resourceTypeDao = new ResourceTypeDao(mContext.getApplicationContext());
            this.mapResType = resourceTypeDao.loadAllToMap();
        }
        // A running start sees this flag at its next resource and returns. The new task resets it
        // only when it begins, which the single thread allows only after the previous task has
        // ended. Example: list A is half drawn and setList(B) is called; A stops, keeping what it
        // drew, and then B runs with the flag false.
        this.mCancel = true;
        // 绘制地图使用线程池顺序执行任务，如果有前一个绘制任务进行中，取消之
        // 轮询取消标志，如果置为一 退出线程，前面的任务取消成功
        // 执行数据绘制任务
        executor.execute(new Runnable() {
            @Override
            public void run() {
                mCancel = false;
                // The executor thread is reused, and calling Looper.prepare a second time on one
                // thread throws, so it is prepared only once.
                if (Looper.myLooper() == null){
                    Looper.prepare();
                }
                start(list);
            }
        });
    }


    /**
     * 缩放地图，能够看到集合中的marker点，
     *
     * @param res
     */
    public void zoomToSpanResource(@NonNull List<Resource> res) {
        // zoom to span the marker
        List<LatLng> list = new ArrayList<>();
        for (Resource resource : res) {
            // Only point resources count. Coords are "lng,lat", so "116.4,39.9" becomes
            // LatLng(39.9, 116.4).
            if (resource.getGeoType() == 1) {
                String[] gps = resource.getCoords().split(",");
                list.add(new LatLng(Double.valueOf(gps[1]), Double.valueOf(gps[0])));
            }
        }
        zoomToSpan(list);
    }

    /**
     * 缩放地图，能够看到集合中的点
     *
     * @param list
     */
    public void zoomToSpan(@NonNull List<LatLng> list) {
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        for (LatLng latLng : list) {
            b.include(latLng);
        }
        // Fits every given point on screen with a padding of 5 pixels around the bounds.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 5));
    }

    /**
     * 清楚我的点击点，专指标记点
     */
    public void clearMyClickMarker() {
        // Sets currentClick to null as well, so a second call does nothing.
        if(currentClick != null){
            currentClick.remove();
            currentClick = null;
        }
    }

    /**
     * Removes every marker, polyline, polygon and label from the map and empties all tracking
     * maps. Because mResourceMap becomes empty, the next setList draws everything anew. It also
     * clears the static selection and the type table, which setList or getResType reload when they
     * find it empty.
     */
    public synchronized void clearMap(){

        Iterator<Map.Entry<String, Marker>> iterator = mMarkerMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Marker> entry = iterator.next();
            entry.getValue().remove();
        }
        mMarkerMap.clear();

        // 清除多段线
        Iterator<Map.Entry<String, PolyLineHolder>> iteratorLine = mLineMap.entrySet().iterator();
        while (iteratorLine.hasNext()) {
            Map.Entry<String, PolyLineHolder> entry = iteratorLine.next();
            List<Polyline> plist = entry.getValue().mPolylineList;
            for (Polyline line: plist) {
                line.remove();
            }
        }
        mLineMap.clear();

        Iterator<Map.Entry<String, PolyGonHolder>> iteratorPolygon = mPolygonMap.entrySet().iterator();
        while (iteratorPolygon.hasNext()) {
            Map.Entry<String, PolyGonHolder> entry = iteratorPolygon.next();
            entry.getValue().mPolygon.remove();
        }
        mPolygonMap.clear();

        for(Text text: textList){
            text.remove();
        }

        textList.clear();
        textMap.clear();

        // 清楚单例变量
        currentMarker = null;
        clearMyClickMarker();

        mResourceMap.clear();
        mapResType.clear();
    }

    /**
     * 绘制标记和多段线
     * Runs on the executor thread. It holds this helper's lock, as do the methods that read or
     * change the same maps on the UI thread, so the two never use them at the same time.
     *
     * @param list
     */
    private synchronized void start(List<Resource> list) {
        if (list != null) {
            for (Resource resource : list) {
                // Checked before each resource, so a newer setList stops this loop between items.
                // Items already processed stay drawn and recorded.
                if(mCancel){
                    Log.v(TAG, "cancel is true");return;
                }
                // Resources with a negative geo type are neither recorded nor drawn.
                if (resource.getGeoType() >= 0) {
                    // For a known id no overlay is added. Only the maintenance type is copied onto
                    // the stored resource and the icon refreshed, and every other field of the
                    // incoming object is ignored.
                    if(mResourceMap.containsKey(resource.get_id())){
                        // 判断状态是否改变，改变则在地图上更新
                        if(isStateChanged(resource)){
                            // 更新box中的数值，diff用
                            mResourceMap.get(resource.get_id()).setMaintenanceType(resource.getMaintenanceType());
                            // 更新地图中点的状态 TODO 线段的状态更新
                            dealWithResourceStateChange(resource);
                        }
                        continue;
                    } else {
                        // 存入box中
                        mResourceMap.put(resource.get_id(), resource);
                    }
                    // Only types 1, 3 and 9 produce overlays. Any other non-negative type is still
                    // recorded in mResourceMap, so it can be returned by getResourceInArea only if
                    // it is 1, 3 or 9.
                    switch (resource.getGeoType()){
                        case 1:  // 点型

                            addMarker(resource);
                            break;
                        case 3:  // 线型
                            dealWithLineResource(resource);
                            break;

                        case 9: // 多线型
                            dealWithLineResource(resource);
                            break;
                    }
                }
            }
        }
    }

    private void setListener() {
        mAMap.setOnMapClickListener(this);
        mAMap.setOnMarkerClickListener(this);
        mAMap.setOnPolylineClickListener(this);
    }


    /**
     * 处理点型区域资源更新
     * @param resource  区域资源
     */
    public void dealWithResourceStateChange(Resource resource) {
        // Finds the marker by resource id, so line resources, which have no marker, are left
        // unchanged. It redraws the unselected icon and records the new type in markState, so
        // later comparisons use it.
        for(String key: mMarkerMap.keySet()){
            if(resource.get_id().equals(key)){
                Marker marker = mMarkerMap.get(key);
                marker.setIcon(getIcon(resource, false));
                markState.put(marker.getId(), resource.getMaintenanceType());
                return;
            }
        }
    }

    /**
     * 判断状态是否发生变化
     * @param resource
     * @return
     */
    private boolean isStateChanged(Resource resource) {

        // A non-blank incoming type that differs from the type shown on the marker counts as a
        // change; for example, markState "0" against incoming "1" gives true.
        Marker marker = mMarkerMap.get(resource.get_id());
        if(StringUtils.isNotBlank(resource.getMaintenanceType()) && marker != null
                && markState.get(marker.getId()) != null
                && ! markState.get(marker.getId()).equals(resource.getMaintenanceType())){
            return true;
        }

        // The id is already in mResourceMap here, because start checks that before calling. Null
        // values compare as equal: stored null with incoming null gives false, and stored "1" with
        // incoming null gives true.
        Resource resource1 = mResourceMap.get(resource.get_id());
        if(resource1.getMaintenanceType() == null){
            if(resource.getMaintenanceType() == null){
                return false;
            } else {
                return true;
            }
        } else {
            if(resource1.getMaintenanceType().equals(resource.getMaintenanceType())){
                return false;
            } else {
                return true;
            }
        }
    }

    private void dealWithGonResource(Resource resource) { // TODO  多边形绘制尚未完成
        Log.i(TAG, resource.get_id());
        String coords = "";
        List<Resource> czdList = resource.getCzdList();
        PolygonOptions polygonOptions = new PolygonOptions();
        if (czdList != null && !czdList.isEmpty()) {  // 构建子属性
            int czdSize = czdList.size();
            for (int k = 0; k < czdSize; k++) {
                polygonOptions.add(getLatLng((czdList.get(k))));
            }
        } else {  // 使用已有属性
            coords = resource.getCoords();
            Type trackResponseType = new TypeToken<List<List<Double>>>() {
            }.getType();
            List<List<Double>> list = GsonUtil.fromJson(coords, trackResponseType);
            if (list != null && !list.isEmpty()) {
                for (List<Double> pointList : list) {
                    polygonOptions.add(new LatLng(pointList.get(1), pointList.get(0)));
                }
            }
        }
        polygonOptions.strokeColor(mContext.getResources().getColor(R.color.area_line));
        polygonOptions.fillColor(0x00000000);
        Polygon polygon = mAMap.addPolygon(polygonOptions);
        PolyGonHolder holder =  new PolyGonHolder();
        holder.mPolygon = polygon;
        holder.mResource = resource;
        mPolygonMap.put(resource.get_id(), holder);

    }

    /**
     * 处理路线资源
     * @param resource
     */
    private void dealWithLineResource(Resource resource) {

        // One holder per resource id keeps all of its polylines, so clicks and distance queries
        // can map any segment back to its resource.
        PolyLineHolder holder = new PolyLineHolder(resource);
        List<Resource> czdList = resource.getCzdList();
        PolylineOptions polylineOptions;// TODO 使用当前item的坐标，重点关注此处
        String coords = "";
        polylineOptions = new PolylineOptions();
        if( czdList != null && !czdList.isEmpty()){  // 构建子属性

            // Sub-resources are split into runs whose sn rises by exactly one, and each run
            // becomes its own polyline. For example, sn 1,2,3,7,8 gives the polylines [1,2,3] and
            // [7,8].
            int size = czdList.size();
            for(int i=0; i<size; i++) {
                Resource r = czdList.get(i);
                polylineOptions = new PolylineOptions();
                int m=r.getSn();
                // 序号逐个递增的连续子资源连成一段线
                while (m == r.getSn()){
                    polylineOptions.add(getLatLng(r));
                    m++;
                    i++;
                    if(i >= size)
                        break;
                    else
                        r = czdList.get(i);
                }
                // The loop stops one item past the run. Stepping back lets the for loop's i++ land
                // on the first item that broke the sequence (sn 7 in the example), so it starts
                // the next run. When the run reached the end, i-- followed by i++ equals size, and
                // the loop ends.
                i--;
                // Every segment is 3 dp wide, converted to pixels, and red, with the same style in
                // both branches.
                polylineOptions.width(OsUtil.dp2px(mContext, 3));
                polylineOptions.color(Color.RED);
                Polyline polyline = mAMap.addPolyline(polylineOptions);
                holder.addPolyline(polyline);
            }

        } else {   // 使用已有属性
            // Without sub-resources, coords is a JSON array of [lng, lat] pairs parsed by Gson
            // into a single polyline. For example, [[116.4,39.9],[116.5,39.95]] gives two points,
            // each taking latitude from index 1.
            coords = resource.getCoords();
            Type trackResponseType = new TypeToken<List<List<Double>>>() {
            }.getType();
            List<List<Double>> list = GsonUtil.fromJson(coords, trackResponseType);
            if (list != null && !list.isEmpty()) {
                for (List<Double> pointList : list) {
                    polylineOptions.add(new LatLng(pointList.get(1), pointList.get(0)));
                }
            }
            polylineOptions.width(OsUtil.dp2px(mContext, 3));
            polylineOptions.color(Color.RED);
            Polyline polyline = mAMap.addPolyline(polylineOptions);
            holder.addPolyline(polyline);
        }
        mLineMap.put(resource.get_id(), holder);
    }

    /**
     * The marker carries its resource as its object, so getIcon, the selection code and
     * getCurrentResource can read it back later.
     */
    private void addMarker(Resource resource) {
        MarkerOptions options = new MarkerOptions();
        LatLng target = getLatLng(resource);
        // The anchor is given as fractions of the icon size: 1 puts the icon's right edge at the
        // point, and 0.5 centres it vertically.
        options.position(target).anchor(1f, 0.5f);
        Marker marker = mAMap.addMarker(options);
        marker.setObject(resource);
        marker.setIcon(getIcon(marker.getObject(), false));
        mMarkerMap.put(resource.get_id(), marker);
        // Records the type the icon was drawn with, keyed by marker id, for isStateChanged.
        markState.put(marker.getId(), resource.getMaintenanceType());

        LatLng latLng = marker.getPosition();
        TextOptions textOptions = new TextOptions().position(new LatLng(latLng.latitude , latLng.longitude))
                .backgroundColor(Color.TRANSPARENT)
                .align(1, 32)
                .fontSize(20)
                .zIndex(1.f).text(resource.getName());
        // Each point resource gets exactly one label. It is tracked in both collections, so
        // clearMap and updateText can find it.
        Text text = mAMap.addText(textOptions);
        textMap.put(resource.get_id(), text);
        textList.add(text);
    }

    /**
     * 获取资源的代表地理位置
     *
     * @param resource
     * @return
     */
    private LatLng getLatLng(Resource resource) {
        // 若此处出异常，这上层函数提供内容过滤,展示异常告知用户，协助用户检查数据
            if(resource.getCoords() == null || resource.getCoords().equals(""))
                throw new RuntimeException("resource not illegal");
            // Coords are "lng,lat", so index 1 is latitude. Blank or null coords throw. During
            // start that ends the run at this resource, which has already been put in
            // mResourceMap.
            String[] coords = resource.getCoords().split(",");
            LatLng latLng = new LatLng(Double.parseDouble(coords[1]), Double.parseDouble(coords[0]));
            return latLng;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Only publishes the tapped LatLng on the default EventBus; nothing is drawn here.
        EventBus.getDefault().post(latLng);
    }

    /**
     * 选定标记点
     * @param latLng
     */
    public void selectedMapPoint(LatLng latLng){
        // 清楚我的点击点
        if(currentMarker != null){
            // Restores the normal icon on the previously selected marker, because a new spot
            // replaces that selection.
            currentMarker.setIcon(getIcon(currentMarker.getObject(), false));
        }
        clearMyClickMarker();
        // Redraws the icon of the previous current resource. Only an entry with a non-blank id
        // matches a marker.
        if(currentResource != null){
            if(StringUtils.isNotBlank(currentResource.get_id()))
                dealWithResourceStateChange(currentResource);
        }
        // The green marker holds a new Resource that carries only the tapped coordinates, and it
        // becomes currentResource.
        currentClick = mAMap.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
        currentResource = new Resource();
        currentResource.setCoords(latLng.latitude+","+latLng.longitude);
        currentClick.setObject(currentResource);

        // currentMarker is cleared one second later on a separate thread, and an interruption
        // during the wait is ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Thread.sleep(1000);
                    currentMarker = null;
                } catch (Exception e){

                }

            }
        }).start();
    }

    /**
     * Static, so it needs no instance. Returns the polygon resources whose distance from latLng,
     * as given by MapUtils, is strictly less than distance, leaving out geo type 6.
     */
    public static List<Resource> polygonResourcesInArea(LatLng latLng, double distance){
        List<Resource> list = new ArrayList<>();
        for(PolyGonHolder holder: mPolygonMap.values()){

            // 地理类型6的资源不参与查找
            if(holder.mResource.getGeoType() == 6)
                continue;
            if(MapUtils.distancePoint2Polygon(latLng, holder.mPolygon)  < distance){
                list.add(holder.mResource);
            }
        }
        return list;
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // Publishes the marker's position, not its resource. Returning true tells AMap the click
        // is consumed, so its default marker handling does not run.
        EventBus.getDefault().post(marker.getPosition());
        return true;
    }


    /**
     * 板楼安装新的标记点，原标记点还原
     *
     * @param marker
     */
    private boolean selectedMarkerPoint(Marker marker) {
        Log.i("TAG", "onMarkerClick:"+marker.getTitle()+":"+marker.getId()+":"+marker.getSnippet());
        if (setMarkerSelected(marker)) {

            return true;
        }
        Resource resource = (Resource) marker.getObject();
        if(resource == null || StringUtils.isBlank(resource.getName()) || StringUtils.isBlank(resource.get_id())){
            EventBus.getDefault().post(marker.getPosition());
        } else
            EventBus.getDefault().post(marker.getObject());
        return false;
    }

    /**
     * 选定地图上的资源
     * @param resId 资源id
     */
    public void selectedMarker(String resId){
        // Ids with no marker, such as line resources or unknown ids, are ignored.
        Marker marker = mMarkerMap.get(resId);
        if(marker != null){
            setMarkerSelected(marker);
        }
    }

    /**
     * 选中marker，并且比较和当前聚焦marker的对比，确定是否恢复原来的icon
     * @param marker
     */
    public boolean setMarkerSelected(Marker marker){
        // Returns true and changes nothing when the marker is already selected. Otherwise it
        // restores the old selection, makes this marker current with the red selected icon, and
        // returns false.
        if (marker == currentMarker) {
            return true;
        }
        // 如果当前已经有点击的标记，还原
        if (currentMarker != null) {
            currentMarker.setIcon(getIcon(currentMarker.getObject(), false));
        }

        // The hand-placed green marker is removed unless it is the very marker being selected.
        if(currentClick != null && !currentClick.equals(marker)){
            // 放到maker覆盖物和我手动标记覆盖物不同，并且选据的是不是我手动的maker,清空
            clearMyClickMarker();
        }
        currentMarker = marker;
        marker.setIcon(getIcon(marker.getObject(), true));
        return false;
    }


    /**
     * Checks in this order: an empty type table or a null resource gives null, and selection gives
     * the red default. Otherwise the maintenance type picks a key: blank gives normalInspection,
     * "0" gives nonInspection, and anything else gives inspection. A type not in the table gives a
     * yellow default when handleState is set, or the plain default otherwise.
     */
    private BitmapDescriptor getIcon(Object object, boolean isSelect) {
        if (mapResType.isEmpty()) return null;
        Resource resource = (Resource) object;
        Log.i(TAG, "getIcon:" + GsonUtil.toJson(resource));
        BitmapDescriptor bitmapDescriptor = null;
        if (resource != null) {
            ResourceType type = mapResType.get(resource.getResourceType());
            if(isSelect){
                Log.i("mapHelper", "isSelect");
                return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
            }
            String iconStr = null;
            String inspectionKey;
            if(StringUtils.isBlank(resource.getMaintenanceType())){  // 无养护状态
                inspectionKey = "normalInspection";
            } else if(resource.getMaintenanceType().equals("0")){
                inspectionKey = "nonInspection";  // 未养护
            } else {
                inspectionKey = "inspection";  // 已养护
            }
            if (type == null) {
                if(((Resource) object).getHandleState()){
                    Log.i("mapHelper", "isSelect");
                    return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW);
                }
                return BitmapDescriptorFactory.defaultMarker();
            } else {
                iconStr = type.getIconStrByColor(inspectionKey);
                // The type's icon string for this key must have at least two comma-separated
                // parts, and the image data is taken from the second one. With fewer parts the
                // default markers are used, as for an unknown type.
                String[] arr = StringUtils.isNotBlank(iconStr) ? iconStr.split(",") : new String[0];
                if(arr.length > 1) {

                    Bitmap bitmap;
                    // On a miss, or when the cached bitmap was recycled, the data is decoded and
                    // cached. On a hit, a copy of the cached bitmap is used instead.
                    if(! icons.containsKey(type.get_id()+ "_color_" + inspectionKey) ||
                            icons.get(type.get_id() +"_color_" + inspectionKey).isRecycled()) {
                        byte[] bytes = Base64.decode(arr[1], Base64.DEFAULT);
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        icons.put(type.get_id() +"_color_" + inspectionKey, bitmap);
                    } else {
                        Bitmap bitmapOld = icons.get(type.get_id() +"_color_" + inspectionKey);
                        bitmap = bitmapOld.copy(bitmapOld.getConfig(), false);
                    }
                    bitmap.getByteCount();

                    // Scaled to a square of ScoGlobal.iconSize on each side before it becomes a
                    // descriptor.
                    bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapUtils.
                            zoomImg(bitmap, ScoGlobal.iconSize, ScoGlobal.iconSize));
                    return bitmapDescriptor;

                } else {
                    if(((Resource) object).getHandleState()){
                        return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW);
                    }
                    return BitmapDescriptorFactory.defaultMarker();
                }

            }
        }
        return bitmapDescriptor;
    }

    /**
     * Synchronized because it reads mLineMap, which the executor writes. It matches the clicked
     * polyline to a holder by AMap id and publishes that holder's resource; when no holder
     * matches, nothing is posted.
     */
    @Override
    public synchronized void onPolylineClick(Polyline polyline) {

        clearMyClickMarker();
        // 遍历资源templine polyline，进行查HashMap
        Iterator<Map.Entry<String, PolyLineHolder>> iterator = mLineMap.entrySet().iterator();
        Resource currentClickResource = null;
        while(iterator.hasNext()){
            PolyLineHolder holder = iterator.next().getValue();
            List<Polyline> lines = holder.getPolylineList();
            for (Polyline line: lines){
                if(polyline.getId().equals(line.getId())){
                    currentClickResource = holder.getResource();
                    break;
                }
            }
            if(currentClickResource != null)
                break;
        }

        if(currentClickResource != null){
            EventBus.getDefault().post(currentClickResource);
        }

    }

    /**
     * Expects the table to exist already, since a MapHelper constructor creates it. It is reloaded
     * only when empty.
     */
    public static Map<String, ResourceType> getResType(Context context){
        if(mapResType.isEmpty()){
            ResourceTypeDao resourceTypeDao = new ResourceTypeDao(context.getApplicationContext());
            mapResType = resourceTypeDao.loadAllToMap();
        }
        return mapResType;
    }

    /**
     * Null when no marker is selected, including the moment the delayed thread in selectedMapPoint
     * clears the selection.
     */
    public Resource getCurrentResource() {
        return currentMarker != null? (Resource) currentMarker.getObject():null;
    }


    /**
     * 资源对应的多段线集合
     */
    class PolyLineHolder {

        /**
         * One entry for each sn run, or a single entry when the line comes from coords.
         */
        List<Polyline> mPolylineList;

        Resource mResource;

        PolyLineHolder(Resource resource){
            mPolylineList = new ArrayList<>();
            this.mResource = resource;
        }

        public void addPolyline(Polyline polyline){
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
     * Pairs a drawn polygon with its resource, so polygonResourcesInArea can return the resource.
     */
    class PolyGonHolder {

        Polygon mPolygon;

        Resource mResource;
    }

    /**
     * Recycles every cached bitmap and empties the cache, so the next getIcon call decodes again.
     */
    public void recycleBitmapBuffer(){
        for(String key:icons.keySet()){
            icons.get(key).recycle();
        }
        icons.clear();
    }

    /**
     * For each id it drops the record, removes the marker, and hides then drops polylines and
     * polygons. Unknown ids do nothing. Because the record is gone, a later setList that contains
     * the id draws it again.
     */
    public synchronized void deleteResoruce(List<String> list){
        Log.i(TAG, "deleteResoruce:" + GsonUtil.toJson(list));
        for(String id: list) {
            mResourceMap.remove(id);
            Log.i(TAG, "deleteResoruce:" + mMarkerMap.containsKey(id));
            if (mMarkerMap.containsKey(id)) {
                mMarkerMap.get(id).remove();
                mMarkerMap.remove(id);
            }
            if(mLineMap.containsKey(id)){
                for(Polyline polyline: mLineMap.get(id).mPolylineList){
                    polyline.setVisible(false);
                }
                mLineMap.remove(id);
            }
            if(mPolygonMap.containsKey(id)){
                mPolygonMap.get(id).mPolygon.setVisible(false);
                mPolygonMap.remove(id);
            }
            // 只有点型资源带文字标注
            Text text = textMap.get(id);
            // The label is only hidden. It stays in textMap and textList, so clearMap still
            // removes it and updateText can still find it.
            if (text != null) {
                text.setVisible(false);
            }
        }

    }

    /**
     * Replaces the label rather than editing it: a new Text goes at the old position with the new
     * name, then the old one is destroyed and swapped out in both collections. Unknown ids are
     * ignored.
     */
    public void updateText(String id, String name){
        if(textMap.containsKey(id)) {
            Text oldText = textMap.get(id);
            TextOptions textOptions = new TextOptions().position( oldText.getPosition())
                    .backgroundColor(Color.TRANSPARENT)
                    .align(1, 32)
                    .fontSize(20)
                    .zIndex(1.f).text(name);
            Text text = mAMap.addText(textOptions);
            oldText.destroy();
            textList.remove(oldText);
            textList.add(text);
            textMap.put(id, text);
        }
    }

    /**
     * 根据条件获取资源
     * @param radius 距离
     * @param latLng 经纬度
     */
    public synchronized List<Resource> getResourceInArea(double radius, LatLng latLng){
        // Synchronized because it iterates mResourceMap, which the executor changes. A point is
        // included when its straight-line distance in metres is at most radius. A line is included
        // when any of its polylines is within radius, and the break keeps it from being added
        // twice. Other geo types are never returned.
        List<Resource> list = new ArrayList<>();
        Set<String> keyset = mResourceMap.keySet();
        for(String key: keyset){
            Resource resource = mResourceMap.get(key);
            if(resource.getGeoType() == 1) { // 点型使用
                if (AMapUtils.calculateLineDistance(MapUtils.
                                getLatLngByCoords(resource.getCoords()), latLng)
                        <= radius) {
                    list.add(resource);
                }
            } else if (resource.getGeoType() == 9 || resource.getGeoType() == 3) { // 线型使用

                List<Polyline> polylineList = getPolylineById(resource.get_id());

                for(Polyline polyline: polylineList){
                    if (MapUtils.getMinDistance(latLng, polyline) > radius) {
                          continue;
                    }
                    list.add(resource);
                    break;
                }
            }
        }
        return list;
    }

    /**
     * 通过资源id获取绘制线段资源
     * @param resourceId
     */
    public List<Polyline> getPolylineById(String resourceId){
        // Returns null, not an empty list, for ids without a line holder. For known ids it returns
        // the holder's own list, not a copy.
        if(! mLineMap.containsKey(resourceId))
            return null;
        return mLineMap.get(resourceId).getPolylineList();
    }
}
