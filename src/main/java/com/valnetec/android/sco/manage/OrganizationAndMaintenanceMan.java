/*
 * Holds one app-wide list of organizations and one of maintenance users in memory, and answers
 * lookups between names, ids and organization subtrees over them. The sendGet… methods send
 * requests through ApiService, tagged with the two request codes and carrying a JSON body built
 * from ScoGlobal.userData. The JsonElement setters replace the lists with Gson-parsed data and
 * sort the user list. For subtree queries, the named organization's id seeds a list, and getSubOrg
 * keeps adding children whose parent is already listed until a pass adds none. Single lookups are
 * linear scans that return the first match or null.
 */
package com.valnetec.android.sco.manage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.entity.MaintenanceMan;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.Organization;
import com.valnetec.android.sco.utils.CommonUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * {@link com.valnetec.android.sco.entity.Organization} and
 * {@link com.valnetec.android.sco.entity.MaintenanceMan}
 */
public class OrganizationAndMaintenanceMan {
    /**
     * Request codes are passed as the first NetCommand argument to tag the two request kinds.
     */
    public static final int REQUEST_CODE_GET_ORGANIZATION_LIST = 68608;
    public static final int REQUEST_CODE_GET_MAINTENANCE_LIST = 1103753;
    private final String TAG = "Organization";
    private List<Organization> organizationList = new ArrayList<>();
    private List<MaintenanceMan> maintenanceManList = new ArrayList<>();
    private ApiService apiService = new ApiService();
    private OrganizationAndMaintenanceMan() {
    }

    /**
     * Created on the first getInstance() call; every later call returns this same object.
     */
    private static OrganizationAndMaintenanceMan gInstance;

    public static OrganizationAndMaintenanceMan getInstance() {
        if (gInstance == null)
            gInstance = new OrganizationAndMaintenanceMan();
        return gInstance;
    }

    public List<Organization> getOrganizationList() {
        return organizationList;
    }

    /**
     * Stores the caller's list reference directly; later changes by the caller show here.
     */
    public void setOrganizationList(List<Organization> organizationList) {
        this.organizationList = organizationList;
    }

    public List<MaintenanceMan> getMaintenanceManList() {
        return maintenanceManList;
    }

    public void setMaintenanceManList(List<MaintenanceMan> maintenanceManList) {
        this.maintenanceManList = maintenanceManList;
    }

    /**
     * Returns the first organization whose name matches, or null; every organization must have a
     * non-null name.
     */
    public String getIdByOrganizationName(String organizationName) {
        for (Organization tmp : organizationList) {
            if (tmp.getName().equals(organizationName)) {
                return tmp.get_id();
            }
        }
        return null;
    }

    /**
     * @param organizationName
     * @return the id of the named organization followed by the ids of all its sub-organizations;
     * empty if no organization has that name
     */
    public List<String> getIdsByOrganizationName(String organizationName) {
        List<String> ids = new ArrayList<>();
        for (Organization tmp : organizationList) {
            if (tmp.getName().equals(organizationName)) {
                ids.add(tmp.get_id());
                // Only the first organization with that name becomes the root of the subtree.
                break;
            }
        }
        // With no match, ids stays empty, and getSubOrg adds nothing because no parent id is in an
        // empty list; a null name therefore yields an empty list.
        getSubOrg(ids);
        return ids;
    }

    /**
     * Example: A is the root, B's parent is A and C's parent is B. With ids [A] and B listed
     * before C, one pass adds B then C, because contains sees each addition immediately; a second
     * pass adds nothing and stops. If C is listed before B, pass one adds only B, pass two adds C
     * and pass three stops.
     */
    private void getSubOrg(List<String> ids) {
        boolean isbreak = true;
        for (Organization tmp : organizationList) {
            // The second check keeps ids unique, and recursion continues only after a pass adds a
            // new id, so the walk ends even if parent links form a loop.
            if (ids.contains(tmp.getParentid()) && !ids.contains(tmp.get_id())) {
                ids.add(tmp.get_id());
                isbreak = false;
            }
        }
        if (!isbreak) {
            getSubOrg(ids);
        }

    }

    /**
     * Returns the id of the first user with that name, or null.
     */
    public String getIdByMaintenancePerson(String maintenancePerson) {
        for (MaintenanceMan tmp : maintenanceManList) {
            if (tmp.getUserName().equals(maintenancePerson)) {
                return tmp.getUserId();
            }
        }
        return null;
    }
    /**
     * Reverse lookup: returns the first name for the id, or null; every user must have a non-null
     * id.
     */
    public String getMaintenancePersonById(String personId){
        for(MaintenanceMan man:maintenanceManList){
            if(man.getUserId().equals(personId)){
                return man.getUserName();
            }
        }
        return null;
    }

    public void setOrganizationList(JsonElement jsonElement) {
        Type type = new TypeToken<List<Organization>>() {
        }.getType();
        // Replaces the whole list with the parsed JSON array.
        this.organizationList = GsonUtil.fromJson(jsonElement, type);
    }

    public void setMaintenanceManList(JsonElement jsonElement) {
        Type type = new TypeToken<List<MaintenanceMan>>() {
        }.getType();
        this.maintenanceManList = GsonUtil.fromJson(jsonElement, type);
        // Sorting happens on every load, so all name lists built from this list follow the order
        // set by CommonUtils.sortMaintenanceManList.
        CommonUtils.sortMaintenanceManList(maintenanceManList);
    }

    public List<String> getMaintenanceManListString() {
        // A null name yields no organization ids, so this returns every user's name.
        return getMaintenanceManListByOrganizationName(null);
    }

    /**
     * @return names of all users whose role is "3" or "1"
     */
    public List<String> getAllManWithMaintenanceRoleListString() {
        List<String> resultList = new ArrayList<>();
        for (MaintenanceMan man : maintenanceManList) {
            // Roles are compared as whole strings, so only a value of exactly "3" or "1" matches.
            if ("3".equals(man.getRoles()) || "1".equals(man.getRoles())) {
                resultList.add(man.getUserName());
            }
        }
        return resultList;
    }

    /**
     * @param organizationName
     * @return names of the users in the organization and its sub-organizations;
     * all users if no organization matches
     */
    public List<String> getMaintenanceManListByOrganizationName(String organizationName) {
        List<String> orgIds = getIdsByOrganizationName(organizationName);
        List<String> result = new ArrayList<>();
        for (MaintenanceMan tmp : maintenanceManList) {
            // With a non-empty filter, a user is kept only when their organization id is the named
            // organization or one of its descendants.
            if (orgIds.isEmpty() || orgIds.contains(tmp.getOrganizationId()))
                result.add(tmp.getUserName());
        }
        return result;
    }

    public void sendGetOrganizationListNetResult(String imei) {
        // The request body holds the imei and the current user's ids.
        apiService.execute(new NetCommand(REQUEST_CODE_GET_ORGANIZATION_LIST, "getOrganizationList",
                getOrganizationJsonObject(imei).toString()));
    }

    public void sendGetMaintenanceListNetResult(String imei) {
        apiService.execute(new NetCommand(REQUEST_CODE_GET_MAINTENANCE_LIST, "getMaintenanceManList",
                getOrganizationJsonObject(imei).toString()));
    }

    @NonNull
    private JsonObject getOrganizationJsonObject(String imei) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("imei", imei);
        jsonObject.addProperty("userId", ScoGlobal.userData.getUserId());
        jsonObject.addProperty("companyId", ScoGlobal.userData.getCompanyId());
        jsonObject.addProperty("organizationId", ScoGlobal.userData.getOrganizationId());
        Log.v(TAG, "json is " + jsonObject.toString());
        return jsonObject;
    }


    /**
     * Same request as the one-argument form, but the caller chooses the organization.
     */
    public void sendGetMaintenanceListNetResult(String imei, String organizationId) {
        apiService.execute(new NetCommand(REQUEST_CODE_GET_MAINTENANCE_LIST, "getMaintenanceManList",
                getOrganizationJsonObject(imei, organizationId).toString()));
    }

    @NonNull
    private JsonObject getOrganizationJsonObject(String imei, String organizationId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("imei", imei);
        jsonObject.addProperty("userId", ScoGlobal.userData.getUserId());
        jsonObject.addProperty("companyId", ScoGlobal.userData.getCompanyId());
        // A null, empty or whitespace-only id falls back to the user's own organization.
        if (StringUtils.isNotBlank(organizationId)) {
            jsonObject.addProperty("organizationId", organizationId);
        } else {
            jsonObject.addProperty("organizationId", ScoGlobal.userData.getOrganizationId());
        }
        Log.v(TAG, "json is " + jsonObject.toString());
        return jsonObject;
    }

    /**
     * getOrganizationListString
     *
     * @return Organization names
     */
    public List<String> getOrganizationListString() {
        // Names keep the list order and may repeat if two organizations share a name.
        List<String> result = new ArrayList<>();
        for (Organization tmp : organizationList) {
            result.add(tmp.getName());
        }
        return result;
    }

    /**
     * @param maintenanceManName MaintenanceMan name
     * @return null if the user or its organization is not found
     */
    public String getOrganizationNameByMaintenanceManName(@NonNull String maintenanceManName) {
        // Both lists must be loaded: the user is found by name, and the organization is then
        // resolved by id.
        for (MaintenanceMan man : maintenanceManList) {
            if (man.getUserName().equals(maintenanceManName)) {
                return getOrganizationNameById(man.getOrganizationId());
            }
        }
        return null;
    }

    /**
     * @param id Organization ID
     * @return null if not found
     */
    @Nullable
    private String getOrganizationNameById(@NonNull String id) {
        for (Organization organization : organizationList) {
            // Calling equals on the argument means organizations with a null id are skipped
            // instead of throwing.
            if (id.equals(organization.get_id())) {
                return organization.getName();
            }
        }
        return null;
    }
}
