/*
 * Builds maintenance-history records that are ready to submit, from a resource, a behavior
 * configuration and a map position. It also picks out the stored resources that lie inside the
 * visible map area, loads downloaded offline text files into local tables on background threads,
 * and answers sign-in and log-writing questions. Two static fields carry state between calls.
 * saveDataFlag counts finished loader threads and is posted over EventBus. offLineAllResources
 * caches every resource row for the user: getAreaResource fills it lazily and saveOffLineData
 * empties it, so the next area query rereads the table after a reload. Most methods read
 * ScoGlobal.userData, which must be set before they are called.
 */
package com.valnetec.android.sco;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.valnetec.android.sco.common.ActionEnum;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.dao.BehaviorConfigDao;
import com.valnetec.android.sco.dao.HandleResourceDao;
import com.valnetec.android.sco.dao.LocalFileDao;
import com.valnetec.android.sco.dao.OffLineAllResourceDao;
import com.valnetec.android.sco.dao.OffLineResourceDao;
import com.valnetec.android.sco.entity.Action;
import com.valnetec.android.sco.entity.ActionStep;
import com.valnetec.android.sco.entity.Behavior;
import com.valnetec.android.sco.entity.BehaviorConfig;
import com.valnetec.android.sco.entity.LocalFile;
import com.valnetec.android.sco.entity.MaintenanceHistory;
import com.valnetec.android.sco.entity.MaintenanceHistoryItem;
import com.valnetec.android.sco.entity.MaintenanceHistoryStep;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.OffLineAllResource;
import com.valnetec.android.sco.entity.OffLineResource;
import com.valnetec.android.sco.entity.Resource;
import com.valnetec.android.sco.entity.SaveDataEntity;
import com.valnetec.android.sco.entity.SignTime;
import com.valnetec.android.sco.entity.SubAction;
import com.valnetec.android.sco.entity.SubActionConfig;
import com.valnetec.android.sco.entity.SubBehaviorConfig;
import com.valnetec.android.sco.entity.TaskInfo;
import com.valnetec.android.sco.utils.BaseUtils;
import com.valnetec.android.sco.utils.BehaviorUtils;
import com.valnetec.android.sco.utils.BitmapUtils;
import com.valnetec.android.sco.utils.DateUtils;
import com.valnetec.android.sco.utils.FileUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.MapUtils;
import com.google.gson.reflect.TypeToken;
import com.oguzdev.circularfloatingactionmenu.library.tool.ToolEntity;
import com.oguzdev.circularfloatingactionmenu.library.tool.ToolUtils;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainUtils {

    /**
     * Progress counter for saveOffLineData, reset to 0 each time it starts. Each of its four
     * loader threads posts one SaveDataEntity carrying the next value, so a subscriber sees the
     * value 4 once all loaders have finished without throwing.
     */
    private static int saveDataFlag = 0;
    /**
     * Request code put into the NetCommand that getSignAmTime sends, so the code that handles the
     * response can tell this request apart from others.
     */
    public static int REQUEST_ATTENDANCE_SIGNINTIME = 990307;

    /**
     * Lazily filled cache of all offline resource rows for the current user, shared by every call
     * to the three-argument getAreaResource. It is reloaded only while empty, so a query that
     * returns no rows leaves it empty and the next call queries again.
     */
    private static List<OffLineAllResource> offLineAllResources = new ArrayList<OffLineAllResource>();

    /**
     * Synchronized because the four loader threads in saveOffLineData call it at the same time.
     * The pre-increment returns the new value, so the first call after a reset yields 1 and the
     * fourth yields 4.
     */
    private static synchronized int nextSaveDataFlag() {
        return ++saveDataFlag;
    }

    /**
     * @param resource
     * @param subBehaviorConfig
     * @param mLocation
     * @param localFile
     * @return
     */
    public static MaintenanceHistory getAutoMaintenanceHistory(Resource resource, SubBehaviorConfig subBehaviorConfig, ActionStep actionStep, AMapLocation mLocation, LocalFile localFile, String inputType) {
        //====组装本次提交数据===同一上报位置可能会上报多个实况动作
        LatLng latLng = new LatLng(mLocation.getLatitude(),
                mLocation.getLongitude());

        // The header carries the current GPS position, so mLocation must be non-null. The steps
        // added below go into this same object.
        MaintenanceHistory maintenanceHistory = initMaintenanceHistory(resource, subBehaviorConfig, latLng);

        MaintenanceHistoryStep mh = new MaintenanceHistoryStep();

        mh.setStartTime(new Date());
        mh.setEndTime(new Date());
        // The first step is added only if the action step has a sub-action of the given inputType.
        // Without one, the record is still returned, holding only the photo step or no steps at
        // all.
        SubAction subAction = actionStep.getSubActionByInputType(inputType);

        if (subAction != null) {
            mh.setActionId(subAction.get_id());
            mh.setActionName(subAction.getInputType());
            mh.setInputType(subAction.getInputType());

            // Each item pairs a display label with a machine code and a value. Together the five
            // items copy the resource's name, id, coordinates, type and type name into the step.
            MaintenanceHistoryItem item1 = new MaintenanceHistoryItem();
            item1.setName("资源名称");
            item1.setCode("name");
            item1.setValue(resource.getName());
            item1.setRecordTime(new Date());

            MaintenanceHistoryItem item2 = new MaintenanceHistoryItem();
            item2.setName("资源id");
            item2.setCode("_id");
            item2.setValue(resource.get_id());
            item2.setRecordTime(new Date());

            MaintenanceHistoryItem item3 = new MaintenanceHistoryItem();
            item3.setName("坐标");
            item3.setCode("coords");
            // Coordinates are written longitude first. For example, latitude 30.5 and longitude
            // 114.3 give "114.3,30.5", matching the "lng,lat" strings that the parsing methods
            // below split, where index 1 is the latitude.
            item3.setValue(latLng.longitude + "," + latLng.latitude);
            item3.setRecordTime(new Date());

            MaintenanceHistoryItem item4 = new MaintenanceHistoryItem();
            item4.setName("资源类型");
            item4.setCode("resourceType");
            item4.setValue(resource.getResourceType());
            item4.setRecordTime(new Date());

            MaintenanceHistoryItem item5 = new MaintenanceHistoryItem();
            item5.setName("资源类型名称");
            item5.setCode("resourceTypeName");
            item5.setValue(resource.getResourceTypeName());
            item5.setRecordTime(new Date());

            mh.getItems().add(item1);
            mh.getItems().add(item2);
            mh.getItems().add(item3);
            mh.getItems().add(item4);
            mh.getItems().add(item5);

            maintenanceHistory.getSteps().add(mh);
        }

        //拍照
        if (localFile != null) {
            // A photo step is added only when a local file accompanies the report.
            MaintenanceHistoryStep mh1 = new MaintenanceHistoryStep();
            mh1.setStartTime(new Date());
            mh1.setEndTime(new Date());
            SubAction subAction1 = actionStep.getSubActionByInputType(ActionEnum.ACT_TAKE_PHOTO.getCode());
            if (subAction1 != null) {
                mh1.setActionId(subAction1.get_id());
                mh1.setActionName(subAction1.getInputType());
                mh1.setInputType(subAction1.getInputType());

            } else {
                //同一动作中有一条数据作废，整条数据作废
                maintenanceHistory = null;
                // If the step has no take-photo sub-action, the whole record is dropped and null
                // is returned, even when the first step was already built.
                return maintenanceHistory;
            }
            MaintenanceHistoryItem item11 = new MaintenanceHistoryItem();
            item11.setCode("photo");
            // Only the UUID taken from the file path is stored, not the path itself, so the server
            // side has to match the photo by that identifier.
            item11.setValue(LocalFileDao.getUuidFromPath(localFile.getPath()));
            item11.setRecordTime(new Date());

            mh1.getItems().add(item11);
            maintenanceHistory.getSteps().add(mh1);

        }

        return maintenanceHistory;

    }

    /**
     * Fills the record header that every submission shares. resource may be null, as in the
     * one-key case with no resource, and then the resource fields stay unset. subBehaviorConfig
     * and ScoGlobal.userData must be non-null. Start and end time are both set to now, and the
     * task fields are filled only while a current task is set.
     */
    private static MaintenanceHistory initMaintenanceHistory(Resource resource, SubBehaviorConfig subBehaviorConfig, LatLng latLng) {
        MaintenanceHistory maintenanceHistory = new MaintenanceHistory();
        if (resource != null) {
            maintenanceHistory.setResourceType(resource.getResourceType());
            maintenanceHistory.setResourceId(resource.get_id());
            maintenanceHistory.setResourceName(resource.getName());
        }

        //当前行为
        maintenanceHistory.setBehaviorId(subBehaviorConfig.getSubBehaviorId());
        maintenanceHistory.setBehaviorName(subBehaviorConfig.getSubBehaviorName());

        maintenanceHistory.setStartTime(new Date());
        maintenanceHistory.setEndTime(new Date());

        maintenanceHistory.setCompanyId(ScoGlobal.userData.getCompanyId());
        maintenanceHistory.setCompanyName(ScoGlobal.userData.getCompanyName());
        maintenanceHistory.setUserId(ScoGlobal.userData.getUserId());
        maintenanceHistory.setUserName(ScoGlobal.userData.getUserName());
        // The same "longitude,latitude" order as the coordinate items, so header and items agree.
        maintenanceHistory.setCoords(latLng.longitude + "," + latLng.latitude);

        if (ScoGlobal.currentTaskInfo != null) {
            maintenanceHistory.setTaskId(ScoGlobal.currentTaskInfo.get_id());
            maintenanceHistory.setTaskName(ScoGlobal.currentTaskInfo.getName());
        }

        maintenanceHistory.setBehaviorType(subBehaviorConfig.getType());

        maintenanceHistory.setOrganizationId(ScoGlobal.userData.getOrganizationId());
        maintenanceHistory.setOrganizationName(ScoGlobal.userData.getOrganizationName());
        //行为组id，名称
        maintenanceHistory.setBehaviorGroupName(subBehaviorConfig.getBehaviorGroupName());
        maintenanceHistory.setBehaviorGroupId(subBehaviorConfig.getBehaviorGroupId());
        maintenanceHistory.setStepSort(subBehaviorConfig.getStepSort());

        return maintenanceHistory;
    }

    /**
     * 根据resource和inputtype获得一条历史数据
     *
     * @param beHaviorList
     * @param resource
     * @param mLocation
     * @param localFile
     * @param inputType
     * @return
     */
    public static MaintenanceHistory getAutoMainSubmitData(Resource resource, List<BehaviorConfig> beHaviorList, AMapLocation mLocation, LocalFile localFile, String inputType, BehaviorConfig currentbehaviorConfig) {
        // Walks behavior configs whose resource type matches the resource, then each sub-behavior,
        // action, step and sub-action in list order. The first sub-action whose inputType equals
        // the requested one decides the result, so list order matters when several match. The
        // result of getAutoMaintenanceHistory, which can itself be null, is returned at once. null
        // is returned when nothing matches.
        for (BehaviorConfig beHavior : beHaviorList) {
            if (StringUtils.isNotBlank(beHavior.getResType())
                    && beHavior.getResType().equals(resource.getResourceType())) {
                for(SubBehaviorConfig subBehavior:beHavior.getSubBehaviorConfigs()){
                for (Action action : subBehavior.getActions()) {
                    for (ActionStep actionStep : action.getActionSteps()) {
                        for (SubAction subAction :actionStep.getSubActions()) {
                            if(subAction.getInputType().equals(inputType)){
                                //说明是一个上报页面提交的数据
                                MaintenanceHistory maintenanceHistory = getAutoMaintenanceHistory(resource, subBehavior, actionStep, mLocation, localFile, inputType);
                                return maintenanceHistory;
                            }
                        }
                    }
                }
                }
            }
        }
        return null;
    }

    /**
     * 获的全部待处理资源
     *
     * @param mResources
     * @param context
     * @return
     */
    public static List<Resource> getAllResources(List<Resource> mResources, Context context, List<String> behaviorIds) {
        // The result starts as a copy of the list references, so setMaintenanceType below changes
        // objects that appear in both the caller's list and the result.
        List<Resource> resources = new ArrayList<>();
        resources.addAll(mResources);
        OffLineResourceDao offLineResourceDao = new OffLineResourceDao(context);
        String where = " ";
        // Single quotes in the task id are doubled before being put into SQL, so O'Neil becomes
        // 'O''Neil'. With no current task, only rows with an empty or null taskId are loaded.
        if (null != ScoGlobal.currentTaskInfo && !StringUtils.isBlank(ScoGlobal.currentTaskInfo.get_id())) {
            where = where + " taskId='" + StringUtils.replace(ScoGlobal.currentTaskInfo.get_id(), "'", "''") + "'";
        } else {
            where = where + " taskId='' or taskId is null";
        }

        List<OffLineResource> offLineResources = offLineResourceDao.loadAllByWhere(new OffLineResource(), where);
        List<String> resourceIds = new ArrayList<String>();
        List<String> resourceNames = new ArrayList<String>();

        // Collects the ids and names used for de-duplication below. It also marks a resource with
        // maintenanceType "1" when a matching offline row has "1", stopping at the first such row.
        for(Resource resource:mResources){
            resourceIds.add(resource.get_id());
            resourceNames.add(resource.getName());
            for (OffLineResource offLineResource : offLineResources) {
                if (offLineResource.get_id().equals(resource.get_id())) {
                    if(StringUtils.isNotBlank(offLineResource.getMaintenanceType())
                            && offLineResource.getMaintenanceType().equals("1")){
                        resource.setMaintenanceType("1");
                        break;
                    }
                }
            }
        }

        HandleResourceDao handleResourceDao = new HandleResourceDao(context);
        // The map keys are compared with resource ids, and each value list must be non-empty
        // because its first element is read. Only in offline mode is a handled resource appended,
        // and only when neither its key nor its first entry's name is already in the input list.
        // Duplicates are thus avoided by id and by name.
        Map<String, List<Resource>> map = handleResourceDao.getAllHandleResourceByBehaviorId(behaviorIds);
        if(ScoGlobal.isOFFLINEMode){
            for(String key:map.keySet()){
                if(!resourceIds.contains(key) && !resourceNames.contains(map.get(key).get(0).getName())) {
                    resources.add(map.get(key).get(0));
                }
            }
        }

        return resources;

    }

    /**
     * @param currentStep
     * @return
     */
    public static boolean validateConfig(ActionStep currentStep) {
        //判断属性采集配置个数
        for (SubAction subAction : currentStep.getSubActions()) {
            // Returns true as soon as any property-collect, service-property or property-add
            // sub-action has no config params, or has one with a blank component type. It returns
            // false when every such sub-action is fully configured or when there are none.
            if (subAction.getInputType().equals(ActionEnum.ACT_PROPERTY_COLLECT.getCode())
                    || subAction.getInputType().equals(ActionEnum.ACT_SERVICE_PROPERTI.getCode())
                    || subAction.getInputType().equals(ActionEnum.ACT_PROPERTY_ADD.getCode())) {
                if (subAction.getConfigParams().isEmpty()) {
                    return true;
                }
                for (SubActionConfig config : subAction.getConfigParams()) {
                    if (StringUtils.isBlank(config.getComponentType())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获得指定地图视图内的资源
     *
     * @param context
     * @param aMap
     * @return
     */
    public static List<Resource> getAreaResource(Context context, AMap aMap, String beHaviorName, String taskId) {
        // An invisible polygon built on the four corners of the current view serves only for its
        // contains() test. Listing the corners far-left, far-right, near-right, near-left traces
        // the quadrilateral around its edge, so the shape does not cross itself.
        List<Resource> resources = new ArrayList<Resource>();
        PolygonOptions options = new PolygonOptions();
        List<LatLng> visibleRegions = new ArrayList<LatLng>();
        VisibleRegion visibleRegion = aMap.getProjection()
                .getVisibleRegion();

        visibleRegions.add(visibleRegion.farLeft);
        visibleRegions.add(visibleRegion.farRight);
        visibleRegions.add(visibleRegion.nearRight);
        visibleRegions.add(visibleRegion.nearLeft);
        options.visible(false);
        options.addAll(visibleRegions);
        Polygon polygon = aMap.addPolygon(options);

        OffLineResourceDao offLineResourceDao = new OffLineResourceDao(context);

        String whereSql;
        // The filter has a priority order. A behavior name wins, then a task id, and otherwise no
        // filter is applied. Every branch excludes the "XX" row that saveOffLineData inserts into
        // empty tables. Quotes are doubled as in getAllResources.
        if (StringUtils.isNotBlank(beHaviorName)) {
            whereSql = " behaviorId in (select behaviorId from behavior_config where behaviorName ='" + StringUtils.replace(beHaviorName, "'", "''") + "') and _id<>'XX'";
        } else if(StringUtils.isNotBlank(taskId)){
            whereSql = " taskId='"+ StringUtils.replace(taskId, "'", "''") + "' and _id<>'XX'";
        }else{
            whereSql = " _id<>'XX'";
        }

        List<OffLineResource> offLineResources = offLineResourceDao.loadAllByWhere(new OffLineResource(), whereSql);

        for (OffLineResource offLineResource : offLineResources) {
            if (offLineResource.getCoords() != null) {
                // Stored coordinates are "lng,lat". Rows with fewer than two parts are skipped,
                // while a non-numeric part makes Double.valueOf throw a NumberFormatException out
                // of this method.
                String[] coords = offLineResource.getCoords().split(",");
                if (coords != null && coords.length > 1) {
                    LatLng latLng = new LatLng(Double.valueOf(coords[1]), Double.valueOf(coords[0]));
                    if (polygon.contains(latLng)) {
                        resources.add(offLineResource);
                    }

                }
            }
        }
        // Removing the hidden polygon keeps repeated calls from piling overlays up on the map.
        polygon.remove();
        return resources;

    }

    /**
     * 获得指定地图视图内的资源
     *
     * @param context
     * @param aMap
     * @return
     */
    public static List<Resource> getAreaResource(Context context, AMap aMap, String taskId) {
        // This variant searches the cached list of all the user's resources, not the
        // waiting-resources table, and marks task state only when a taskId is given.
        List<Resource> resources = new ArrayList<Resource>();
        PolygonOptions options = new PolygonOptions();
        List<LatLng> visibleRegions = new ArrayList<LatLng>();
        VisibleRegion visibleRegion = aMap.getProjection()
                .getVisibleRegion();

        //在当前可视区域的中心点
        LatLng center = aMap.getCameraPosition().target;

        // maxLength becomes the largest center-to-corner distance in metres. With corners at 800,
        // 820, 790 and 810 m it is 820, so a resource 1500 m from the center is skipped before the
        // costlier polygon test.
        visibleRegions.add(visibleRegion.farLeft);
        visibleRegions.add(visibleRegion.farRight);
        visibleRegions.add(visibleRegion.nearRight);
        visibleRegions.add(visibleRegion.nearLeft);

        //可视区域的最大对角线长度
        double maxLength = 0d;
        for (LatLng latLng : visibleRegions) {
            double length = AMapUtils.calculateLineDistance(latLng, center);
            if(length>maxLength){
                maxLength = length;
            }
        }
        options.visible(false);
        options.addAll(visibleRegions);
        Polygon polygon = aMap.addPolygon(options);

        //查找范围内的所有就绪可见资源
        OffLineResourceDao offLineResourceDao = new OffLineResourceDao(context);


        //加载所有资源
        if(offLineAllResources.isEmpty()){
            // The cache is loaded by user id only. Later calls reuse it until saveOffLineData
            // clears it.
            offLineAllResources = offLineResourceDao.loadAllByWhere(new OffLineAllResource()," userId='" + StringUtils.replace(BaseUtils.getUserData(context).getUserId(), "'", "''") + "'");
        }

        for (OffLineAllResource offLineResource : offLineAllResources) {
            // Clears the maintenance mark on every cached object, including those outside the
            // view, because these objects outlive the call. Otherwise a mark copied from one task
            // would still show in a later query for another task or for none.
            offLineResource.setMaintenanceType("");
            //================>这里有一些数据库中保存的坐标是有问题的，需要考虑===>保存时需要自己单独保存坐标用来显示
            if (offLineResource.getCoords() != null  && !offLineResource.getCoords().contains("[")) {
                String[] coords = offLineResource.getCoords().split(",");
                if (coords != null && coords.length > 1) {
                    LatLng latLng = new LatLng(Double.valueOf(coords[1]), Double.valueOf(coords[0]));
                    //资源距离地图可视中心超出地图显示最大距离
                    double distance = AMapUtils.calculateLineDistance(latLng, center);
                    if(distance>maxLength){
                        continue;
                    }
                    if (polygon.contains(latLng)) {
                        resources.add(offLineResource);
                    }

                }
            }
        }
        polygon.remove();
        //如果有任务编号，则添加动作
        if (!StringUtils.isBlank(taskId)) {
            // Task marks are copied from the task's waiting-resources rows onto the matching
            // resources in view. When several rows share an id, the last one wins. The loop is
            // nested, so its cost grows with the product of both list sizes.
            List<OffLineResource> offLineResources2 = offLineResourceDao.loadAllByWhere(new OffLineResource()," userId='"+StringUtils.replace(BaseUtils.getUserData(context).getUserId(), "'", "''")+"' and taskId='" + StringUtils.replace(taskId, "'", "''") + "'");
            for (Resource resource : resources) {
                for (OffLineResource offLineResource : offLineResources2) {
                    if (resource.get_id().equals(offLineResource.get_id())) {
                        resource.setMaintenanceType(offLineResource.getMaintenanceType());
                    }
                }
            }
            // Logs the finish time at error level whenever a task filter was applied.
            Log.e("getAreaResource","endTime:"+new Date());
        }


        return resources;

    }


    /**
     * 插入离线数据
     *
     * @param context
     */
    public static void saveOffLineData(final Context context, final String fileId, final boolean isClear) {
        // Resets the shared counter and cache on the caller's thread before any worker starts, so
        // area queries made during the reload refill the cache from whatever the tables hold at
        // that moment. The method returns at once, and completion is reported only through the
        // EventBus posts.
        saveDataFlag = 0;
        offLineAllResources.clear();
        new Thread() {
            @Override
            public void run() {
                //获取离线数据文件
                FileUtils.getFile(ApiService.base + "/downloadData/" + ScoGlobal.userData.getUserId());
                //加载行为配置数据
                new Thread() {
                    @Override
                    public void run() {
                        // Loads behavior configs from "getBehaviorDetailByIds.txt", one JSON
                        // Behavior per line.
                        BehaviorConfigDao behaviorConfigDao = new BehaviorConfigDao(context);

                        BehaviorConfig zbBehaviorConfig = new BehaviorConfig();
                        List<BehaviorConfig> behaviorConfigList = new ArrayList<BehaviorConfig>();
                        List<String> behaviors = FileUtils.readFileSdcardFile("getBehaviorDetailByIds.txt");

                        // With no behavior lines, only an "XX" placeholder row is inserted, and
                        // only if the table is empty. The loader still posts its progress event
                        // before returning, so the count can still reach 4.
                        if (behaviors.isEmpty()) {
                            if (behaviorConfigDao.validateIsNull()) {
                                zbBehaviorConfig.setBehaviorId("XX");
                                zbBehaviorConfig.setBehaviorName("XX");
                                zbBehaviorConfig.setUserId(ScoGlobal.userData.getUserId());
                                behaviorConfigList.add(zbBehaviorConfig);
                                behaviorConfigDao.insert(behaviorConfigList);
                            }
                            EventBus.getDefault().post(new SaveDataEntity(nextSaveDataFlag()));
                            return;
                        }

                        //构造后台返回数据格式
                        new TypeToken<Behavior>() {
                        }.getType();

                        List<Behavior> behaviorList = new ArrayList<Behavior>();
                        Map<String, Behavior> behaviorIds = new HashMap<String, Behavior>();
                        List<String> hasChileBehaviorIds = new ArrayList<String>();
                        // Each line is parsed into a Behavior and indexed by id. Every id named in
                        // another behavior's related list is collected so that those behaviors are
                        // left out of the top-level configs below.
                        for (String str : behaviors) {
                            Behavior behavior = GsonUtil.fromJson(str, Behavior.class);
                            behaviorList.add(behavior);
                            behaviorIds.put(behavior.get_id(), behavior);
                            hasChileBehaviorIds.addAll(behavior.getRelatedBehavior());
                        }

                        // With isClear the table is wiped before the emptiness check, so the "XX"
                        // placeholder is then added to the new batch.
                        if (isClear) {
                            behaviorConfigDao.clear(zbBehaviorConfig);
                        }

                        if (behaviorConfigDao.validateIsNull()) {
                            //初始化行为默认数据
                            behaviorConfigDao.clear(zbBehaviorConfig);
                            zbBehaviorConfig.setBehaviorId("XX");
                            zbBehaviorConfig.setBehaviorName("XX");
                            zbBehaviorConfig.setUserId(ScoGlobal.userData.getUserId());
                            behaviorConfigList.add(zbBehaviorConfig);
                        }

                        for (Behavior behavior : behaviorList) {
                            if (!hasChileBehaviorIds.contains(behavior.get_id())) {
                                // BehaviorUtils.initMainAction receives the id index, with which
                                // it can look up related behaviors. The resulting sub-behavior
                                // configs are also stored as JSON in the config column.
                                BehaviorConfig behaviorConfig = BehaviorUtils.initMainAction(behavior, behaviorIds);
                                behaviorConfig.setSubBehaviorConfigs(behaviorConfig.getSubBehaviorConfigs());
                                behaviorConfig.setConfig(GsonUtil.toJson(behaviorConfig.getSubBehaviorConfigs()));
                                behaviorConfig.setResType(behavior.getResourceType());
                                behaviorConfig.setResTypeName(behavior.getResourceTypeName());
                                behaviorConfig.setIcon(behavior.getIcon());
                                behaviorConfig.setUserId(ScoGlobal.userData.getUserId());
                                behaviorConfigList.add(behaviorConfig);
                            }
                        }

                        // Placeholder and configs go in as one batch, and the progress event is
                        // posted only after the insert returns.
                        behaviorConfigDao.insert(behaviorConfigList);
                        EventBus.getDefault().post(new SaveDataEntity(nextSaveDataFlag()));


                    }
                }.start();
                //加载资源数据
                new Thread() {
                    @Override
                    public void run() {
                        // Loads waiting resources from "getWaitHandleResInArea.txt" into the table
                        // that getAllResources and the four-argument getAreaResource query.
                        OffLineResourceDao offLineResourceDao = new OffLineResourceDao(context);

                        List<String> waitDealResources = FileUtils.readFileSdcardFile("getWaitHandleResInArea.txt");

                        List<OffLineResource> offLineResourceList = new ArrayList<OffLineResource>();

                        //初始化名称数据,这里应该一定有资源，但不排除例外。
                        OffLineResource offLineResource = new OffLineResource();
                        // Clearing happens before the empty-file check, so an empty file with
                        // isClear still leaves just the "XX" placeholder in the table.
                        if (isClear) {
                            offLineResourceDao.clear(offLineResource);
                        }

                        if (waitDealResources.isEmpty()) {
                            if (offLineResourceDao.validateIsNull()) {
                                //初始化名称数据
                                offLineResourceDao.clear(offLineResource);
                                offLineResource.set_id("XX");
                                offLineResource.setUserId(ScoGlobal.userData.getUserId());
                                offLineResourceList.add(offLineResource);
                                offLineResourceDao.insert(offLineResourceList);
                            }
                            EventBus.getDefault().post(new SaveDataEntity(nextSaveDataFlag()));
                        } else {
                            // When the table is empty, the placeholder joins the same batch as the
                            // parsed rows. Every row is stamped with the current user id.
                            if (offLineResourceDao.validateIsNull()) {
                                offLineResource.set_id("XX");
                                offLineResource.setUserId(ScoGlobal.userData.getUserId());
                                offLineResourceList.add(offLineResource);
                            }
                            for (String str : waitDealResources) {
                                OffLineResource offLineResource2 = GsonUtil.fromJson(str, OffLineResource.class);
                                offLineResource2.setUserId(ScoGlobal.userData.getUserId());
                                offLineResourceList.add(offLineResource2);
                            }
                            offLineResourceDao.insert(offLineResourceList);

                            EventBus.getDefault().post(new SaveDataEntity(nextSaveDataFlag()));
                        }


                    }
                }.start();

                //加载任务数据
                new Thread() {
                    @Override
                    public void run() {

                        // Tasks are inserted through the generic BaseDao, while clearing and the
                        // emptiness check go through the resource DAO with a TaskInfo instance.
                        // Unlike the resource loader, an empty task file only posts its progress
                        // event, without clearing or inserting anything.
                        BaseDao baseDao = new BaseDao(context);
                        OffLineResourceDao offLineResourceDao = new OffLineResourceDao(context);
                        List<String> taskList = FileUtils.readFileSdcardFile("getTaskList.txt");

                        if (taskList.isEmpty()) {
                            EventBus.getDefault().post(new SaveDataEntity(nextSaveDataFlag()));
                        } else {
                            List<TaskInfo> allTaskList =new ArrayList<TaskInfo>();
                            TaskInfo zdTaskInfo = new TaskInfo();
                            if (isClear) {
                                offLineResourceDao.clear(zdTaskInfo);
                            }

                            if (offLineResourceDao.validateIsNull()) {
                                //初始化任务数据
                                zdTaskInfo.set_id("XX");
                                zdTaskInfo.setExecutor(ScoGlobal.userData.getUserId());
                                allTaskList.add(zdTaskInfo);
                            }

                            for (String str : taskList) {

                                TaskInfo taskInfo = GsonUtil.fromJson(str, TaskInfo.class);
                                // Each task's executor is overwritten with the current user id, as
                                // is the placeholder task's.
                                taskInfo.setExecutor(ScoGlobal.userData.getUserId());
                                allTaskList.add(taskInfo);

                            }

                            baseDao.insert(allTaskList);
                            EventBus.getDefault().post(new SaveDataEntity(nextSaveDataFlag()));
                        }


                    }
                }.start();


                //加载所有资源
                new Thread() {
                    @Override
                    public void run() {
                        // Loads all resources from "getResInArea.txt". This loader neither clears
                        // the table nor adds a placeholder, so its rows are appended to whatever
                        // is already stored.
                        OffLineAllResourceDao offLineResourceDao = new OffLineAllResourceDao(context);

                        List<String> waitDealResources = FileUtils.readFileSdcardFile("getResInArea.txt");

                        List<OffLineAllResource> offLineResourceList = new ArrayList<OffLineAllResource>();

                        if (waitDealResources.isEmpty()) {
                            EventBus.getDefault().post(new SaveDataEntity(nextSaveDataFlag()));
                        } else {
                            for (String str : waitDealResources) {
                                OffLineAllResource offLineResource2 = GsonUtil.fromJson(str, OffLineAllResource.class);

                                offLineResource2.setUserId(ScoGlobal.userData.getUserId());
                                offLineResourceList.add(offLineResource2);
                            }
                            offLineResourceDao.insert(offLineResourceList);

                            EventBus.getDefault().post(new SaveDataEntity(nextSaveDataFlag()));
                        }


                    }
                }.start();
            }
        }.start();

    }

    /**
     * @param context
     * @return 资源数据已存入数据库，
     */
    public static boolean validateIsUseOffLineData(Context context) {
        // True only when offline mode is on and the waiting-resources table is not reported empty.
        // Both conditions are needed before offline data is used.
        OffLineResourceDao offLineResourceDao = new OffLineResourceDao(context);
        //数据库中有数据并且处于离线模式
        return (!offLineResourceDao.validateIsNull()
                && ScoGlobal.isOFFLINEMode);
    }

    /**
     * @param soundPool 采用优先级进行播放
     */
    public static void showToastSound(SoundPool soundPool) {
        // SoundPool.play arguments: sound id 1, full left and right volume, priority 0, no loop
        // and normal rate. Sound id 1 must already be loaded into this pool, or nothing plays.
        soundPool.play(1, 1, 1, 0, 0, 1);
    }

    /**
     * 将区域类型资源显示地图上
     *
     * @param aMap
     * @param resources
     */
    public static void addAreaToMap(AMap aMap, List<Resource> resources) {
        //绘制区域资源

        for (Resource resource : resources) {
            // Only geoType 3 resources are drawn. The polygons use the default visible options and
            // their handles are not kept, so this method offers no way to remove them later.
            if (resource.getGeoType() == 3) {
                PolygonOptions polygonOptions = getResourcePolygonOptions(resource);
                aMap.addPolygon(polygonOptions);
            }
        }
    }

    /**
     * 根据面资源构造polygonoptions对象
     *
     * @param resource
     * @return
     */
    public static PolygonOptions getResourcePolygonOptions(Resource resource) {
        // Vertices follow the order of the control-point list. Points with blank coordinates are
        // skipped, so the polygon can have fewer vertices than the list has entries.
        List<Resource> points = resource.getCzdList();
        List<LatLng> latLngs = new ArrayList<LatLng>();
        for (Resource resource1 : points) {
            LatLng latLng = getLatLngByResource(resource1);
            if (latLng != null) {
                latLngs.add(latLng);
            }
        }
        PolygonOptions options = new PolygonOptions();
        options.addAll(latLngs);
        return options;
    }

    /**
     * 根据资源的坐标串构造latlng实体
     *
     * @param resource
     * @return
     */

    public static LatLng getLatLngByResource(Resource resource) {
        // Returns null for blank coordinates. Otherwise it splits "lng,lat", so "114.3,30.5"
        // becomes LatLng(30.5, 114.3). A value without a comma has no index 1 and throws.
        String coords = resource.getCoords();
        return StringUtils.isBlank(coords) ? null : new LatLng(Double.valueOf(coords.split(",")[1]),
                Double.valueOf(coords.split(",")[0]));
    }

    /**
     * 根据不同资源，计算距离
     *
     * @param resource
     * @param point
     * @return
     */
    public static double getDistanceToResource(Resource resource, LatLng point) {
        //默认最大值
        double temp = 99999999;
        // Point resources get the straight-line distance in metres from the map SDK, and their
        // coordinates must be present and "lng,lat". For any other case the large default value
        // stays in place, which puts the resource beyond any practical distance.
        if (resource.getGeoType() == 1) {
            //点资源
            String[] cod = resource.getCoords().split(",");
            LatLng latLng = new LatLng(Double.valueOf(cod[1]), Double.valueOf(cod[0]));
            temp = AMapUtils.calculateLineDistance(point, latLng);

        } else if (resource.getGeoType() == 2) {
            //线资源
            //获得资源的两个坐标
            List<Resource> czds = resource.getCzdList();
            // A line resource gets the MapUtils.pointLine result only when it has exactly two
            // control points and both carry coordinates. Otherwise the default stays.
            if (czds.size() == 2) {
                Resource resource1 = czds.get(0);
                Resource resource2 = czds.get(1);

                LatLng latLngA = getLatLngByResource(resource1);
                LatLng latLngB = getLatLngByResource(resource2);
                if (latLngA != null && latLngB != null) {
                    temp = MapUtils.pointLine(latLngA, latLngB, point);
                }
            }
        } else if (resource.getGeoType() == 3) {
            //面资源
        }
        return temp;
    }

    /**
     * 开启一键多操作
     *
     * @param context
     * @param currentStep
     */
    public static void executeOneKeyHandle(Context context, ActionStep currentStep) {
        //获得具体的配置内容
        List<SubActionConfig> onKeyHandleConfig = currentStep.getSubActionConfigsByInputType(ActionEnum.ACT_ONE_KEY_HANDLE.getCode());

        String onKeyShowStrs = "";
        // Takes the first config whose property is "key". Its value is a comma-separated list of
        // drawable names, such as "a,b".
        for (SubActionConfig subActionConfig : onKeyHandleConfig) {
            if (subActionConfig.getProperty().equals("key")) {
                onKeyShowStrs = subActionConfig.getPropertyValue();
                break;
            }
        }

        //构造toolview使用的数据
        if (StringUtils.isNotBlank(onKeyShowStrs)) {
            ToolEntity toolEntity = new ToolEntity();
            String[] types = onKeyShowStrs.split(",");
            // Each name is looked up as a drawable and scaled to 48x48, and the result must be a
            // BitmapDrawable for the cast. Role ids continue after the existing icon map, so "a,b"
            // gets ids size+0 and size+1.
            for (int i = 0; i < types.length; i++) {
                BitmapDrawable drawable = (BitmapDrawable) ToolUtils.getDrawableByName(context, types[i]);
                toolEntity.addRole(ToolEntity.getIconMapSize() + i, types[i], BitmapUtils.zoomImg(drawable.getBitmap(), 48, 48));
            }
            toolEntity.setRequestCode(MainActivity.REQUEST_TOOL);
            toolEntity.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tool_background_round));
            toolEntity.setTextColor(0xff000000);

            //显示图例类型
            ToolUtils.showNoCenterToolView(context, toolEntity);
        } else {
            // Without a configured key list, no menu is shown. An entity with an empty result name
            // and the same REQUEST_TOOL code is posted directly, so the result handler runs as if
            // a choice had been made.
            ToolEntity entity = new ToolEntity();
            entity.setResultName("");
            entity.setRequestCode(MainActivity.REQUEST_TOOL);
            EventBus.getDefault().post(entity);
        }

    }

    /**
     * 获取一键操作生成的动态更新数据
     *
     * @param currentSubBeHaSubBehaviorConfig 当前二级动作
     * @param currentStep                     当前流程
     * @param typeName                        所选一键操作标识
     * @return
     */
    public static MaintenanceHistory getOneKeyHandleHistory(SubBehaviorConfig currentSubBeHaSubBehaviorConfig, ActionStep currentStep,
                                                            String typeName, LocalFile localFile, Resource optResouce, LatLng onclickMapLatlng, AMapLocation aMapLocation) {
        //生成该条数据
        MaintenanceHistory maintenanceHistory = null;
        // With no resource, the header is placed at the tapped map point and has no resource
        // fields. With a resource, the GPS fix is used, and only then must aMapLocation be
        // non-null.
        if (optResouce == null) {
            //属性不存在临时资源
            maintenanceHistory = initMaintenanceHistory(optResouce, currentSubBeHaSubBehaviorConfig, onclickMapLatlng);
        } else {
            //组装本次提交数据===同一上报位置可能会上报多个实况动作
            LatLng latLng = new LatLng(aMapLocation.getLatitude(),
                    aMapLocation.getLongitude());
            maintenanceHistory = initMaintenanceHistory(optResouce, currentSubBeHaSubBehaviorConfig, latLng);
        }

        //一键多操作提交数据
        MaintenanceHistoryStep onKeymaintenanceHistoryStep = new MaintenanceHistoryStep();
        onKeymaintenanceHistoryStep.setStartTime(new Date());
        onKeymaintenanceHistoryStep.setEndTime(new Date());
        SubAction onKeysubAction = currentStep.getSubActionByInputType(ActionEnum.ACT_ONE_KEY_HANDLE.getCode());
        // Without a one-key sub-action in the step, the method returns null before any step is
        // attached.
        if (onKeysubAction == null) {
            return null;
        } else {
            onKeymaintenanceHistoryStep.setActionId(onKeysubAction.get_id());
            onKeymaintenanceHistoryStep.setActionName(onKeysubAction.getInputType());
            onKeymaintenanceHistoryStep.setInputType(onKeysubAction.getInputType());
        }
        MaintenanceHistoryItem maintenanceHistoryItemName = new MaintenanceHistoryItem();
        maintenanceHistoryItemName.setName("类型");
        maintenanceHistoryItemName.setCode("key");
        // The chosen tool name is stored under the code "key", the same property name that
        // executeOneKeyHandle reads its options from.
        maintenanceHistoryItemName.setValue(typeName);
        maintenanceHistoryItemName.setRecordTime(new Date());

        onKeymaintenanceHistoryStep.getItems().add(maintenanceHistoryItemName);
        maintenanceHistory.getSteps().add(onKeymaintenanceHistoryStep);

        //拍照

        if (localFile != null) {
            MaintenanceHistoryStep photomaintenanceHistoryStep = new MaintenanceHistoryStep();
            photomaintenanceHistoryStep.setStartTime(new Date());
            photomaintenanceHistoryStep.setEndTime(new Date());
            SubAction photosubAction = currentStep.getSubActionByInputType(ActionEnum.ACT_TAKE_PHOTO.getCode());
            if (photosubAction != null) {
                photomaintenanceHistoryStep.setActionId(photosubAction.get_id());
                photomaintenanceHistoryStep.setActionName(photosubAction.getInputType());
                photomaintenanceHistoryStep.setInputType(photosubAction.getInputType());

            } else {
                //同一动作中有一条数据作废，整条数据作废
                maintenanceHistory = null;
                // As in getAutoMaintenanceHistory, a photo with no take-photo sub-action in the
                // step discards the whole record.
                return maintenanceHistory;
            }
            MaintenanceHistoryItem maintenanceHistoryItemPhoto = new MaintenanceHistoryItem();
            maintenanceHistoryItemPhoto.setCode("photo");
            maintenanceHistoryItemPhoto.setValue(LocalFileDao.getUuidFromPath(localFile.getPath()));
            maintenanceHistoryItemPhoto.setRecordTime(new Date());

            photomaintenanceHistoryStep.getItems().add(maintenanceHistoryItemPhoto);

            maintenanceHistory.getSteps().add(photomaintenanceHistoryStep);

        }

        return maintenanceHistory;
    }

    /**
     * 初始化只存在一个提交实况的流程，填写特殊字段
     */
    public static ActionStep initSpecialStep(String behaviorCode) {

        // Builds a step holding a single sub-action whose inputType is the given code and that has
        // no id. getSubActionByInputType can then find it by that code.
        ActionStep step = new ActionStep();
        SubAction action = new SubAction();
        action.setInputType(behaviorCode);
        step.getSubActions().add(action);

        return step;
    }

    /**
     * 获取签到时间
     *
     * @param apiService
     */
    public static void getSignAmTime(ApiService apiService) {
        //获取所属用户、当天日期
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // The payload is the user id, the company id and today's date as yyyy-MM-dd in the
        // device's default time zone. It is serialized to JSON and tagged with
        // REQUEST_ATTENDANCE_SIGNINTIME.
        Map<String, Object> cmdMap = new HashMap<String, Object>();
        cmdMap.put("userId", ScoGlobal.userData.getUserId());
        cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
        cmdMap.put("date", df.format(new Date()).toString());
        String json = GsonUtil.toJson(cmdMap);
        NetCommand netCommand = new NetCommand(MainUtils.REQUEST_ATTENDANCE_SIGNINTIME, "getSignInTime", json);
        apiService.execute(netCommand);
    }

    public static boolean validateSign(Context context) {
        JSONObject currentSign = null;
        // Attendance state is kept per user as a JSON string in the "isAttendance" preferences,
        // keyed by user id. A missing entry reads as "".
        SharedPreferences settings = context.getSharedPreferences("isAttendance", Context.MODE_PRIVATE);
        String isAttendance = settings.getString(ScoGlobal.userData.getUserId(), "");

        if (!StringUtils.isBlank(isAttendance)) {
            try {
                // Malformed JSON is only printed. currentSign then stays null and the method
                // returns false.
                currentSign = new JSONObject(isAttendance);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (currentSign != null) {
            String isDate = getStringByJsonObject(currentSign, "isdate");
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String timeDate = df.format(new Date()).toString();
            // A true result needs the stored isdate to equal today's yyyy-MM-dd string, so any
            // entry from an earlier day gives false.
            if (timeDate.equals(isDate)) {
                String isAm = getStringByJsonObject(currentSign, "isAm");
                String isPm = getStringByJsonObject(currentSign, "isPm");

                // isAm must be the string "true", and isPm must be missing, blank or "false". For
                // example, isAm "true" with no isPm key gives true, while isPm "true" gives false.
                if ("true".equals(isAm)
                        && (StringUtils.isBlank(isPm) || "false".equals(isPm))) {
                    return true;
                } else {
                    return false;
                }

            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns null when the key is absent, because the JSONException is swallowed. Callers treat
     * that null as blank.
     */
    public static String getStringByJsonObject(JSONObject jsonObject, String name) {
        String value = null;
        try {
            value = jsonObject.getString(name);
        } catch (JSONException e) {
        }
        return value;
    }

    /**
     * 判断是否开始心跳sendBroadcast
     *
     * @param signTime
     * @return
     */
    public static boolean isNeedStartHeartBeat(SignTime signTime) {
        // 已签到且没有签退的情况下开始心跳
        if (StringUtils.isNotBlank(signTime.getAmSignTime())
                && StringUtils.isBlank(signTime.getPmSignTime())) {
            // Returns true when a morning sign-in time is present and no afternoon sign-out time
            // is.
            return true;
        }
        return false;
    }

    /**
     * 判断是否需要签到dialog
     *
     * @param signTime
     * @return
     */
    public static boolean isNeedSignDialog(SignTime signTime) {
        // 已签到则不需要签到dialog
        if (StringUtils
                .isNotBlank(signTime.getAmSignTime())) {
            // Once a morning sign-in exists, no dialog is needed. Otherwise a positive duty
            // duration asks for one straight away. dutyDuration is parsed outside the try, so a
            // null or non-numeric value throws to the caller.
            return false;
        }
        if (Float.parseFloat(signTime.getDutyDuration()) > 0) {
            return true;
        }

        // Only times of day are compared. nowTime must have a space-separated second part in
        // HH:mm:ss, and onWorkDate must be HH:mm:ss itself.
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss");
        try {
            Date nowDate = sf.parse(signTime
                    .getNowTime().split(" ")[1]);
            Date startDate = sf.parse(signTime
                    .getOnWorkDate());
            Log.i("MainUtils", nowDate.getTime()
                    - startDate.getTime() + "");
            // 距上班时间还有5分钟以上
            if ((startDate.getTime() - nowDate.getTime()) >= 1000 * 60 * 5
                    && startDate.getTime() >= nowDate.getTime()) {
                return false;
            }
            return true;

        } catch (Exception e1) {
            return false;
        }
    }

    public static void writeLog(String method, List<Resource> resources) {
        // Each log line holds a timestamp, the method tag, then "name,type,id,maintenanceType;"
        // for every resource. An empty list writes just the timestamp and tag.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(DateUtils.getDateStr(new Date(), DateUtils.FORMAT_YEAR_MONTH_DAY_HOUR_MIN_SEC) + " ");
        stringBuffer.append(method + " ");
        for (Resource resource : resources) {
            stringBuffer.append(resource.getName() + "," + resource.getResourceType() + "," + resource.get_id() + "," + resource.getMaintenanceType() + ";");
        }
        FileUtils.writeLog(stringBuffer.toString());
    }

    /**
     * Single-resource form of the same line format.
     */
    public static void writeLog(String method, Resource resource) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(DateUtils.getDateStr(new Date(), DateUtils.FORMAT_YEAR_MONTH_DAY_HOUR_MIN_SEC) + " ");
        stringBuffer.append(method + " ");
        stringBuffer.append(resource.getName() + "," + resource.getResourceType() + "," + resource.get_id() + "," + resource.getMaintenanceType() + ";");
        FileUtils.writeLog(stringBuffer.toString());
    }

    /**
     * Free-text form: timestamp, method tag, then the given text as it is.
     */
    public static void writeLog(String method, String contentStr) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(DateUtils.getDateStr(new Date(), DateUtils.FORMAT_YEAR_MONTH_DAY_HOUR_MIN_SEC) + " ");
        stringBuffer.append(method + " ");
        stringBuffer.append(contentStr);
        FileUtils.writeLog(stringBuffer.toString());
    }


    /**
     * 设备是否存在一键多操作
     * @param behaviorConfigs
     * @return
     */
    public static boolean validateHasOneKeyHandle(List<BehaviorConfig> behaviorConfigs) {
        // Returns true on the first config that has a step with the one-key code, and false for an
        // empty list.
        for (BehaviorConfig behaviorConfig : behaviorConfigs) {
            if (behaviorConfig.getActionStepByBehaviorAndCode(ActionEnum.ACT_ONE_KEY_HANDLE.getCode()) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据_id对查询到的资源进行去重
     */
    public static void initMResource(Map<String, Resource> resourceMap, List<Resource> mResources) {
        // Entries already in the map are kept and included. A later resource with the same id
        // replaces the earlier one. The caller's list is then refilled in the map's iteration
        // order, which for a HashMap is not the original order.
        for (Resource resource : mResources) {
            resourceMap.put(resource.get_id(), resource);
        }

        mResources.clear();
        mResources.addAll(resourceMap.values());
    }
}
