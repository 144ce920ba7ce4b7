/*
 * Gives access to the resource types cached locally for the current user, either as a map keyed by
 * _id or as a check for whether any exist. Both methods load every row and filter by user id in
 * memory.
 */
package com.valnetec.android.sco.dao;

import android.content.Context;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.entity.ResourceType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceTypeDao extends BaseDao {

	public ResourceTypeDao(Context context) {
		super(context);
	}

	public Map<String, ResourceType> loadAllToMap() {
		Map<String, ResourceType> result = new HashMap<String, ResourceType>();
		// The empty where clause loads rows of all users; filtering happens below.
		List<ResourceType> originData = super.loadAllByWhere(
				new ResourceType(), "");
		// Without a logged-in user, the map stays empty.
		if (null != ScoGlobal.userData) {
			for (ResourceType resourceType : originData) {
				if (ScoGlobal.userData.getUserId().equals(
						resourceType.getUserId())) {
					// A later row with the same _id replaces an earlier one.
					result.put(resourceType.get_id(), resourceType);
				}
			}
		}
		return result;
	}


	/**
	 * Returns true when no row belongs to the current user. Unlike loadAllToMap, this does not
	 * guard against a null ScoGlobal.userData.
	 */
	public boolean validateNull() {
		Map<String, ResourceType> result = new HashMap<String, ResourceType>();
		List<ResourceType> originData = super.loadAll(new ResourceType(), "");
		for (ResourceType resourceType : originData) {
			if (ScoGlobal.userData.getUserId()
					.equals(resourceType.getUserId())) {
				result.put(resourceType.get_id(), resourceType);
			}
		}
		return result.isEmpty();
	}

}
