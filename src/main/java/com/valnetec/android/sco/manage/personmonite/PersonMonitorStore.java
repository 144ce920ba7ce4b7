/*
 * Builds and sends the query for online persons and turns the reply into a list of Data records.
 * Organization and maintenance-man lists are held by the object from
 * OrganizationAndMaintenanceMan.getInstance. This class passes fetches, storage and most name
 * lookups on to that object. Replies are routed by command id: a caller checks isMyRequest, then
 * hands the payload to dealWithData, which stores it by kind. dataList is the only list owned
 * here; each online-person reply replaces it, and getData and getDataListName read it in matching
 * order.
 */
package com.valnetec.android.sco.manage.personmonite;

import android.support.annotation.NonNull;
import android.util.Log;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.entity.MaintenanceMan;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.Organization;
import com.valnetec.android.sco.manage.OrganizationAndMaintenanceMan;
import com.valnetec.android.sco.utils.GsonUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PersonMonitorStore {
    private final String TAG = PersonMonitorStore.class.getSimpleName();
    /**
     * Command ids that tag outgoing NetCommands and identify replies; isMyRequest and dealWithData
     * accept exactly these three.
     */
    static final int REQUEST_CODE_GET_ON_LINE_MAN = 0xa00356;
    static final int REQUEST_CODE_GET_ORGANIZATION_LIST = 0x010c00;
    static final int REQUEST_CODE_GET_MAINTENANCE_LIST = 0x10d789;
    /**
     * One online-person record from a reply. All fields stay as the strings received, coords
     * included, with no parsing here.
     */
    public static class Data implements Serializable {
        String userId;
        String userName;
        String loginTime;
        @SuppressWarnings("unused")
        String logoutTime;
        String coords;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getLoginTime() {
            return loginTime;
        }

        public void setLoginTime(String loginTime) {
            this.loginTime = loginTime;
        }

        public String getLogoutTime() {
            return logoutTime;
        }

        public void setLogoutTime(String logoutTime) {
            this.logoutTime = logoutTime;
        }

        public String getCoords() {
            return coords;
        }

        public void setCoords(String coords) {
            this.coords = coords;
        }
    }

    /**
     * Replaced, not appended to, by getDataList; an index here matches the same index in the list
     * from getDataListName.
     */
    public List<Data> dataList;
    private OrganizationAndMaintenanceMan organizationAndMaintenanceMan;
    private ApiService apiService;

    public PersonMonitorStore () {
        dataList = new ArrayList<>();
        // Obtained through getInstance rather than created here; every list, lookup and fetch call
        // below goes to this object.
        organizationAndMaintenanceMan = OrganizationAndMaintenanceMan.getInstance ();
        apiService = new ApiService();
    }

    public List<Data> getDataList(JsonElement jsonArray){
        // The anonymous TypeToken subclass keeps the List<Data> element type, which erasure would
        // otherwise drop.
        Type type = new TypeToken<List<Data>>(){}.getType();
        dataList = GsonUtil.fromJson(jsonArray, type);
        return dataList;
    }

    public void setOrganizationList(JsonElement jsonElement) {
        organizationAndMaintenanceMan.setOrganizationList(jsonElement);
    }

    public void setMaintenanceManList(JsonElement jsonElement) {
        organizationAndMaintenanceMan.setMaintenanceManList(jsonElement);
    }

    /**
     * Linear search that returns the _id of the first organization whose name equals name exactly
     * (case-sensitive). When none matches it returns the empty string, so callers test for ""
     * rather than null.
     */
    public String getOrganizationByName(@NonNull String name) {
        for (Organization organization : organizationAndMaintenanceMan.getOrganizationList()) {
            if( organization.getName ().equals ( name ) )
                return organization.get_id ();
        }
        return "";
    }

    /**
     * Both the organization id and the user name must match. With two men of the same name in
     * different organizations, orgId decides which userId is returned; "" means no entry matched.
     */
    public String getMaintenanceManByName(@NonNull String orgId, @NonNull String personName) {
        for (MaintenanceMan maintenanceMan : organizationAndMaintenanceMan.getMaintenanceManList()) {
            if( maintenanceMan.getOrganizationId ().equals ( orgId ) && personName.equals ( maintenanceMan.getUserName () ) )
                return maintenanceMan.getUserId ();
        }
        return "";
    }

    /**
     * Parses the reply into dataList first, so the returned names line up with getData(position).
     */
    public List<String> getDataListName(JsonElement jsonElement){
        getDataList(jsonElement);
        return getDataListName();
    }

    public Data getData(int position) {
        return dataList.get(position);
    }

    /**
     * Copies each Data's userName in order; a null name stays a null entry, and an empty dataList
     * gives an empty list.
     */
    @NonNull
    public List<String> getDataListName() {
        List<String> dataListString = new ArrayList<> ();
        for (Data data : dataList) {
            dataListString.add( data.getUserName () );
        }
        return dataListString;
    }

    public boolean isMyRequest(int commandId) {
        switch (commandId){
            case REQUEST_CODE_GET_ORGANIZATION_LIST:
                return true;
            case REQUEST_CODE_GET_MAINTENANCE_LIST:
                return true;
            case REQUEST_CODE_GET_ON_LINE_MAN:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only call this with an id for which isMyRequest is true; any other id throws
     * IllegalStateException. Organization and maintenance lists go to the shared object, and
     * online-person data replaces dataList.
     */
    public void dealWithData(int commandId, JsonElement data) {
        switch (commandId){
            case REQUEST_CODE_GET_ORGANIZATION_LIST:
                setOrganizationList(data);
                break;
            case REQUEST_CODE_GET_MAINTENANCE_LIST:
                setMaintenanceManList(data);
                break;
            case REQUEST_CODE_GET_ON_LINE_MAN:
                getDataList(data);
                break;
            default:
                throw new IllegalStateException("you should not come here");
        }
    }

    public void sendGetOnLineManNetRequest(SearchLayout.ResultObject resultObject, String imei){
        sendGetOnLineManNetRequest ( getJsonString ( resultObject, imei ) );
    }

    public String getJsonString(SearchLayout.ResultObject resultObject, String imei){
        return getOrganizationJsonObject ( resultObject, imei ).toString ();
    }

    /**
     * Null values are left out by jsonObjectAddProperty, and SearchLayout.getText turns blank
     * inputs into null, so empty form fields never appear as keys. For example, with only person
     * "A" filled and no organization match, the body holds imei, startTime and endTime when set,
     * the logged-in user's organization, maintenance "A", pageNumber 1 and pageSize 1000.
     */
    public JsonObject getOrganizationJsonObject(SearchLayout.ResultObject resultObject, String imei) {
        JsonObject jsonObject = new JsonObject();

        jsonObjectAddProperty ( jsonObject, "imei", imei );
        jsonObjectAddProperty ( jsonObject, "startTime", resultObject.fromTime );
        jsonObjectAddProperty ( jsonObject, "endTime", resultObject.toTime );
        String organizationId = organizationAndMaintenanceMan.getIdByOrganizationName ( resultObject.organization );
        // An unknown or empty organization name falls back to the logged-in user's organization
        // id; if that is also null, the key is omitted.
        if( organizationId == null )
            organizationId = ScoGlobal.userData.getOrganizationId ();
        jsonObjectAddProperty ( jsonObject, "organization", organizationId );
        jsonObjectAddProperty ( jsonObject, "maintenance", resultObject.person );
        // Only the first page, sized 1000, is requested; no further pages are fetched here.
        jsonObject.addProperty("pageNumber", 1);
        jsonObject.addProperty("pageSize", 1000);
        Log.v(TAG, "json is " + jsonObject.toString() );
        return jsonObject;
    }

    private void jsonObjectAddProperty(@NonNull JsonObject jsonObject, @NonNull String key, String value) {
        if (value != null)
            jsonObject.addProperty(key, value);
    }

    public void sendGetOnLineManNetRequest(String jsonStr) {
        // Tagged with REQUEST_CODE_GET_ON_LINE_MAN so the reply can be routed back through
        // isMyRequest and dealWithData.
        apiService.execute ( new NetCommand( REQUEST_CODE_GET_ON_LINE_MAN, "getOnLineMan", jsonStr ) );
    }

    public void sendGetOrganizationListNetResult(String imei) {
        organizationAndMaintenanceMan.sendGetOrganizationListNetResult ( imei );
    }

    public void sendGetMaintenanceListNetResult(String imei) {
        organizationAndMaintenanceMan.sendGetMaintenanceListNetResult ( imei );
    }

    public List<String> getMaintenanceManListString() {
        return organizationAndMaintenanceMan.getMaintenanceManListString ();
    }

    public List<String> getMaintenanceManListString(String organizationName) {
        return organizationAndMaintenanceMan.getMaintenanceManListByOrganizationName ( organizationName );
    }

    public List<String> getOrganizationListString() {
        return organizationAndMaintenanceMan.getOrganizationListString ();
    }

    public String getOrganizationNameByPerson(@NonNull String name) {
        return organizationAndMaintenanceMan.getOrganizationNameByMaintenanceManName(name);
    }
}
