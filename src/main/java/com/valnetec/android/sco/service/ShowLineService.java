/*
 * Runs once per start to show the user's saved route. It reads a line id from the "data"
 * preferences, loads that LineEntity by primary key through BaseDao, and posts it on EventBus only
 * when its coordinate string is non-blank. Every path ends in stopSelf.
 */
package com.valnetec.android.sco.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.entity.LineEntity;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang3.StringUtils;

/**
 * 后台服务：加载保存的线路并发布显示
 */
public class ShowLineService extends Service {
    private static final String TAG = ShowLineService.class.getName();

    ApiService apiService = new ApiService();

    public ShowLineService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        showLine();
    }

    private void showLine() {
        SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
        // The key joins the user id and "lineId", for example "42lineId" for user 42; if the key
        // is missing, the result is "".
        String lineId = sharedPreferences.getString(ScoGlobal.userData.getUserId() + "lineId", "");
        if (StringUtils.isBlank(lineId)) {
            stopSelf();
        } else {
            LineEntity lineEntity = new LineEntity();
            lineEntity.set_id(lineId);
            BaseDao baseDao = new BaseDao(this);
            // Only _id is set, since the lookup uses just the primary key.
            LineEntity lineEntity1 = baseDao.loadByPrimaryKey(lineEntity);
            if (StringUtils.isBlank(lineEntity1.getCoordsStr())) {
                stopSelf();
            } else {
                // Subscribers get the whole loaded entity, and the post happens before the service
                // stops itself.
                EventBus.getDefault().post(lineEntity1);
                stopSelf();
            }
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "服务:onDestroy()");
    }
}
