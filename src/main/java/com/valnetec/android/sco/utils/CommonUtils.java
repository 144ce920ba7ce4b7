/*
 * Static helpers shared by screens: joining and splitting strings, reading a String property
 * through its getter by reflection, offsetting and comparing map coordinates, sorting lists by
 * name, building a dropdown adapter and hiding the soft keyboard. The five sort methods share one
 * ordering through compareNames. The reflection lookup merges a class's own fields with those of
 * its direct superclass before resolving each getter. No state is kept between calls.
 */
package com.valnetec.android.sco.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;

import com.amap.api.maps.model.LatLng;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.entity.MaintenanceMan;
import com.valnetec.android.sco.entity.ManagementPersonnelList;
import com.valnetec.android.sco.entity.Organization;
import com.valnetec.android.sco.manage.attendance.PersonBase;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CommonUtils {
    /**
     * @param strings 需要转换的字符串数组
     * @param split   分隔符
     * @return 以分隔符为间隔的字符串
     */
    public static String listToString(List<String> strings, String split) {
        String printStr = "";
        for (String str : strings) {
            printStr += str + split;
        }
        // One character is cut from the end to drop the last separator, e.g. [a, b] with ","
        // builds "a,b," and returns "a,b"; an empty list skips the cut and returns "".
        if (!strings.isEmpty()) printStr = printStr.substring(0, printStr.length() - 1);
        return printStr;
    }

    /**
     * 将字符串按分隔符进行分割
     * @param strings 需要转换的字符串
     * @param split   分隔符
     * @return 以分隔符为间隔的字符串数组
     */
    public static List<String> stringToList(String strings, String split) {
        List<String> strList = new ArrayList<String>();
        // String.split treats split as a regular expression, so "." or "|" must be escaped, and
        // trailing empty pieces are dropped: "a,b,," with "," gives [a, b].
        for (String str : strings.split(split)) {
            strList.add(str);
        }
        return strList;
    }

    /**
     * 取得实体中属性的值
     *
     * @param obj       实体
     * @param fieldname 实体字段名称
     * @return 实体字段值
     */
    public static String getValueFromObjectByName(Object obj, String fieldname) {
        try {
            String strReturn = "";
            Class<?> clazz = obj.getClass();
            Field[] fields = clazz.getDeclaredFields();
            // Only the direct superclass is merged in; fields declared further up the hierarchy
            // are not looked at.
            if (!obj.getClass().getSuperclass().equals(Object.class)) {
                // 需要处理父类成员变量
                Field[] parentFields = obj.getClass().getSuperclass().getDeclaredFields();
                fields = getMergeArray(fields, parentFields);
            }
            // The getter of every field that has one is invoked, not just the matching one; a
            // match whose type is not String, or that has no getter, leaves the result as "". If
            // both classes declare the name, the superclass field comes later and its value wins.
            for (Field field : fields) {
                Method method = getGetMethod(clazz, field);
                if (method != null) {
                    Object o = method.invoke(obj);
                    String name = field.getName();
                    if (name.equals(fieldname)) {
                        Class<?> type = field.getType();
                        if (type == String.class) {
                            strReturn = (String) o;
                        }
                    }
                }
            }
            return strReturn;
        } catch (Exception e) {
            // Any reflection failure, including an exception thrown inside a getter, is rethrown
            // unchecked with the original as its cause.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private static Method getGetMethod(Class<?> clazz, Field field) {
        String fieldName = field.getName();
        // Bean-style name: field "name" gives "getName"; "is" getters for booleans are not looked
        // up.
        String methodName = "get" + fieldName.substring(0,1).toUpperCase() + fieldName.substring(1);
        Method method = null;
        try {
            // getDeclaredMethod sees only methods declared on this class, so a getter declared in
            // the superclass is found only through the fallback below.
            method = clazz.getDeclaredMethod(methodName);
        } catch (NoSuchMethodException e) {
            try {
                if (!clazz.getSuperclass().equals(Object.class))
                    method = clazz.getSuperclass().getDeclaredMethod(methodName);
            } catch (NoSuchMethodException e1) {
                // 什么都不做
            }
        }
        return method;
    }

    private static Field[] getMergeArray(Field[] al, Field[] bl) {
        Field[] c = new Field[al.length + bl.length];
        // The class's own fields come first and the superclass fields follow, which sets the order
        // the caller walks them in.
        System.arraycopy(al, 0, c, 0, al.length);
        System.arraycopy(bl, 0, c, al.length, bl.length);
        return c;
    }

    private static int compareNames(String lhs, String rhs) {
        boolean lBlank = StringUtils.isBlank(lhs), rBlank = StringUtils.isBlank(rhs);
        // Blank means null, empty or whitespace only. Two blanks compare equal; a single blank
        // returns 1 when on the left and -1 when on the right, so it sorts after the non-blank
        // name.
        if (lBlank || rBlank) return lBlank == rBlank ? 0 : (lBlank ? 1 : -1);
        // Collator.getInstance uses the default locale, so the resulting order follows the device
        // language; comparing CollationKeys gives the same result as Collator.compare.
        Collator instance = Collator.getInstance();
        return instance.getCollationKey(lhs).compareTo(instance.getCollationKey(rhs));
    }

    /**
     * 已知某点的经纬度坐标为(Glon,Glat)，距离该点的距离为l，角度为b的位置点经纬度为(BJD,BWD)
     * 其中，l的单位为km，b的单位为角度(正北为0°, 正东为90°)，经纬度单位为度。计算方法如下：
     *
     * @param gpspoint1 经纬度点1
     * @param l         距离
     * @param b         角度
     * @return 经纬度点2
     */
    public static LatLng GetJWDB(LatLng gpspoint1, double l, double b) {
        double GLAT = gpspoint1.latitude;
        double GLON = gpspoint1.longitude;
        // 地球近似看作椭球，赤道半径Ra=6378.137km,地轴半径Rb=6356.725km
        double Ra = 6378137, Rb = 6356725;
        // Splits the distance into east (dx) and north (dy) parts in metres, e.g. l = 1 and b = 90
        // gives dx = 1000 and dy close to 0.
        double dx = 1000 * l * Math.sin(Math.PI * b / 180);//单位m
        double dy = 1000 * l * Math.cos(Math.PI * b / 180);//单位m
        // Lc moves linearly from the equatorial radius at latitude 0 to the polar radius at
        // latitude 90.
        double Lc = Rb + (Ra - Rb) * (90 - GLAT) / 90;
        // Ed is the radius of the latitude circle; it falls to 0 at latitude 90, where dx / Ed is
        // no longer finite.
        double Ed = Lc * Math.cos(GLAT * Math.PI / 180);
        // Metre offsets divided by radii are angles in radians, added to the start point's radians
        // and turned back into degrees; e.g. at latitude 0, 1 km due north adds 1000 / 6378137
        // rad, about 0.009 degrees of latitude.
        double BJD = 180 * (dx / Ed + GLON * Math.PI / 180) / Math.PI;
        double BWD = 180 * (dy / Lc + GLAT * Math.PI / 180) / Math.PI;
        // LatLng takes latitude first, so BWD comes before BJD.
        return new LatLng(BWD, BJD);
    }

    /*
     * Method gps2d ：根据两个位置的经纬度，计算点b相对点a的方位角(单位为度)
     * @param gpsa
     * @param gpsb
     * @return
     */
    public static double gps2d(LatLng gpsa, LatLng gpsb) {
        double lat_a = gpsa.latitude;
        double lng_a = gpsa.longitude;
        double lat_b = gpsb.latitude;
        double lng_b = gpsb.longitude;
        double ew1, ns1, ew2, ns2;
        // 经纬度转换成弧度
        ew1 = lng_a * Math.PI / 180.0;
        ns1 = lat_a * Math.PI / 180.0;
        ew2 = lng_b * Math.PI / 180.0;
        ns2 = lat_b * Math.PI / 180.0;
        double theta;
        double sd = 0.00;
        sd = Math.sin(ns1) * Math.sin(ns2) + Math.cos(ns1) * Math.cos(ns2) * Math.cos(ew2 - ew1);
        sd = Math.sqrt(1 - sd * sd);
        // atan2 covers the full -180..180 range, so a point due south gives 180 and one due north
        // gives 0. For identical points the result is 0. Example: a = (0, 0) and b = (0, 1)
        // give 90.
        theta = Math.atan2(Math.cos(ns2) * Math.sin(ew2 - ew1),
                Math.cos(ns1) * Math.sin(ns2) - Math.sin(ns1) * Math.cos(ns2) * Math.cos(ew2 - ew1));
        // Bearings west of north come out negative, e.g. a = (0, 0) and b = (0, -1) give -90, so a
        // caller needing 0 to 360 has to add 360 itself.
        theta = theta * 180.0 / Math.PI; // 弧度转换成角度
        return theta;
    }

    /***
     * 对List<PersonBase>按姓名排序
     * @param personBaseList 人员列表
     */
    public static void sortPersonBaseList(List<PersonBase> personBaseList) {
        // Sorts the given list in place, so it must be modifiable.
        Collections.sort(personBaseList, new Comparator<PersonBase>() {
            public int compare(PersonBase lhs, PersonBase rhs) {
                // Null or blank names are placed after all other names.
                // Otherwise names are ordered by the Collator for the default locale. The other
                // sort methods below follow the same rule.
                int downToUp = compareNames(lhs.getName(), rhs.getName());
                Collator instance = Collator.getInstance();
                // For two non-blank names the collation result replaces the value from
                // compareNames; both use the default-locale Collator, so they agree.
                if (StringUtils.isNotBlank(lhs.getName()) && StringUtils.isNotBlank(rhs.getName()))
                    downToUp = instance.getCollationKey(lhs.getName())
                            .compareTo(instance.getCollationKey(rhs.getName()));
                return downToUp;
            }
        });
    }

    /***
     * 对List<MaintenanceMan>按姓名排序
     * @param maintenanceMans 人员列表
     */
    public static void sortMaintenanceManList(List<MaintenanceMan> maintenanceMans) {
        Collections.sort(maintenanceMans, new Comparator<MaintenanceMan>() {
            public int compare(MaintenanceMan lhs, MaintenanceMan rhs) {
                // The sort key here is getUserName; null or blank user names go last.
                int downToUp = compareNames(lhs.getUserName(), rhs.getUserName());
                Collator instance = Collator.getInstance();
                if (StringUtils.isNotBlank(lhs.getUserName()) && StringUtils.isNotBlank(rhs.getUserName()))
                    downToUp = instance.getCollationKey(lhs.getUserName())
                            .compareTo(instance.getCollationKey(rhs.getUserName()));
                return downToUp;
            }
        });
    }

    /***
     * 对List<Organization>按名称排序
     * @param organizationList 组织列表
     */
    public static void sortOrganizationList(List<Organization> organizationList) {
        Collections.sort(organizationList, new Comparator<Organization>() {
            public int compare(Organization lhs, Organization rhs) {
                int downToUp = compareNames(lhs.getName(), rhs.getName());
                Collator instance = Collator.getInstance();
                if (StringUtils.isNotBlank(lhs.getName()) && StringUtils.isNotBlank(rhs.getName()))
                    downToUp = instance.getCollationKey(lhs.getName())
                            .compareTo(instance.getCollationKey(rhs.getName()));
                return downToUp;
            }
        });
    }

    /***
     * 对List<ManagementPersonnelList>按姓名排序
     * @param personBaseList 人员列表
     */
    public static void sortManagementPersonnelList(List<ManagementPersonnelList> personBaseList) {
        Collections.sort(personBaseList, new Comparator<ManagementPersonnelList>() {
            public int compare(ManagementPersonnelList lhs, ManagementPersonnelList rhs) {
                int downToUp = compareNames(lhs.getName(), rhs.getName());
                Collator instance = Collator.getInstance();
                if (StringUtils.isNotBlank(lhs.getName()) && StringUtils.isNotBlank(rhs.getName()))
                    downToUp = instance.getCollationKey(lhs.getName())
                            .compareTo(instance.getCollationKey(rhs.getName()));
                return downToUp;
            }
        });
    }

    /***
     * 对List<String>按中文姓名排序
     * @param names 人员姓名列表
     */
    public static void sortStringList(List<String> names) {
        Collections.sort(names, new Comparator<String>() {
            public int compare(String lhs, String rhs) {
                // The strings themselves are compared, so null entries are treated as blank and go
                // last instead of throwing.
                int downToUp = compareNames(lhs, rhs);
                Collator instance = Collator.getInstance();
                if (StringUtils.isNotBlank(lhs) && StringUtils.isNotBlank(rhs))
                    downToUp = instance.getCollationKey(lhs)
                            .compareTo(instance.getCollationKey(rhs));
                return downToUp;
            }
        });
    }

    /**
     * 获取字符串list的adapter
     * @param context 上下文
     * @param groupNames 待转换的字符串列表
     * @return ArrayAdapter<String>
     */
    @NonNull
    public static ArrayAdapter<String> getStringArrayAdapter(Context context, @NonNull List<String> groupNames) {
        // Each string becomes one row of the app's one-line dropdown layout; the adapter keeps
        // groupNames as its backing list, so later edits to that list show after
        // notifyDataSetChanged.
        return new ArrayAdapter<>(context,
                R.layout.my_dropdown_item_1line, groupNames);
    }

    /**
     * 隐藏虚拟键盘
     * @param context 当前Activity
     */
    public static void hideSoftInput(Context context){
        // context must be an Activity or the cast throws ClassCastException; with no focused view
        // nothing is hidden.
        if (((Activity) context).getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard shown with SHOW_FORCED open.
            manager.hideSoftInputFromWindow(((Activity) context)
                            .getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
