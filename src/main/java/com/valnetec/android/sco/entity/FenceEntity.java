/*
 * Serializable fence shape made from a center, a radius and a list of coordinate strings. The list
 * starts empty and its getter returns it live.
 */
package com.valnetec.android.sco.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FenceEntity implements Serializable {
	private String center; // "lng,lat"
	private String radius; // 米；为空时按coords多边形
	private List<String> coords = new ArrayList<String>();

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
