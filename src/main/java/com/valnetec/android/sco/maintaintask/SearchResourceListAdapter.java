/*
 * Feeds a paged, searchable list of resources into a list view through EndlessAdapter.
 * cacheInBackground fills worksheetList on a background pass, and appendCachedData then moves
 * those items into searchResourceList, which the wrapped ResourceListAdapter displays. Online,
 * each pass asks the server for the next page of a "getResourceList" query built from the
 * listener's search name, the centre coords and the distance. Offline, the locally stored
 * resources are filtered by distance once and then by name on each pass. clear and
 * appendCachedData both change the lists under the mBlock lock, and clear resets paging so a new
 * search starts over.
 */
package com.valnetec.android.sco.maintaintask;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.dao.OffLineAllResourceDao;
import com.valnetec.android.sco.entity.GeoItem;
import com.valnetec.android.sco.entity.JsonPageResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.OffLineAllResource;
import com.valnetec.android.sco.entity.Paging;
import com.valnetec.android.sco.utils.EndlessAdapter;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.ResourceListAdapter;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 *  在资源列表和搜索列表中配合使用的资源列表的绑定器
 */
public class SearchResourceListAdapter extends EndlessAdapter {
    private final String TAG = SearchResourceListAdapter.class.getSimpleName();
    private List<GeoItem> searchResourceList;
    private Listener listener;
    List<GeoItem> worksheetList;
    /**
     * Gson target for the data array of a page, parsed into GeoItem objects.
     */
    Type type;
    /**
     * Gson target for the whole response envelope that carries data and total.
     */
    Type types;
    private String coords;
    /**
     * Radius sent to the server and used for offline filtering; stays "100" unless setDistance
     * receives a non-null value.
     */
    private String distance = "100";
    private Paging mPaging;
    private Context mContext;
    /**
     * Offline resources already narrowed by distance; built on the first offline pass and kept so
     * later passes only filter by name.
     */
    private List<OffLineAllResource> currentOffLineAllResourceList;
    /**
     * Lock shared by clear and appendCachedData so the list is not emptied while cached items are
     * being moved into it.
     */
    private Object mBlock;

    /**
     * 参数 listener 由将这个适配器添加到列表视图的 Activity 实现，
     * 使用 listener 将操作传递给该 Activity 处理。
     */
    public SearchResourceListAdapter(Context context,
                                     List<GeoItem> searchResourceList,
                                     @NonNull Listener listener) {
        // The same searchResourceList is handed to the inner ResourceListAdapter, so adding to or
        // clearing it here changes what that adapter shows.
        super(context,
                new ResourceListAdapter(context, searchResourceList),
                R.layout.data_loading);
        worksheetList = new ArrayList<>();
        type = new TypeToken<List<GeoItem>>() {}.getType();
        types = new TypeToken<JsonPageResponse>() {}.getType();
        mBlock = new Object();
        this.listener = listener;
        mContext = context;
        this.searchResourceList = searchResourceList;
        // Pages of ten items; onLineMode advances the page before each request.
        mPaging = new Paging(10, 0);
    }

    /**
     * 将中心地址坐标传递给 adapter 这样 adapter 可以知道中心的坐标
     * 当要添加资源 ID 的时候可以添加进去。
     */
    public void setCoords(String coords) {
        this.coords = coords;
    }

    /**
     * 设置区域半径
     */
    public void setDistance(String distance) {
        // A null argument leaves the previous radius in place.
        if(distance != null) {
            this.distance = distance;
        }
    }
    /**
     * 这里之所以需要一个额外的 worksheetList 来作为中间的缓冲
     * 是因为配合后面 cacheInBackground() 后面处理前面，呈现的机制
     * 先加载到 worksheetList 中（EndlessAdapter 会检查 worksheet 的 cache 的个数，大于 0，然后）
     * 就会调用下面的 appendCachedData() 来获取缓冲数据。
     * @return 是否还有更多数据要加载
     */
    @Override
    protected boolean cacheInBackground() throws Exception {
        boolean isOnline = false;
        // The offline branch leaves isOnline false, so no further load is requested after one
        // offline pass.
        if (!ScoGlobal.isOFFLINEMode) {
            isOnline = onLineMode();
        } else {
            offLineMode();
        }
        return isOnline;
    }

    private boolean onLineMode() throws IOException {
        boolean hasMore = false;
        // The page is advanced before the request is built, so pageNumber below is the page being
        // fetched.
        mPaging.nextPage();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("companyId", ScoGlobal.userData.getCompanyId());
        // 从 listener 中获取到搜索的条件
        jsonObject.addProperty("name", listener.getName());
        jsonObject.addProperty("pageSize", mPaging.getPageSize());
        jsonObject.addProperty("distance", distance);
        jsonObject.addProperty("coords", coords);
        // The organisation filter is added only when the listener asks for it.
        if (listener != null && listener.isFilterByOrganization()) {
            jsonObject.addProperty("organizationId", ScoGlobal.userData.getOrganizationId());
        }
        jsonObject.addProperty("pageNumber", mPaging.getPageNumber());
        Log.v("SearchResource", "jsonObject is " + jsonObject.toString());

        NetCommand netCommand = new NetCommand(
                0,
                "getResourceList",
                jsonObject.toString());

        ApiService apiService = new ApiService();

        Response response = apiService.exectueSynchronization(netCommand);

        // A null response shows the network failure toast and reports no more data.
        if (response == null) {
            listener.showToast(R.string.net_fail);
        } else if (response.code() == 200) {

            String respEntity = response.body().string();
            Log.d("respEntity", respEntity);

            if (respEntity != null) {
                JsonPageResponse command = (JsonPageResponse) GsonUtil.fromJson(respEntity, types);

                if (command.getData() != null) {

                    // 只在第一次请求时设置总数
                    if (mPaging.getTotal() < 0) {
                        mPaging.setTotal(command.getTotal());
                    }

                    Log.d("command.getData()", command.getData().toString());

                    List<GeoItem> geoItems = (List<GeoItem>) GsonUtil.fromJson(
                            command.getData().toString(), type);
                    // Items with geoType 6 are collected first and removed afterwards, because
                    // removing them inside the for-each loop would break the iteration.
                    List<GeoItem> deleteGeo = new ArrayList<>();
                    for (GeoItem geoItem : geoItems) {
                        if (geoItem.getGeoType() == 6) {
                            deleteGeo.add(geoItem);
                        }
                    }
                    Log.i("endless", "deleteGeo.size=" + deleteGeo.size());
                    Log.i("endless", "geoItems.size=" + geoItems.size());
                    for (GeoItem geoItem : deleteGeo) {
                        geoItems.remove(geoItem);
                    }
                    Log.i("endless", "geoItems.size=" + geoItems.size());
                    // The total shrinks by the dropped items so the hasMore check compares like
                    // with like. For example, a total of 25 and a page of 10 with 2 of type 6
                    // leave 8 items and a total of 23. With an empty list, 8 < 23, so hasMore is
                    // true.
                    mPaging.setTotal(mPaging.getTotal() - deleteGeo.size());
                    //将当前加载好的数据添加
                    worksheetList.addAll(geoItems);
                    //当本地数据小于总数据时，还有下一页
                    int count = searchResourceList.size() + worksheetList.size();
                    if (count < mPaging.getTotal()) {
                        hasMore = true;
                    }
                }
            }
        } else {
            // On a non-200 status the body is closed unread, nothing is added and no more pages
            // are reported.
            response.body().close();
        }
        return hasMore;
    }

    private void offLineMode() {
        // loadData runs only once; later passes reuse the distance-filtered list.
        if(currentOffLineAllResourceList == null) {
            loadData();
        }
        // Offline results replace the buffer rather than add to it, since each pass rebuilds the
        // full list of matches.
        worksheetList.clear();
        for (OffLineAllResource resource : currentOffLineAllResourceList) {
            // 资源名中包含了当前的要搜索的名称
            if (!TextUtils.isEmpty(resource.getName()) &&
                    resource.getName().contains(listener.getName())) {
                // Only the name, id, coords and resource type fields are copied into the GeoItem
                // shown in the list.
                GeoItem tmpGeoItem = new GeoItem();
                tmpGeoItem.setName(resource.getName());
                tmpGeoItem.set_id(resource.get_id());
                tmpGeoItem.setCoords(resource.getCoords());
                tmpGeoItem.setResourceType(resource.getResourceType());
                tmpGeoItem.setResourceTypeName(resource.getResourceTypeName());
                worksheetList.add(tmpGeoItem);
            }
        }
    }

    private void loadData() {
        currentOffLineAllResourceList = new ArrayList<>();
        // Restricts rows to the current user and to organisations stored for that user.
        String whereCase = "userId='" + ScoGlobal.userData.getUserId()
                + "' and organization in (select _id from organization where userId='"
                + ScoGlobal.userData.getUserId() + "')";
        OffLineAllResourceDao dao = new OffLineAllResourceDao(mContext);
        List<OffLineAllResource> allResourceList =
                dao.loadAllByWhere(new OffLineAllResource(), whereCase);
        for (OffLineAllResource resource : allResourceList) {
            // 离线时不加载 geoType 为 6 的资源
            if (resource.getGeoType() != 6) {
                // An empty distance turns off the radius filter and keeps every resource that is
                // not of type 6.
                if (TextUtils.isEmpty(distance)) {
                    currentOffLineAllResourceList.add(resource);
                } else {
                    // 加载在指定距离内的资源
                    if (ResourceDistanceUtil.ifResourceInDistance(coords, resource,
                            Double.valueOf(distance))) {
                        currentOffLineAllResourceList.add(resource);
                    }
                }
            }
        }
    }

    /**
     * 对数据的操作全部使用 mBlock 对象来进行同步
     */
    public void clear() {
        // The list is emptied and paging reset before restartAppending, so the next background
        // pass begins from the first page of the new search.
        synchronized (mBlock) {
            Log.v("SearchResources", "current Thread is " +
                    Thread.currentThread() + ", clear");
            searchResourceList.clear();
            stopLastTask();
            mPaging.reset();
            restartAppending();
        }
        // Called after leaving the lock so the view refresh does not hold mBlock.
        notifyDataSetChanged();
    }

    public GeoItem getItemOfPosition(int position) {
        // Positions outside the list return null instead of throwing.
        return position < searchResourceList.size() && position >=0 ?
                searchResourceList.get(position) : null;
    }

    /**
     * 这里才是真正的向 searchResourceList 中添加数据，
     * 把 cacheInBackground() 缓冲在 worksheetList 中的数据移过去。
     */
    @Override
    protected void appendCachedData() {
        synchronized (mBlock) {
            // worksheetList is cleared after copying so the same page is not appended twice.
            searchResourceList.addAll(worksheetList);
            worksheetList.clear();
        }
    }


    /**
     * 删除列表中指定元素的方法
     * @param resId 指定元素的主键
     */
    public void deleteItem(String resId) {
        for (GeoItem geoItem : searchResourceList) {
            if (resId.equals(geoItem.get_id())) {
                // Breaking right after the removal stops the for-each loop from going on over a
                // changed list; only the first matching id is removed.
                searchResourceList.remove(geoItem);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 更新指定元素的名称
     * @param resId 主键
     * @param name 主键之后对应的实体对象的名称
     */
    public void updateItem(String resId, String name) {
        for (GeoItem geoItem : searchResourceList) {
            // Only the first item with a matching id is renamed; if none matches, the list is
            // unchanged but still refreshed.
            if (resId.equals(geoItem.get_id())) {
                geoItem.setName(name);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 由使用这个适配器的 Activity 实现，
     * 提供请求数据的参数，并负责显示提示信息。
     */
    public interface Listener {
        /**
         * Search text used both in the server query and by the offline name filter.
         */
        String getName();
        void showToast(int messageIdentifier);
        /**
         * When true, onLineMode adds the user's organizationId to the request.
         */
        boolean isFilterByOrganization();
    }
}
