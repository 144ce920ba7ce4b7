/*
 * Bean for table restype that keeps its icons in two forms: icon, a @Transient list of string
 * maps, and iconStr, the same list as JSON. getIconStr writes the JSON from the list while the
 * string is blank. getIconStrByColor parses the JSON into the list when the list is empty, then
 * returns the icondata entry of the first map whose color matches.
 */
package com.valnetec.android.sco.entity;

import com.valnetec.android.sco.common.annotation.Id;
import com.valnetec.android.sco.common.annotation.Table;
import com.valnetec.android.sco.common.annotation.Transient;
import com.valnetec.android.sco.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@Table(name = "restype")
public class ResourceType implements Serializable {

	@Id
	private String _id;
	private String name;
	private int geotype;
	private String parentResTypes;
	private int color;
	private String userId;
	@Transient
	private List<Map<String,String>> icon = new ArrayList<>();

	private String iconStr;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGeotype() {
		return geotype;
	}

	public void setGeotype(int geotype) {
		this.geotype = geotype;
	}

	public String getParentResTypes() {
		return parentResTypes;
	}

	public void setParentResTypes(String parentResTypes) {
		this.parentResTypes = parentResTypes;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Returns an empty string when iconStr is blank, when parsing gives null or no icons, or when
	 * no map matches. For example, color red against maps for blue then red returns red's
	 * icondata. Each map needs a color entry, since its value is dereferenced directly.
	 */
	public String getIconStrByColor (String color) {
		if (StringUtils.isNotBlank(iconStr) && icon.isEmpty()) {
			Type type = new TypeToken<List<Map<String,String>>>(){}.getType();
			icon = GsonUtil.<List<Map<String,String>>>fromJson(iconStr, type);
		}
		String iconData = "";
		// The blank iconStr test comes first, so icons given only through setIcon yield nothing
		// here until getIconStr has filled iconStr.
		if (StringUtils.isBlank(iconStr)) {
			iconData = "";
		} else {
			if (icon == null || icon.isEmpty()) {
				iconData = "";
			} else {
				for (Map<String,String> subicon : icon) {
					if (subicon.get("color").equals(color)) {
						iconData = subicon.get("icondata");
						break;
					}
				}
			}
		}
		return iconData;
	}

	/**
	 * Builds the JSON only while iconStr is blank; later changes to icon leave the stored JSON as
	 * it was.
	 */
	public String getIconStr() {
		if (StringUtils.isBlank(iconStr) && !icon.isEmpty()) {
			iconStr = GsonUtil.toJson(icon);
		}
		return iconStr;
	}

	public void setIconStr(String iconStr) {
		this.iconStr = iconStr;
	}

	public List<Map<String, String>> getIcon() {
		return icon;
	}

	public void setIcon(List<Map<String, String>> icon) {
		this.icon = icon;
	}
}
