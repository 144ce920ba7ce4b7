/*
 * Connects the signed-in user to RongCloud messaging and registers the user's JPush alias and
 * tags. Every method reads the context that InitMethods stores in a static field, so InitMethods
 * must run first. When RongCloud rejects the token, GetNetCommand asks the server for a new one
 * through the shared ApiService, and onEventMainThread stores the returned token and calls
 * initRong again. Alias and tag updates are queued on one Handler, whose callbacks requeue the
 * same message after 60 seconds when JPush reports code 6002 and the network is up.
 */
package com.valnetec.android.sco;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.valnetec.android.sco.cloud.RongCloudEvent;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.UserData;
import com.valnetec.android.sco.utils.BaseUtils;
import com.valnetec.android.sco.utils.GsonUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 初始化静态方法工具类（目前包含了 JPush，融云的初始化工作及其回调方法
 * 
 *
 */
public class InitializeStaticMethods {
	/**
	 * Set only by InitMethods; it is used for user-data lookups, toasts, connectivity checks and
	 * JPush calls, so those calls fail while it is still null.
	 */
	static Context Mcontext;

	public static void InitMethods(Context context) {
		Mcontext = context;
		//设置 JPush
		initPush();
		//设置融云
		initRong();
	}

	// 初始化融云
	public static void initRong() {
		// Nothing connects while ScoGlobal.isNoLogin is true, and the same flag gates the token
		// request in GetNetCommand.
		if (!ScoGlobal.isNoLogin) {
			String token = BaseUtils.getUserData(Mcontext).getRongcloudToken();
			Log.v("cloud", "-----------------token loaded:" + !TextUtils.isEmpty(token));
			RongIM.connect(token, new RongIMClient.ConnectCallback() {

				@Override
				public void onTokenIncorrect() {
					Log.e("cloud", "-----onTokenIncorrect-----");
					// Requests a fresh token; the reply handled in onEventMainThread calls
					// initRong again, so every rejected token starts another request and
					// reconnect.
					GetNetCommand();
				}

				@Override
				public void onSuccess(String userid) {
					Log.e("cloud", "-7----onSuccess-----" + userid);
					// Listeners are attached only after a successful connect.
					RongCloudEvent.getInstance().setOtherListener();
					// 打开app扩展信息接口
					RongIM.getInstance().setMessageAttachedUserInfo(true);
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Log.e("cloud", "-----onError-----" + errorCode);
				}
			});
		}

	}

	// 获取融云Token的网络请求参数
	public static void GetNetCommand() {
		if (!ScoGlobal.isNoLogin) {
			Map<String, Object> cmdMap = new HashMap<String, Object>();
			cmdMap.put("userId", BaseUtils.getUserData(Mcontext).getUserId());
			String json = GsonUtil.toJson(cmdMap);
			Log.d("TAG", "Here query json = " + json);
			NetCommand netCommand = new NetCommand(REQUESTCODE_GETTAKENS,
					"getTokens", json);
			aipApiService.execute(netCommand);
		}
	}

	// 网络请求回调
	public void onEventMainThread(NetResult result) {
		// Only results tagged with REQUESTCODE_GETTAKENS are handled; resultCode -1 is shown as a
		// failed RongCloud connection and no retry follows.
		if (result.requestCode == REQUESTCODE_GETTAKENS) {
			if (result.resultCode == -1) {
				Toast.makeText(Mcontext, "连接融云失败", Toast.LENGTH_SHORT).show();

			} else {
				// The response is a JSON envelope whose data field is parsed again as UserData;
				// only its RongCloud token is copied onto the current user data before
				// reconnecting.
				JsonResponse jsonResponse = GsonUtil.fromJson(
						(String) result.data, JsonResponse.class);
				if (result.requestCode == REQUESTCODE_GETTAKENS) {
					UserData userData = GsonUtil.fromJson(
							jsonResponse.getData(), UserData.class);

					BaseUtils.getUserData(Mcontext).setRongcloudToken(
							userData.getRongcloudToken());
					initRong();
				}

			}
		}

	}

	// 网络请求回调标识符
	private static int REQUESTCODE_GETTAKENS = 390;

	static ApiService aipApiService = new ApiService();

	// 设置 JPush 的 tag 和 Alias
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;

	// 处理设置 alias 和 tag 的消息，调用 JPushInterface API
	private static final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(Mcontext,
						(String) msg.obj, null, mAliasCallback);
				break;

			case MSG_SET_TAGS:
				Log.v("main", "=====s1====tag");
				JPushInterface.setAliasAndTags(Mcontext,
						null, (Set<String>) msg.obj, mTagsCallback);
				Log.v("main", "====s2=====tag");
				break;

			default:
			}
		}
	};
	
	private static final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				break;

			// Code 6002 is retried with the same alias after 60000 ms (1000 × 60), but only if a
			// network is connected when the callback runs; otherwise the update is dropped, and
			// any other nonzero code is only logged.
			case 6002:
				// 超时，60 秒后重试
				if (isConnected(Mcontext)) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e("main", logs);
			}
		}

	};

	private static final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				break;

			case 6002:
				// 超时，60 秒后重试
				if (isConnected(Mcontext)) {
					// Same retry rule as the alias callback, resending the tag set that JPush
					// passed back.
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_TAGS, tags),
							1000 * 60);
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e("main", logs);
			}
		}

	};

	public static void initPush() {
		// The blank checks use ScoGlobal.userData, but setAlias and setTag take their values from
		// BaseUtils.getUserData(Mcontext).
		if (ScoGlobal.userData != null) {
			JPushInterface.resumePush(Mcontext);
			if (StringUtils.isNotBlank(ScoGlobal.userData.getUserName())) {
				Log.v("main", "=====initPush====name:"+ScoGlobal.userData.getUserName());
				Log.v("main", "====initPush=====Roles:"+ScoGlobal.userData.getUserType());
				setAlias();
			}
			if (StringUtils.isNotBlank(ScoGlobal.userData.getUserType())) {
				Log.v("main", "====initPush=====Roles:"+ScoGlobal.userData.getUserType());
				setTag();
			}

		}

	}

	// 设置 标签
	public static void setTag() {
		// 检查 tag 的有效性
		String tag = BaseUtils.getUserData(Mcontext).getUserType();
		Log.v("main", "=========tag:"+tag);
		if (TextUtils.isEmpty(tag)) {
			Toast.makeText(Mcontext, "error", Toast.LENGTH_SHORT).show();
			return;
		}
		// ",".split(",") this will return blank String[]
		String[] sArray = tag.split(",");
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItme : sArray) {
			if (!isValidTagAndAlias(sTagItme)) {
				return;
			}
			tagSet.add(BaseUtils.getUserData(Mcontext).getCompanyId() + "_"
					+ sTagItme);
		}
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
	}

	// 设置 别名
	public static void setAlias() {
		// 检查 alias 的有效性
		String alias = BaseUtils.getUserData(Mcontext).getUserName();
		// Empty names are skipped silently, while setTag shows a toast for an empty type; a name
		// that fails the pattern is also dropped without notice.
		if (TextUtils.isEmpty(alias)) {
			return;
		}
		if (isValidTagAndAlias(alias)) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
		}
	}

	public static boolean isValidTagAndAlias(String s) {
		// Accepts CJK ideographs in the range U+4E00 to U+9FA5, digits, ASCII letters, underscore
		// and hyphen; because of {0,} the empty string also matches.
		Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
		Matcher m = p.matcher(s);
		return m.matches();
	}

	// 检查网络是否连通
	public static boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
