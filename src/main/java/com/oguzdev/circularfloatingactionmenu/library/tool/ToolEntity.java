/*
 * Holds the settings a caller hands to ToolUtils for one floating menu, and it also serves as the
 * event that reports which role was tapped. Roles are integer codes kept in order in roles. Each
 * role is looked up in iconMap for a font glyph or in drawableMap for a bitmap, and in iconNameMap
 * for its label. iconMap is static and shared by every instance, while the bitmap and label maps
 * belong to each instance. The constructor fills the eight built-in roles before any addRole call
 * can add or replace entries.
 */
package com.oguzdev.circularfloatingactionmenu.library.tool;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 *  Bean类 调用工具的时候需要设置这个类
 *
*/
public class ToolEntity {
    /**
     * Built-in role codes 1 to 8. The constructor gives each one a glyph and a Chinese label, and
     * the code of a tapped role comes back as resultCode.
     */
    public  static final int SUBMIT = 1;
    public static final  int PHOTO = 2;
    public static final  int QRCODE = 3;
    public static final int SOUND = 4;
    public static final int VIDEO = 5;
    public static  final int EDIT = 6;
    public static  final int DELETE = 7;
    public static  final int DISPATCH = 8;

    /**
     * Static and shared, so addRole with an IIcon changes that role's glyph for all instances.
     * Each new instance re-puts the eight defaults, so a custom glyph on codes 1 to 8 is
     * overwritten by the next construction.
     */
    static Map<Integer,IIcon> iconMap = new HashMap<>();

    private RelativeLayout parentView;

    private int blowViewId;

    private List<Integer> roles = new ArrayList<>();

    private Drawable backgroundDrawable;

    private int requestCode;

    private int resultCode;

    /**
     * Distance by which ToolUtils lifts the main button from the bottom. A value of 0 or less
     * places the button at the right center instead.
     */
    private int toBottomHeight = 240;

    private String resultName;

    /**
     * 0 means unset, so white is used. Any other value tints the labels and glyphs.
     */
    private int textColor = 0;

    /**
     * 通过 role 获取到对应的 Bitmap
     * */
    Map<Integer,Bitmap> drawableMap = new HashMap<>();

    Map<Integer,String> iconNameMap = new HashMap<>();

    public ToolEntity() {
        initIconMap();
        initIconNameMap();
    }

    public List<Integer> getRoles() {
        return roles;
    }

    public void setRoles(List<Integer> roles) {
        this.roles = roles;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Appends to the live list and returns it, so a caller that edits the result edits this
     * entity's roles.
     */
    public List<Integer> addRole(Integer role){
        roles.add(role);
        return roles;
    }

    public void clearRoles(){
        roles.clear();
    }

    public IIcon getSubActionIconId(Integer key) {
        return iconMap.get(key);
    }

    public String getResultName() {
        return resultName;
    }

    public void setResultName(String resultName) {
        this.resultName = resultName;
    }

    private void initIconMap(){
        iconMap.put(SUBMIT, GoogleMaterial.Icon.gmd_backup);
        iconMap.put(PHOTO, GoogleMaterial.Icon.gmd_camera);
        iconMap.put(QRCODE, GoogleMaterial.Icon.gmd_crop);
        iconMap.put(SOUND, GoogleMaterial.Icon.gmd_audiotrack);
        iconMap.put(VIDEO, GoogleMaterial.Icon.gmd_camera_roll);
        iconMap.put(EDIT, GoogleMaterial.Icon.gmd_create);
        iconMap.put(DELETE, GoogleMaterial.Icon.gmd_clear);
        iconMap.put(DISPATCH, GoogleMaterial.Icon.gmd_crop);
    }

    public String getSubActionIconName(Integer key) {
        return iconNameMap.get(key);
    }

    private void initIconNameMap(){
        iconNameMap.put(SUBMIT, "提交");
        iconNameMap.put(PHOTO, "拍照");
        iconNameMap.put(QRCODE, "二维码");
        iconNameMap.put(SOUND, "录音");
        iconNameMap.put(VIDEO, "录像");
        iconNameMap.put(EDIT, "编辑");
        iconNameMap.put(DELETE, "删除");
        iconNameMap.put(DISPATCH, "调度");
    }

    public int getToBottomHeight() {
        return toBottomHeight;
    }

    public void setToBottomHeight(int toBottomHeight) {
        this.toBottomHeight = toBottomHeight;
    }

    /**
     * A role code that is already present is appended again, so the menu shows a second button for
     * it.
     */
    public  void addRole(int roleCode,String name,IIcon iIcon){
        iconMap.put(roleCode,iIcon);
        iconNameMap.put(roleCode,name);
        roles.add(roleCode);
    }

    /**
     * Stores the bitmap only in this instance's drawableMap. Roles added this way are drawn by
     * getSubImageViewByPng.
     */
    public  void addRole(int roleCode,String name,Bitmap d){
        drawableMap.put(roleCode,d);
        iconNameMap.put(roleCode,name);
        roles.add(roleCode);
    }

    public Bitmap getSubActionBitmap(Integer key){
        return drawableMap.get(key);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Size of the shared glyph map: 8 after the first construction, plus any extra codes added
     * with a glyph.
     */
    public static int getIconMapSize(){
        return iconMap.size();
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public RelativeLayout getParentView() {
        return parentView;
    }

    public void setParentView(RelativeLayout parentView) {
        this.parentView = parentView;
    }

    public int getBlowViewId() {
        return blowViewId;
    }

    public void setBlowViewId(int blowViewId) {
        this.blowViewId = blowViewId;
    }
}
