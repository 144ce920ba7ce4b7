/*
 * Mutable definition of one configurable field: its label and code, a type with a type value,
 * flags for enabled and for allowing an empty value, lookup settings (table, shown and stored
 * columns, multi-select), filter settings and name and value lists. The class holds data only and
 * runs no logic of its own. Every field has a setter, and most fields also have a getter.
 */
package com.valnetec.android.sco.entity;

public class ControlConfigItem {
	private String name;
	private String code;
	private String type;
	private String typeValue;
	/**
	 * Both booleans default to false until set, so an item built without calling their setters
	 * reports false for each.
	 */
	private boolean enable;
	private boolean enNull;
	private String split;
	private String toSubCode;
	private String tableName;
	private String showColumn;
	/**
	 * tableName, showColumn and valueColumn are independent strings, and nothing here checks that
	 * they are filled together.
	 */
	private String valueColumn;
	private boolean isMultiple;
	private String filterCode;
	private String filterAbout;
	private String valueType;
	/**
	 * nameList and valueList are single strings rather than collections, so any splitting into
	 * entries happens outside this class.
	 */
	private String nameList;
	private String valueList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeValue() {
		return typeValue;
	}

	public void setTypeValue(String typeValue) {
		this.typeValue = typeValue;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isEnNull() {
		return enNull;
	}

	public void setEnNull(boolean enNull) {
		this.enNull = enNull;
	}

	public void setSplit(String split) {
		this.split = split;
	}

	public String getToSubCode() {
		return toSubCode;
	}

	public void setToSubCode(String toSubCode) {
		this.toSubCode = toSubCode;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getShowColumn() {
		return showColumn;
	}

	public void setShowColumn(String showColumn) {
		this.showColumn = showColumn;
	}

	public String getValueColumn() {
		return valueColumn;
	}

	public void setValueColumn(String valueColumn) {
		this.valueColumn = valueColumn;
	}

	public String getFilterCode() {
		return filterCode;
	}

	public void setFilterCode(String filterCode) {
		this.filterCode = filterCode;
	}

	public String getFilterAbout() {
		return filterAbout;
	}

	public void setFilterAbout(String filterAbout) {
		this.filterAbout = filterAbout;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public String getNameList() {
		return nameList;
	}

	public void setNameList(String nameList) {
		this.nameList = nameList;
	}

	public String getValueList() {
		return valueList;
	}

	public void setValueList(String valueList) {
		this.valueList = valueList;
	}

	public boolean isMultiple() {
		return isMultiple;
	}

	/**
	 * The setter takes the field's full name, setIsMultiple, while the getter is isMultiple().
	 * Callers and any name-based tooling must use these exact names.
	 */
	public void setIsMultiple(boolean isMultiple) {
		this.isMultiple = isMultiple;
	}
}
