/*
 * Shared request/result codes for activity results and the string keys used for Intent extras.
 * Request codes mostly pair with a response code one higher, e.g. 100 and 101 for the customer
 * resource search. Every field is public static and not final, so any code can reassign it at
 * runtime and the values cannot be used as switch case labels.
 */
package com.valnetec.android.sco.common;

public class RequestConstant {
    // 自定义的requestCode
    public static int REQEST_CUSTOMER_SEARCH_RESOURCE = 100;
    public static int RESPONSE_CUSTOMER_SEARCH_RESOURCE = 101;

    public static int REQUEST_WHEEL_TIME_INTENT = 102;
    public static int RESPONSE_WHEEL_TIME_INTENT = 103;

    public static int REQUEST_SCAN_CODE_VALUE = 104;
    public static int RESPONSE_SCAN_CODE_VALUE = 105;

    public static int REQUEST_CAMERA_CODE_VALUE = 106;
    public static int RESPONSE_CAMERA_CODE_VALUE = 107;

    public static int REQUEST_VADIO_CODE_VALUE = 108;
    public static int RESPONSE_VADIO_CODE_VALUE = 109;

    public static int REQUEST_SOUND_RECORD_CODE_VALUE = 110;
    public static int RESPONSE_SOUND_RECORD_CODE_VALUE = 111;

    /**
     * These view codes and the spinner and list codes below have no matching response code.
     */
    public static int REQUEST_PHOTO_VIEW_CODE_VALUE = 112;
    public static int REQUEST_SOUND_VIEW_CODE_VALUE = 113;
    public static int REQUEST_VIDEO_VIEW_CODE_VALUE = 114;
    public static int REQUEST_MAINTENANCE_DETAIL_CODE_VALUE = 115;
    public static int RESPONSE_MAINTENANCE_DETAIL_CODE_VALUE = 116;


    public static int REQUEST_GET_SPINNER_MUL = 117;

    public static int REQUESTCODE_GETREQUEST_MAILLIST = 118;
    public static int REQUESTCODE_GETRESOURCELIST_NOTICE_READ = 119;
    public static int REQUESTCODE_GETREQUEST_MAILGROUPLIST = 120;
    /**
     * 121 and 122 are the request and response pair for picking device resources for a work order.
     */
    public static int REQUESTCODE_TASK_RESOURCE_LIST = 121;//工单选取设备资源
    public static int RESPONSE_TASK_RESOURCE_LIST = 122;//工单选取设备资源


    // 车轮时间 选取的传递的钥匙
    public static String WHEEL_TIME_INTENT_KEY = "picket_time";
    public static String WHEEL_TIME_TYPE_INTENT_KEY = "picket_time_type";
    public static String RESOURCE_TYPE_INTENT_KEY = "resType";
    public static String PARENT_ID_INTENT_KEY = "parentId";
    public static String PROPERTY_NAME_INTENT_KEY = "proertyName";
    public static String GEOITEM_INTENT_KEY = "geoItem";
    public static String SCAN_CODE_VALUE_INTENT_KEY = "barCode";
    public static String RESOURCE_INTENT_KEY = "RESOURCE";
    public static String SUBACTION_LIST_JSON_INTENT_KEY = "subActionListJson";
    public static String SUBBEHAVIORCOFIG = "subBehaviorConfig";
    public static String TITLE = "title";
    public static String START_TIME_INTENT_KEY = "startTime";
    public static String END_TIME_INTENT_KEY = "endTime";
    /**
     * Key for a flag telling the receiving page whether to stop AMap location.
     */
    public static String IS_STOP_GDLOCATION_INTENT_KEY = "isStopGDLocation";
    public static String START_POINT_INTENT_KEY = "startPoint";
    public static String END_POINT_INTENT_KEY = "endPoint";
    public static String WAY_POINT_INTENT_KEY = "wayPoint";
    public static String NAVI_TYPE_INTENT_KEY = "naviType";
    public static String TYPE_INTENT_KEY = "type";
    /**
     * BaseSubTabActivity reads the group object under this key and switches to tab mode when
     * fromType holds "tab".
     */
    public static String GROUP_ENTITY_INTENT_KEY = "groupEntity";
    public static String FROM_TYPE_INTENT_KEY = "fromType";
    public static String TAB_INDEX_INTENT_KEY = "tabIndex";
    public static String TASK_INFO_INTENT_KEY = "taskInfo";
    public static String ID_VALUE_INTENT_KEY = "ids";
    public static String MULTIPLE_VALUE_INTENT_KEY = "multiple";

}
