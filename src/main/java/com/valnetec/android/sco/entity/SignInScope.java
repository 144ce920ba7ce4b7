/*
 * Describes a sign-in area either as a list of regions or by a center, radius and coordinate
 * strings, selected by the type field.
 */
package com.valnetec.android.sco.entity;

import java.util.ArrayList;
import java.util.List;

public class SignInScope {
	private String type; // administrative 行政区, custom 自定义
	/**
	 * Starts as an empty list and getRegions returns this live list, so callers' edits change the
	 * object.
	 */
	private List<String> regions = new ArrayList<String>();
	private String center; // "lng,lat"
	/**
	 * Kept as text, so any numeric use requires parsing by the caller.
	 */
	private String radius;
	private List<String> coords = new ArrayList<String>();

	public String getType() {
		return type;
	}

	public List<String> getRegions() {
		return regions;
	}

	public String getCenter() {
		return center;
	}

	public String getRadius() {
		return radius;
	}

	public List<String> getCoords() {
		return coords;
	}
}
