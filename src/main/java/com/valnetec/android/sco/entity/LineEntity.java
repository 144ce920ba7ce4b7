/*
 * Holds one patrol line record mapped to the line_entity table, with plain accessors for its
 * string fields. The coordinate list and its JSON text coordsStr are kept in step lazily.
 * setCoordsStr drops the list, and getCoords rebuilds the list from the text through GsonUtil
 * whenever the list is null or empty. getCoordsStr re-serialises the list whenever it has items,
 * so changes made to the list returned by getCoords appear in the next getCoordsStr.
 */
package com.valnetec.android.sco.entity;

import com.google.gson.reflect.TypeToken;
import com.valnetec.android.sco.common.annotation.Id;
import com.valnetec.android.sco.common.annotation.Table;
import com.valnetec.android.sco.common.annotation.Transient;
import com.valnetec.android.sco.utils.GsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 巡护线路。coords不是数据库字段，以JSON文本保存在coordsStr中，从数据库读出后由coordsStr还原
 */
@Table(name = "line_entity")
public class LineEntity implements Serializable {
	/**
	 * Primary key field for the table mapping.
	 */
	@Id
	private String _id;
	private String name;
	private String companyId;
	private String companyName;
	private String orgId;
	private String orgName;
	private String createTime;
	private String createUserId;
	private String createUserName;
	private String userId;
	private String coordsStr;
	/**
	 * Excluded from the table. It starts as an empty list, so getCoords parses coordsStr on its
	 * first call.
	 */
	@Transient
	private List<String> coords = new ArrayList<String>(); // "lng,lat"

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

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Clearing the list forces the next getCoords to parse the new text instead of returning stale
	 * points.
	 */
	public void setCoordsStr(String coordsStr) {
		this.coordsStr = coordsStr;
		this.coords = null;
	}

	/**
	 * Parses only when the list has no items and the text is not blank. For example, the text
	 * ["120.1,30.2"] yields a one-element list. A null parse result is replaced by an empty list,
	 * so this method never returns null.
	 */
	public List<String> getCoords() {
		if ((coords == null || coords.isEmpty()) && StringUtils.isNotBlank(coordsStr)) {
			coords = GsonUtil.fromJson(coordsStr, new TypeToken<List<String>>() {}.getType());
		}
		if (coords == null) {
			coords = new ArrayList<String>();
		}
		return coords;
	}

	/**
	 * With an empty or null list, the stored text is returned unchanged, which may be null.
	 */
	public String getCoordsStr() {
		if (coords != null && !coords.isEmpty()) {
			coordsStr = GsonUtil.toJson(coords);
		}
		return coordsStr;
	}
}
