/*
 * Maps menu display names to drawable icon ids. getIconIdFromName scans the constants in
 * declaration order, returns the first whose name matches exactly, and falls back to the ic_qita
 * drawable.
 */
package com.valnetec.android.sco.common;

import com.valnetec.android.sco.R;

public enum IconEnum {
	ICON_YONGHU("用户信息",R.drawable.ic_yonghu),
	ICON_CAIJI("采集",R.drawable.ic_caiji),
	ICON_GONGGAO("公告通知",R.drawable.ic_gonggao),
	ICON_KAOQIN("考勤管理",R.drawable.ic_kaoqin),
	ICON_QITAI("其他",R.drawable.ic_qita),
	ICON_SHEZHI("设置",R.drawable.ic_shezhi),
	ICON_SHOUYE("首页",R.drawable.ic_shouye),
	ICON_WEIHURIZHI("维护日志",R.drawable.ic_weihurizhi),
	ICON_XUNJIAN("巡检",R.drawable.ic_xunjian),
	ICON_YINHUAN("隐患上报",R.drawable.ic_yinhuan),
	ICON_BAOJING("报警",R.drawable.ic_baojing);
	
	
	private String name;
	private int iconId;
	
	 private IconEnum(String name, int iconId) {
		this.name = name;
		this.iconId = iconId;
	}
	 
	 public static int getIconIdFromName(String name){
		 for(IconEnum iconEnum :IconEnum.values()){
			 // A null name throws NullPointerException here, since equals is called on the
			 // argument.
			 if(name.equals(iconEnum.getName())){
				 return iconEnum.getIconId();
			 }
		 }
		 // Unmatched names get the same icon as ICON_QITAI.
		 return R.drawable.ic_qita;
	 }
  
	public String getName() {
		return name;
	}
	/**
	 * The setters change the shared enum constant for the whole process, so later lookups by name
	 * see the new values.
	 */
	public void setName(String name) {
		this.name = name;
	}
	public int getIconId() {
		return iconId;
	}
	public void setIconId(int iconId) {
		this.iconId = iconId;
	}
	
	

}
