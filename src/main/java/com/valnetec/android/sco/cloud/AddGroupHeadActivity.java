/*
 * Lets the user name a new group, optionally pick and crop an avatar, and then submit a
 * group-creation request. Tapping the avatar button starts the camera or gallery (request 0 or 1),
 * and both routes lead into the system crop screen (request 3). The crop result is saved as a
 * UUID-named JPEG and kept in localFile and uuid. On confirm, groupName validates the name, starts
 * the avatar upload if an image exists, and sends the create command. The reply comes back as a
 * NetResult in onEventMainThread, which opens the member-adding screen on success.
 */
package com.valnetec.android.sco.cloud;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.dao.LocalFileDao;
import com.valnetec.android.sco.entity.AddGroupItems;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.LocalFile;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetFileCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.utils.DirsUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.widgets.MMAlert;
import com.valnetec.android.sco.utils.widgets.cameraproxy.BitmapUtils;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class AddGroupHeadActivity extends FragmentActivity implements
		View.OnClickListener {
	ImageView groupHead;
	AutoCompleteTextView names;
	TextView number;
	/**
	 * 1993 - 1608 = 385; this tags the create-group command so onEventMainThread can pick its
	 * reply out of every NetResult it receives.
	 */
	int REQUESTCODE_GETRE_MAILGROUP = 1993 - 1608;
	/**
	 * Dash-free random UUID of the latest cropped image, used as its file name, the upload _id and
	 * the create request's image field, so all three name the same picture; it is only assigned
	 * after a successful crop.
	 */
	String uuid;
	private  Resources resources;
	private ApiService apiService = new ApiService();
	private final int REQUEST_CODE = 0x13e;
	/**
	 * Tags the avatar upload command; onEventMainThread does not act on replies carrying this
	 * code.
	 */
	private final int REQUEST_UP_LOAD_FILE = 1993;
	/**
	 * Set only after a crop succeeds; groupName uploads an image only when this is non-null.
	 */
	LocalFile localFile;
	LinearLayout headbg ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy so NetResult events reach onEventMainThread only
		// while this activity is alive.
		EventBus.getDefault().register(this);
		getIntent();
		setContentView(R.layout.add_group_head_activity);
		headbg = (LinearLayout) findViewById(R.id.background_head);
		Button addHead = (Button) findViewById(R.id.addHead);
		groupHead = (ImageView) findViewById(R.id.Group_head);
		names = (AutoCompleteTextView) findViewById(R.id.groupName);
		number = (TextView) findViewById(R.id.wordNumbers);
		View titles = findViewById(R.id.titlebars);
		Button returns = (Button) titles.findViewById(R.id.return_Button);
		Button next = (Button) titles.findViewById(R.id.next_button);
		TextView title = (TextView) titles.findViewById(R.id.title_name);
		returns.setOnClickListener(this);
		next.setOnClickListener(this);
		addHead.setOnClickListener(this);
		title.setText(getResources().getString(R.string.add_groups));
		next.setText(getResources().getString(
				R.string.add_friend_group_confirm));
		// The watcher is attached before the passed-in name is set below, so that setText also
		// fills the character counter.
		setGroupName();
		names.setText(getIntent().getStringExtra("groupName"));
	}

	public void setGroupName() {
		// Every touch clears the name, which also resets the counter to 0 through the watcher;
		// returning false lets normal focus and cursor handling continue.
		names.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.v("add", "====groupName:" + names.getText().toString());
				names.setText("");
				return false;
			}
		});
		names.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.v("add", "=1===groupName:" + names.getText().toString());
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.v("add", "===2=groupName:" + names.getText().toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.v("add", names.getText().toString().length()
						+ ":length" + "=======groupName:"
						+ names.getText().toString());
				// Shows the String length, so a three-character Chinese name displays 3.
				number.setText(names.getText().toString().length() + "");
			}
		});
	}

	/**
	 * 选择头像来源：拍照或从相册获取
	 */
	public void onClickHeaderImage() {

		resources=getResources();
		MMAlert.showAlert(this, resources.getString(R.string.change_header), new String[] {
			resources.getString(R.string.take_photo), resources.getString(R.string.get_from_local)  }, resources
			.getString(R.string.cancel), new MMAlert.OnAlertSelectId() {

			@Override
			public void onClick(int whichButton) {
				// Indexes follow the option array order: 0 is take photo, 1 is pick from local;
				// cancel reaches neither case.
				switch (whichButton) {
				case 0:
					Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 指定调用相机拍照后照片的储存路径
					intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), "head.jpg")));
					startActivityForResult(intent1, 0);

					break;
				case 1:
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(intent, 1);
					break;
				}
			}
		});
	}

	/******
	 * @param uri
	 *            调用系统裁剪功能裁剪图片
	 */
	private void cropPhoto(Uri uri) {
		// Requests a 1:1 crop scaled to 150x150; with return-data true, the result arrives as a
		// bitmap under the "data" extra, which case 3 reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
		intent.putExtra("crop", "true");// 可裁剪
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 0 and 1 both feed the picked image into cropPhoto, and its result returns here as
		// code 3.
		switch (requestCode) {
		// 如果是直接从相册获取
		case 1:
			Log.d("TAG", "从相册选择返回");
			if (resultCode == Activity.RESULT_OK) {
				cropPhoto(data.getData());
			}
			break;
		// 如果是调用相机拍照时
		case 0:
			Log.d("TAG", "拍照完成");
			if (resultCode == Activity.RESULT_OK) {
				File temp = new File(Environment.getExternalStorageDirectory() + "/head.jpg");
				cropPhoto(Uri.fromFile(temp));
			}
			break;
		// 取得裁剪后的图片
		case 3:
			Log.d("TAG", "裁剪照片完成");
			// A cancelled crop can return no intent, leaving the previous image and uuid
			// unchanged.
			if (data != null) {
				Bitmap bit = data.getExtras().getParcelable("data");
				if (bit != null) {
					// A fresh id for each crop means repeated crops write separate files, and only
					// the last one is kept in uuid and localFile.
					uuid = UUID.randomUUID().toString().replace("-", "");
					File pathFile = new File(DirsUtils.getApplicationPicturePath(), uuid + ".jpg");
					BitmapUtils.saveBitmap2File(bit, Bitmap.CompressFormat.JPEG, pathFile);
					LocalFileDao.writeFileMD5TODB(this, pathFile.getPath(), true);
					groupHead.setImageURI(Uri.fromFile(pathFile));
					localFile = new LocalFile();
					localFile.setPath(pathFile.getPath());
					localFile.setMd5(LocalFileDao.getFileMD5(pathFile));
					localFile.setUuid(LocalFileDao.getFileMD5(pathFile));
					localFile.setDate(new Date());
					// This replaces the MD5 stored as uuid two lines up, so the LocalFile's uuid
					// matches the file name and the upload _id.
					localFile.setUuid(uuid);
					// Changing the header background marks that an avatar has been chosen.
					headbg.setBackgroundColor(getResources().getColor(R.color.head));
				}
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	/*
	 * 提交创建群组请求
	 */
	private void getNetCommands() {
		Log.v("head", "---------name:" + names.getText().toString());
		// Company fields are added only when non-empty; image carries the avatar uuid, or null if
		// no crop was made.
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("name", names.getText().toString());
		Log.v("head",
				"---------tCompanyName:" + ScoGlobal.userData.getCompanyId());
		if (!TextUtils.isEmpty(ScoGlobal.userData.getCompanyId())) {
			cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
		}
		if (!TextUtils.isEmpty(ScoGlobal.userData.getCompanyName())) {
			cmdMap.put("companyName", ScoGlobal.userData.getCompanyName());
		}
		cmdMap.put("createUserId", ScoGlobal.userData.getUserId());
		cmdMap.put("createUserName", ScoGlobal.userData.getUserName());
		cmdMap.put("image", uuid);
		String json = GsonUtil.toJson(cmdMap);
		Log.d("head", "Here query json ====" + json);
		NetCommand netCommand = new NetCommand(REQUESTCODE_GETRE_MAILGROUP, "createMailGroup",
				json);
		apiService.execute(netCommand);
	}

	/**
	 * EventBus delivers this on the main thread for every posted NetResult. Only the create-group
	 * reply is handled, and a resultCode of -1 is only logged. Otherwise the body is parsed as a
	 * JsonResponse whose data holds the new group, and errno "0" counts as success.
	 */
	public void onEventMainThread(NetResult result) {
		Log.v("mailgroup", "----onEventMainThread--------");
		if (result.requestCode == REQUESTCODE_GETRE_MAILGROUP) {
			if (result.resultCode == -1) {
				Log.v("mailgroup", "----请求失败-------");

			} else {
				JsonResponse jsonResponse = GsonUtil
						.fromJson((String) result.data, JsonResponse.class);
				AddGroupItems addGroupItems = GsonUtil.fromJson(
						jsonResponse.getData(), AddGroupItems.class);
				Log.v("mailgroup", "-------new---groupId:" + addGroupItems.get_id());
				if (!jsonResponse.getErrno().equals("0")) {
					Toast.makeText(this, "新建群组失败", Toast.LENGTH_SHORT).show();
				} else {
					if (result.requestCode == REQUESTCODE_GETRE_MAILGROUP) {
						// The new group's id and flag "1" are passed on, and finish removes this
						// screen so Back does not return to it.
						Intent it = new Intent(this,
								AddGroupMembersActivity.class);
						it.putExtra("groupId", addGroupItems.get_id());
						it.putExtra("flag", "1");
						startActivity(it);
						finish();
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View view) {
		// Dispatches the title bar's return and confirm buttons and the avatar button, all
		// registered in onCreate.
		switch (view.getId()) {
		case R.id.return_Button:
			finish();
			break;
		case R.id.next_button:
			Log.v("head", "=====提交=======");
			groupName();
			break;
		case R.id.addHead:
			Log.v("head", "======获取头像======");
			onClickHeaderImage();
			break;

		default:
			break;
		}
	}

	public void groupName() {

		// The name is not trimmed, so whitespace counts toward the length. "A" is rejected, " A"
		// passes the blank check and has length 2, so it is accepted, and a 13-character name is
		// rejected.
		if (StringUtils.isNotBlank(names.getText().toString())) {
			if (names.getText().toString().length() <= 12
					&& names.getText().toString().length() >= 2) {
				Log.v("add", "==========userid:" + ScoGlobal.userData.getUserId());
				// 创建群组时上传群组头像
				if (localFile != null) {
					JsonObject jobject = new JsonObject();
					jobject.addProperty("imei", ScoGlobal.imei);
					jobject.addProperty("userId", ScoGlobal.userData.getUserId());
					jobject.addProperty("_id", uuid);
					NetFileCommand cmd = new NetFileCommand(REQUEST_UP_LOAD_FILE,
							"uploadFile", jobject.toString(), localFile);
					// The upload uses its own ApiService instance rather than the activity's
					// apiService field.
					ApiService as = new ApiService();
					as.execute(cmd);
				}
				getNetCommands();
			} else {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.add_friend_group_name_numbers),
						Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(this, "群组名不能为空", Toast.LENGTH_SHORT).show();
		}

	}
}
