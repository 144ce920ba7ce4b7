/*
 * Mutable, serializable map point for a resource: its id and name, resource type and type name,
 * address, an int geometry type, a distance, and its position in two forms. One form is a coords
 * string; the other is a pair of lat and lon doubles.
 */
package com.valnetec.android.sco.entity;

import java.io.Serializable;

public class GeoItem implements Serializable {
	private String _id;
	private String name;
	private String resourceType;
	private String resourceTypeName;
	private String coords; // "lng,lat"
	private String address;
	private double distance;
	private int geoType;
	/**
	 * lat and lon are separate from coords, and setting one form never updates the other. Code
	 * that moves a point must therefore set both forms to keep them in agreement, since readers
	 * may take either one.
	 */
	private double lat;
	private double lon;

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

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public void setResourceTypeName(String resourceTypeName) {
		this.resourceTypeName = resourceTypeName;
	}

	public String getCoords() {
		return coords;
	}

	public void setCoords(String coords) {
		this.coords = coords;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public int getGeoType() {
		return geoType;
	}

	public void setGeoType(int geoType) {
		this.geoType = geoType;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}
}
