/*
 * Groups ClusterItems on an AMap by on-screen pixel distance and draws one marker per group.
 * Grouping runs on a pool: assignClusters keeps the visible items and clusters them, then signals
 * the handler, whose addClusterToMap task replaces the old markers. The volatile flag
 * isAssignClusters and the counter assignThreadNumber let a newer request make older grouping or
 * drawing tasks return early. The shared lists are each locked on themselves. At zoom 19 or above
 * no grouping happens, so every visible item gets its own marker carrying its Resource.
 */
package com.valnetec.android.sco.utils.mapcluster;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.entity.Resource;
import com.valnetec.android.sco.utils.MapHelper_new;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 聚合图层管理器<br>
 * 类描述： 关键字:cluster /地图聚合 用以管理聚合图层业务逻辑</br>
 */
public class ClusterOverlay implements AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {
    private final String TAG = "ClusterOverlay";
    private Context mContext;

    // 地图中原始的点集合
    private List<ClusterItem> mPoints;

    /**
     * Rebuilt from scratch by each grouping run. A cluster's center is the screen point of the
     * item that created it and never moves afterwards.
     */
    private List<Cluster> mClusters;

    // cluster绘制间距
    private int mClusterSize;

    // 自定义的点击事件监听器
    private ClusterClickListener mClusterClickListener;

    // 地图相关
    private AMap mAMap;
    /**
     * Taken once in the constructor and reused for every screen-point conversion and for the
     * visible region.
     */
    private Projection mProjection;
    // 自定义渲染
    private ClusterRender mClusterRender;

    // 当前地图的层级
    private float level = 0;

    // 当前地图上显示的Markers
    private List<Marker> mCurrentMarkerList = new ArrayList<>();
    // 在地图上保存的可显示的cluster项
    private List<ClusterItem> mBoundsPoints = new ArrayList<>();

    /**
     * With two threads, a grouping task and a drawing task, or two grouping tasks, can run at the
     * same time; the locks and the flag/counter pair coordinate them.
     */
    private ExecutorService executor;


    /**
     * 聚合图层管理器
     *
     * @param amap        地图实例
     * @param itemList    聚合图层元素集合
     * @param clusterSize 绘制间距（像素）
     * @param context     上下文
     */

    public ClusterOverlay(AMap amap, List<ClusterItem> itemList, int clusterSize, Context context) {
        // A null list is replaced by an empty one because mPoints is also the lock used by every
        // later access.
        if (itemList != null) {
            mPoints = itemList;
        } else {
            mPoints = new ArrayList<ClusterItem>();
        }

        mContext = context;
        mClusters = new ArrayList<>();

        mAMap = amap;
        // Only the marker click listener is set here; the camera callbacks of this class are not
        // registered in this constructor.
        mAMap.setOnMarkerClickListener(this);
        mProjection = amap.getProjection();

        mClusterSize = clusterSize;
        executor = Executors.newFixedThreadPool(2);
        // The first grouping runs immediately, with level still 0 because no camera change has
        // been recorded.
        assignClusters();
    }

    public void updateClusterItem(@NonNull final Resource resource) {
        // Runs on the pool under the mPoints lock and replaces the Resource of the first item with
        // a matching id. Markers already drawn keep their old icon and object until the next
        // regrouping.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (mPoints) {
                    for (ClusterItem clusterItem : mPoints) {
                        if (clusterItem.getResource().get_id().equals(resource.get_id())) {
                            clusterItem.setResource(resource);
                            break;
                        }
                    }
                }
            }
        });

    }


    public void clearEverything() {
        synchronized (mPoints) {
            // Clears only the source items; current clusters and markers remain until clearOverlay
            // or the next grouping run.
            mPoints.clear();
        }
    }

    public Marker getMarker(@NonNull Resource resource) {
        // Below zoom 19 a marker may stand for several items and carry no Resource, so lookup is
        // refused; at 19 or above every marker comes from a single item.
        if (level < 19) {
            Log.e(TAG, "level is less than 19. ");
            return null;
        }
        synchronized (mCurrentMarkerList) {
            for (Marker marker : mCurrentMarkerList) {
                Resource markerRes = (Resource) marker.getObject();
                if (resource.get_id().equals(markerRes.get_id())) {
                    return marker;
                }
            }
        }

        return null;
    }


    /**
     * Only single-item markers carry a Resource; group markers are skipped.
     */
    public Marker getMarkerById(@NonNull String resId) {
        synchronized (mCurrentMarkerList) {
            for (Marker marker : mCurrentMarkerList) {
                Resource markerRes = (Resource) marker.getObject();
                if (markerRes != null && resId.equals(markerRes.get_id())) {
                    return marker;
                }
            }
        }

        return null;
    }


    /**
     * 聚合图层管理器
     *
     * @param amap        地图实例
     * @param clusterSize 绘制间距（像素）
     * @param context     上下文
     */
    public ClusterOverlay(AMap amap, int clusterSize, Context context) {
        this(amap, null, clusterSize, context);
    }

    /**
     * 设置地图聚合的点击事件监听器
     *
     * @param clusterClickListener 监听器
     */
    public void setOnClusterClickListener(ClusterClickListener clusterClickListener) {
        mClusterClickListener = clusterClickListener;
    }

    /**
     * 添加一个元素
     *
     * @param item 聚合元素
     */
    public void addClusterItem(ClusterItem item) {
        // Raising the flag makes any running grouping or drawing task stop at its next check. The
        // item is not placed on the map until assignClusters runs again.
        isAssignClusters = true;
        synchronized (mPoints) {
            mPoints.add(item);
        }
    }

    /**
     * 清除图层内容
     */
    public void clearOverlay() {
        synchronized (mCurrentMarkerList) {
            for (Marker marker : mCurrentMarkerList) {
                // Also called from a pool thread at the start of each drawing task, so the marker
                // list is locked while it is emptied.
                marker.remove();
            }
            mCurrentMarkerList.clear();
        }

    }


    /**
     * 设置自定义的聚合渲染
     *
     * @param clusterRender 聚合渲染接口
     */
    public void setClusterRenderer(ClusterRender clusterRender) {
        mClusterRender = clusterRender;
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the overlay. Any message, whatever its what value, starts a drawing task.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //增加
                addClusterToMap();
        }
    };

    /**
     * 给每个cluster添加到地图中
     */
    private void addClusterToMap() {
        // Old markers are removed first, then one marker is added per cluster. The loop returns as
        // soon as a newer grouping is requested or pending, which leaves the map partly drawn
        // until that grouping's own drawing task runs.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                clearOverlay();
                Log.v(TAG, "addClusterToMap");
                synchronized (mClusters) {
                    for (Cluster cluster : mClusters) {
                        if (isAssignClusters || assignThreadNumber>0){
                            Log.v(TAG, "quite executor addClusterToMap");
                            return;
                        }
                        addSingleClusterToMap(cluster);
                    }
                }
            }
        });

    }

    /***
     *
     *  给一个cluster添加到地图中
     * @param cluster
     */
    private void addSingleClusterToMap(Cluster cluster) {
        LatLng latlng = cluster.getCenterLatLng();
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(getBitmapDes(cluster)).position(latlng);

        //若该cluster为单个元素，使Marker的位置表现为元素位置
        boolean isOneMarker = cluster.getClusterCount() == 1;
        // A single item is anchored at its left edge and vertical middle, so the icon drawn left
        // of its name sits on the item's position. Group markers are centered on the cluster
        // center.
        if (isOneMarker) {
            markerOptions.anchor(0, 0.5f);
        } else {
            markerOptions.anchor(0.5f, 0.5f);
        }

        Marker marker = mAMap.addMarker(markerOptions);

        //在生成cuilstermarker后将对应的Resource存到对象中
        if (isOneMarker) {
            // Only single-item markers get an object; getMarker and getMarkerById read that object
            // back.
            Resource markerRes = cluster.getClusterItems().get(0).getResource();
            marker.setObject(markerRes);
        }

        cluster.setMarker(marker);
        synchronized (mCurrentMarkerList) {
            mCurrentMarkerList.add(marker);
        }

    }

    /**
     * 将聚合元素的个数绘制在circle内并设置到每个cluster中
     *
     * @param cluster 聚合元素
     * @return
     */
    private BitmapDescriptor getBitmapDes(Cluster cluster) {

        // The marker image is a TextView rendered to a bitmap. With more than one item it shows
        // the count over the render's drawable or the default balloon. With one item it shows the
        // item's name, with its drawable on the left sized iconSize square. With zero items the
        // view stays empty.
        int num = cluster.getClusterCount();
        TextView textView = null;
        textView = new TextView(mContext);

        //如果元素数>1，绘制circle
        if (num > 1) {

            String tile = String.valueOf(num);
            textView.setText(tile);

            //如果自定义了聚合Render，使用Render的背景
            if (mClusterRender != null && mClusterRender.getDrawAble(num) != null) {
                textView.setBackgroundDrawable(mClusterRender.getDrawAble(num));

            } else {
                //否则使用默认背景
                textView.setBackgroundResource(R.drawable.balloon_yellow);
            }

        } else if (num == 1) {
            //如果元素数是1，绘制该元素Marker
            ClusterItem item = cluster.getClusterItems().get(0);
            textView.setText(item.getResource().getName());
            Drawable drawable = item.getDrawable();
            drawable.setBounds(0, 0, MapHelper_new.iconSize, MapHelper_new.iconSize);
            textView.setCompoundDrawables(drawable, null, null, null);

        }
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(textView);
        return bitmapDescriptor;
    }

    /**
     * 将goal添加到Cluster中
     * 若没有Cluster包含goal，新建Cluster
     * 遍历每个Cluster并计算距离，将goal添加到满足距离的cluster中。
     * 否则新建cluster
     *
     * @param goal 目标元素
     */
    private void assignSingleCluster(ClusterItem goal) {

        // Adds one item incrementally instead of regrouping everything. Joining an existing
        // cluster refreshes that cluster's icon; a new cluster gets its own marker at once.
        LatLng latlng = goal.getPosition();
        Point goalPoint = mProjection.toScreenLocation(latlng);
        synchronized (mClusters) {

            Cluster cluster = getCluster(goalPoint);

            //若没有cluster，新建并加入链表，并把自身加入为类中心
            if (cluster != null) {
                cluster.addClusterItem(goal);
                updateCluster(cluster);
            } else {
                Cluster newCluster = new Cluster(goalPoint, latlng);
                mClusters.add(newCluster);
                newCluster.addClusterItem(goal);
                addSingleClusterToMap(newCluster);
            }
        }

    }

    private void updateCluster(Cluster cluster) {
        Marker marker = cluster.getMarker();
        // A cluster without a marker has not been drawn yet, so a full redraw of all clusters is
        // queued instead of updating one icon.
        if (marker == null) {
            addClusterToMap();
        } else {
            marker.setIcon(getBitmapDes(cluster));
        }
    }

    // 已提交但尚未开始执行的聚合任务数
    private volatile int assignThreadNumber = 0;

    /**
     * 为true时表示有新的聚合请求，正在进行的聚合与绘制需要退出
     */
    private volatile boolean isAssignClusters = false;

    public void assignClusters() {
        isAssignClusters = true;
        synchronized (ClusterOverlay.this) {
            // The counter is changed under the instance lock; it counts requests that have been
            // submitted but not yet picked up by their task.
            assignThreadNumber++;
        }
        Log.v(TAG, "isAssignCluster is " + isAssignClusters);
        Log.v(TAG, "currentThread is " + Thread.currentThread());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "run, assignClusters");
                Log.v(TAG, "currentThread is " + Thread.currentThread());
                synchronized (mPoints) {
                    // Example: two quick calls leave the counter at 2. The first task clears the
                    // flag, drops the counter to 1 and quits. The second drops it to 0 and does
                    // the work, so only the latest request completes.
                    isAssignClusters = false;
                    synchronized (ClusterOverlay.this) {
                        assignThreadNumber--;
                    }
                    if (isAssignClusters || assignThreadNumber > 0){
                        Log.v(TAG,"quite assignClusters");
                        return;
                    }

                    synchronized (mClusters) {
                        mClusters.clear();
                    }

                    synchronized (mBoundsPoints){
                        mBoundsPoints.clear();
                    }

                    //获取地图上可见区域
                    VisibleRegion visibleRegion = mProjection.getVisibleRegion();
                    // The bounds span the four corners of the visible region, so items outside the
                    // screen are neither grouped nor drawn.
                    LatLngBounds bounds = new LatLngBounds.Builder()
                            .include(visibleRegion.nearRight).include(visibleRegion.nearLeft)
                            .include(visibleRegion.farLeft).include(visibleRegion.farRight).build();

                    //把在可见区域内的item加到数组中
                    for (ClusterItem clusterItem : mPoints) {
                        if (isAssignClusters || assignThreadNumber > 0){
                            Log.v(TAG,"quite assignClusters");
                            return;
                        }
                        if (bounds.contains(clusterItem.getPosition())) {
                            synchronized (mBoundsPoints) {
                                mBoundsPoints.add(clusterItem);
                            }
                        }
                    }
                }

                synchronized (mBoundsPoints) {
                    // Items are taken in list order and the first cluster in range wins, so the
                    // resulting groups depend on that order.
                    for (ClusterItem clusterItem : mBoundsPoints) {
                        LatLng latlng = clusterItem.getPosition();
                        Point goalPoint = mProjection.toScreenLocation(latlng);
                        Cluster cluster = getCluster(goalPoint);

                        if (cluster != null) {
                            //若存在cluster满足直径,将goal添加到cluster中
                            cluster.addClusterItem(clusterItem);
                        } else {
                            //若不存在，新建cluster并加入链表。
                            Cluster newCluster = new Cluster(goalPoint, latlng);
                            synchronized (mClusters) {
                                mClusters.add(newCluster);
                            }
                            //将goal加入该cluster中
                            newCluster.addClusterItem(clusterItem);
                        }
                    }
                }

                // Drawing is handed to the handler's thread, which queues it back onto the pool.
                // The message is sent even when no item is visible, so old markers are still
                // cleared.
                handler.sendEmptyMessage(0);
            }
        });


    }


    /**
     * 若goal所在点位于已存在的某个cluster的范围内，将返回该cluster.
     * 否则遍历所存储的所有cluster，并计算goal与每个cluster的距离，若距离满足直径要求，将返回该cluster
     * 若不满足要求，返回Null
     *
     * @param goalPoint 目标点
     * @return 满足要求的cluster或者null
     */
    private Cluster getCluster(Point goalPoint) {
        // At zoom 19 or above, returning null gives every item its own cluster.
        if (level >= 19) {
            return null;
        }

        synchronized (mClusters) {
            for (Cluster cluster : mClusters) {
                Point centerPoint = cluster.getCenterPoint();//获得某一点的屏幕坐标

                //若找到一个cluster满足条件，返回该cluster
                double distance = getDistanceBetweenTwoPoints(goalPoint.x, goalPoint.y, centerPoint.x, centerPoint.y);
                // The comparison is strict. With mClusterSize 100 and center (200,200), a goal at
                // (260,280) is exactly 100 pixels away and starts a new cluster, while (260,279),
                // about 99.2 pixels away, joins it.
                if (distance < mClusterSize) {
                    return cluster;
                }
            }
        }
        return null;
    }

    /**
     * 获取两点之间的距离
     */
    private double getDistanceBetweenTwoPoints(double x1,double y1, double x2, double y2){
        double distance = Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));
        return distance;
    }


    /**
     * 地图移动过程中不做处理
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * 地图可视区域改变结束后，记录当前缩放等级，
     * 并根据可视区域内的点重新进行聚合
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The zoom is read from the map's current camera, not from the argument. Regrouping runs
        // on every finish, even at an unchanged zoom, because panning changes which items are
        // visible.
        float leveltemp = mAMap.getCameraPosition().zoom;
        if (leveltemp != level) {
            level = leveltemp;
        }
        assignClusters();
    }

    /**
     * marker简单的点击回调
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (mClusterClickListener != null) {
            List<Cluster> clusters;
            synchronized (mClusters) {
                // The copy is taken under the lock so the listener is called without holding
                // mClusters.
                clusters = new ArrayList<>(mClusters);
            }
            for (Cluster cluster : clusters) {
                if (marker.equals(cluster.getMarker())) {
                    mClusterClickListener.onClick(marker, cluster.getClusterItems());
                    return true;
                }
            }
            // A marker that matches no current cluster is still reported, with null items.
            mClusterClickListener.onClick(marker, null);
        }

        // Returns true in every case, reporting the click as handled even when no listener is set.
        return true;
    }
}
