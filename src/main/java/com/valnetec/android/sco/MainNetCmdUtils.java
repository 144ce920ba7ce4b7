/*
 * Builds request parameter maps from the stored user data: one for repair calls and one for
 * syncing offline resources.
 */
package com.valnetec.android.sco;

import android.content.Context;

import com.valnetec.android.sco.dao.OffLineAllResourceDao;
import com.valnetec.android.sco.entity.UserData;
import com.valnetec.android.sco.utils.BaseUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MainNetCmdUtils {
	/**
	 * 维修请求--业务请求参数
	 * 
	 * @return 业务请求参数
	 */
	public static Map<String, Object> getAlarmCallNetCmd(){
		// Needs a non-null ScoGlobal.userData. Its values go in as they are under the keys orgId,
		// companyId and usesrId.
		UserData userData=ScoGlobal.userData;
        // 业务请求参数
        Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("orgId", userData.getOrganizationId());
        cmd.put("companyId", userData.getCompanyId());
        cmd.put("usesrId", userData.getUserId());
        return cmd;
	}
	/**
	 *  同步离线资源
	 */
	public static Map<String, String> getDownLoadAllOffLineDataNetCmd(
			String taskId, Context context) {
		Map<String, String> cmdMap = new HashMap<String, String>();

		cmdMap.put("userId", BaseUtils.getUserData(context).getUserId());
		// taskId is added only when it has non-blank text, and isAll=1 only when the DAO's
		// validateIsNull check returns true; a blank taskId with no isAll gives a map holding just
		// userId.
		if (StringUtils.isNotBlank(taskId)) {
			cmdMap.put("taskId", taskId);
		}
		OffLineAllResourceDao offLineResourceDao = new OffLineAllResourceDao(
				context);
		if (offLineResourceDao.validateIsNull()) {
			cmdMap.put("isAll", "1");
		}
		return cmdMap;
	}
}
