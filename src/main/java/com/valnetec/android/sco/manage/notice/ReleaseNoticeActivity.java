/*
 * Screen for composing a notice, attaching photos or files, choosing receivers and publishing it
 * to the server. Attachment results come back as MsgBean events, because the pickers are started
 * from the grandparent activity. Each result adds a path to list and a LocalFile record to mFiles,
 * then the grid is rebuilt. Saving uploads mFiles one at a time, each success triggering the next,
 * then sends createNotice with the collected uuids. Server replies arrive as NetResult events and
 * are routed by request code.
 */
package com.valnetec.android.sco.manage.notice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.cloud.CloudInitActivity;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.dao.LocalFileDao;
import com.valnetec.android.sco.entity.DialogEntity;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.LocalFile;
import com.valnetec.android.sco.entity.MsgBean;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetFileCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.Organization;
import com.valnetec.android.sco.utils.CommonUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.valnetec.android.sco.utils.widgets.BottomBarUtils;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.valnetec.android.sco.utils.widgets.MMAlert;
import com.valnetec.android.sco.utils.widgets.WheelView;
import com.valnetec.android.sco.utils.widgets.cameraproxy.BitmapUtils;
import com.valnetec.android.sco.utils.widgets.cameraproxy.PreviewActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ReleaseNoticeActivity extends BaseActivity {
    private Resources resources;
    private String TAG = "ReleaseNoticeActivity";
    private ApiService apiService = new ApiService();
    /**
     * Request codes that tag outgoing commands, so onEventMainThread(NetResult) can tell the
     * organization list, notice creation and file upload replies apart.
     */
    private static final int REQUEST_QUERY_ATTENDANCE_ORGANIZATION = 1013;
    private int REQUESTCODE_GETALREADY_NOTICE = 451;

    /**
     * Fixed choices for the receiver-range and notice-type pickers, filled once by
     * getOnClickEditor.
     */
    List<String> rangeList = new ArrayList<String>();
    List<String> typeList = new ArrayList<String>();
    /**
     * Organization names for the multi-choice picker. It stays null until the organization list
     * reply arrives, and setDialogs ignores a null list.
     */
    List<String> orgItem;
    ArrayList<Organization> lis = null;
    /**
     * Attachment paths shown in the grid. Each add path calls getMD5DB before list.add, so index i
     * here matches index i in mFiles until the upload chain starts draining mFiles.
     */
    List<String> list;
    /**
     * Organization names last picked in the multi-choice dialog, or null when none were picked;
     * getNetCommand maps them to ids.
     */
    List<String> vsd;
    private GridView mGridView;
    private LocalFile mLocalFile;
    private LruCacheImgAdapter mCameraImgAdapter;
    private List<LocalFile> mFiles = new ArrayList<>();
    AutoCompleteTextView title, range, org_2, type;
    private EditText content;
    Button save;
    String orgId, orgName;
    Context mContext;
    Dialog progressDialog;
    /**
     * Grid index of the attachment last clicked, used to drop the matching path when the preview
     * reports a delete.
     */
    int position;
    private static int REQUESTCODE_UPLOADFILE = 66;
    private List<Organization> organizationItems;
    /**
     * Ids of attachments sent for upload, with no duplicates; sent as "attachments" and cleared
     * only after a notice is published.
     */
    List<String> uuid = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_already_notice);
        // Registering here lets the two onEventMainThread methods receive attachment results and
        // network replies; onDestroy unregisters.
        EventBus.getDefault().register(this);

        findView(R.id.title_bar).setVisibility(View.GONE);
        BottomBarUtils.setBottomBarUtils(this, null, null, null);

        list = new ArrayList<>();
        mContext = this;
        initView();
        setDatas();

        TextView screening_select_adjunct = (TextView) findViewById(R.id.screening_select_adjunct);
        // The touch handler returns true and acts only on ACTION_UP, so one tap opens the
        // attachment chooser once.
        screening_select_adjunct.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onClickHeaderImage();
                }
                return true;
            }
        });
    }

    public void onClickHeaderImage() {
        resources = getResources();
        // The dialog is shown on the parent activity, not this one, so this activity appears to
        // run inside a host activity.
        MMAlert.showAlert(getParent(), resources.getString(R.string.getPhoto), new String[] { resources.getString(R.string.take_photo), resources.getString(R.string.get_from_local) },
                resources.getString(R.string.cancel), new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
                                // The camera writes its photo to temp.jpg on external storage, the
                                // same path the type "4" branch reads back.
                                intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                                // The request is started from the grandparent activity, so the
                                // result goes there rather than to this activity; this class reads
                                // it later in onEventMainThread(MsgBean).
                                getParent().getParent().startActivityForResult(intent1, 4);
                                break;
                            case 1:
                                Intent intent2 = new Intent(Intent.ACTION_PICK, null);
                                intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                getParent().getParent().startActivityForResult(intent2, 1);
                                break;
                            case 2:
                                Intent intent3 = new Intent();
                                intent3.putExtra("explorer_title", "Open from dir");
                                intent3.setDataAndType(Uri.fromFile(new File("/sdcard")), "*/*");// 设置类型
                                intent3.setClass(ReleaseNoticeActivity.this, FilesActivity.class);
                                getParent().getParent().startActivityForResult(intent3,
                                        0);
                                break;
                        }

                    }
                });
    }

    /**
     * Opens a file with an external viewer, choosing the MIME type from data: 0 Word, 1 Excel, 2
     * PowerPoint, 3 PDF, 4 plain text. Any other value leaves the intent with no type.
     */
    public void openText(String filePath, int data) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(filePath));

        if (2 == data) {
            it.setDataAndType(uri, "application/vnd.ms-powerpoint");
        } else if (data == 0) {
            it.setDataAndType(uri, "application/msword");
        } else if (1 == data) {
            it.setDataAndType(uri, "application/vnd.ms-excel");
        } else if (4 == data) {
            it.setDataAndType(uri, "text/plain");
        } else if (3 == data) {
            it.setDataAndType(uri, "application/pdf");
        }

        try {
            startActivity(it);
        } catch (Exception e) {
            Toast.makeText(this, "设备中没有安装支持该格式的程序", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only messages tagged "noticeCode" are handled.
     */
    public void onEventMainThread(MsgBean msg) {
        // The type strings match the request codes passed to startActivityForResult above (4
        // camera, 1 gallery, 0 file browser, 3 preview), and code is a numeric string compared
        // with RESULT_OK.
        Log.i(TAG, msg.getCode() + "=====event:" + msg.getType());
        if ("noticeCode".equals(msg.getMsg())) {
            if (msg.getType().equals("4")) {
                Log.i(TAG, "======拍照========");
                String newPath = Environment.getExternalStorageDirectory() + "/temp.jpg";
                Log.i(TAG, "===========newPath = " + newPath);
                // 1048576 bytes is 1 MiB, the size limit handed to compressBitmap for the camera
                // photo.
                long maxFileSize = 1048576L;
                Bitmap bitmap = BitmapUtils.compressBitmap(newPath, Bitmap.CompressFormat.JPEG, maxFileSize);
                String localPath = BitmapUtils.getPath();
                BitmapUtils.saveBitmap2File(bitmap, Bitmap.CompressFormat.JPEG, new File(localPath));
                // The compressed copy, not temp.jpg, is hashed and recorded. getMD5DB then appends
                // its LocalFile to mFiles before the path goes into list, which keeps both lists
                // in the same order.
                LocalFileDao.writeFileMD5TODB(this, localPath, true);
                LocalFile mdpart = getMD5DB(localPath);
                LocalFileDao.getUuidFromPath(localPath);
                Log.i(TAG, "===========newPath = " + mdpart.getPath());
                Log.i(TAG, "===========newPath = " + localPath);
                list.add(localPath);
                setDatas();
            } else if (msg.getType().equals("3")) {
                // The preview was opened with allow_delete, and RESULT_OK here means the user
                // deleted the file. mLocalFile and position were both set by the click that opened
                // it.
                if (Integer.parseInt(msg.getCode()) == RESULT_OK) {
                    mFiles.remove(mLocalFile);
                    list.remove(position);
                    Log.i(TAG, "now mFiles.size = " + mFiles.size());
                    setDatas();
                }
            } else if (msg.getType().equals("1")) {
                Log.i(TAG, "从相册选择返回");
                if (Integer.parseInt(msg.getCode()) == RESULT_OK) {
                    Uri selectedImage = msg.getData().getData();
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    // The gallery returns a content Uri; querying its DATA column gives the file
                    // path on disk. A null cursor, an empty cursor or a missing column ends
                    // handling without adding anything.
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    if (cursor == null) {
                        return;
                    }
                    String newPath = null;
                    try {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (cursor.moveToFirst() && columnIndex >= 0) {
                            newPath = cursor.getString(columnIndex);
                        }
                    } finally {
                        cursor.close();
                    }
                    if (newPath == null) {
                        return;
                    }
                    // The picked image is decoded and written as JPEG to a new local file before
                    // hashing, so the stored MD5 is that of the re-encoded copy.
                    Bitmap bitmap = BitmapFactory.decodeFile(newPath);
                    newPath = BitmapUtils.getPath();
                    BitmapUtils.saveBitmap2File(bitmap, Bitmap.CompressFormat.JPEG, new File(newPath));
                    LocalFileDao.writeFileMD5TODB(this, newPath, true);
                    LocalFile mdpart = getMD5DB(newPath);
                    LocalFileDao.getUuidFromPath(newPath);
                    Log.i(TAG, "===========newPath = " + mdpart.getPath());
                    list.add(newPath);
                    setDatas();
                }
            } else if (msg.getType().equals("0")) {
                if (Integer.parseInt(msg.getCode()) == RESULT_OK) {
                    Uri selectedImage = msg.getData().getData();
                    // The file browser returns a file Uri, so its path is used directly. Unlike
                    // the two image branches, no copy is made and no MD5 is written to the
                    // database.
                    String newPath = selectedImage.getPath();
                    Log.i(TAG, "===========newPath = " + newPath);
                    getMD5DB(newPath);
                    LocalFileDao.getUuidFromPath(newPath);
                    list.add(newPath);
                    setDatas();
                }
            }
        }
    }

    /**
     * Builds the upload record for a path, with its MD5, its uuid from LocalFileDao and the upload
     * flag "1". It appends the record to mFiles as a side effect, so every caller grows mFiles by
     * one.
     */
    private LocalFile getMD5DB(String newPath) {
        LocalFile info = new LocalFile();
        info.setPath(newPath);
        info.setMd5(LocalFileDao.getFileMD5(new File(newPath)));
        info.setUuid(LocalFileDao.getUuidFromPath(newPath));
        info.setIsUpLoad("1");
        mFiles.add(info);
        return info;
    }

    /**
     * Lays the attachments out as one horizontal row, one column per path. Example: 3 paths at
     * density 2.0 give a grid 3*(30+4)*2 = 204 px wide with 60 px columns. With no paths, width
     * and columns are both 0. A new adapter is built on every call.
     */
    public void setDatas() {
        // 新建一个新容器,绑定数据源和布局，并设置给GridView
        int size = list.size();
        int length = 30;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
        Log.v(TAG, "==============density:" + density);
        int gridviewWidth = (int) (size * (length + 4) * density);
        int itemWidth = (int) (length * density);
        Log.v(TAG, gridviewWidth + ":gridviewWidth==============itemWidth:" + itemWidth);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        mGridView.setLayoutParams(params);
        mGridView.setColumnWidth(itemWidth);
        mGridView.setHorizontalSpacing(1);
        mGridView.setStretchMode(GridView.NO_STRETCH);
        mGridView.setNumColumns(size);
        mCameraImgAdapter = new LruCacheImgAdapter(this, list, mGridView, true);
        mGridView.setAdapter(mCameraImgAdapter);
    }

    /**
     * Safe to call repeatedly: progressDialog keeps its last instance, and dismissing a dialog
     * that is already dismissed does nothing.
     */
    public void DismissDialog() {
        if (progressDialog != null) {
            Log.v(TAG, "===Dialog====dismiss==");
            progressDialog.dismiss();
        }
    }

    /**
     * Remembers the item so a later delete from the preview removes the same record from mFiles.
     * Photos open in the in-app preview; the document types are passed to openText with their MIME
     * codes.
     */
    private void clickImage(LocalFile item) {
        mLocalFile = item;
        switch (item.getFileType()) {
            case PHOTO:
                Intent intent = new Intent(this, PreviewActivity.class);
                intent.putExtra("path", item.getPath());
                intent.putExtra("allow_delete", true);
                // Request code 3 comes back as a type "3" event, handled by the delete branch.
                getParent().getParent().startActivityForResult(intent, 3);
                break;
            case WORD:
                openText(item.getPath(), 0);
                break;
            case PDF:
                openText(item.getPath(), 3);
                break;
            case PPT:
                openText(item.getPath(), 2);
                break;
            case EXCEL:
                openText(item.getPath(), 1);
                break;
            case TXT:
                openText(item.getPath(), 4);
                break;
            default:
                break;
        }
    }

    /**
     * Uploads the record at index i, or does nothing when i is out of range. The upload chain
     * always passes 0, because each success removes the head of mFiles first. The uuid is recorded
     * here, so it is listed in the notice even before the server confirms the upload.
     */
    private void submitFile(int i) {
        if (mFiles.size() > i) {
            LocalFile info = mFiles.get(i);
            if (!uuid.contains(info.getUuid())) {
                uuid.add(info.getUuid());
            }
            Map<String, String> cmdMap = new HashMap<>();
            cmdMap.put("userId", ScoGlobal.userData.getUserId());
            cmdMap.put("_id", info.getUuid());
            Log.i(TAG, "id = " + info.getUuid());
            Gson gson = new Gson();
            String requestJson = GsonUtil.toJson(cmdMap);
            Log.i(TAG, "Here json = " + requestJson);
            // The LocalFile travels with the command, presumably so the file content can be sent
            // alongside the JSON holding userId and _id.
            NetFileCommand cmd = new NetFileCommand(REQUESTCODE_UPLOADFILE, "uploadFile", requestJson, info);
            ApiService service = new ApiService();
            service.execute(cmd);
        }
    }

    public void onClickReturn(View v) {
        finish();
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        findView(R.id.btn_return).setOnClickListener(onClickListener);
        findView(R.id.btn_right).setOnClickListener(onClickListener);
        findView(R.id.btn_left).setOnClickListener(onClickListener);

        findView(R.id.ll_bottom).setVisibility(View.GONE);
        TextView titles = (TextView) findView(R.id.title);
        findView(R.id.title_bar).setVisibility(View.GONE);
        titles.setText(R.string.change_task);

        title = (AutoCompleteTextView) findViewById(R.id.message_title);
        range = (AutoCompleteTextView) findViewById(R.id.message_range);
        org_2 = (AutoCompleteTextView) findViewById(R.id.message_org);
        type = (AutoCompleteTextView) findViewById(R.id.message_type);
        content = (EditText) findViewById(R.id.message_content);
        save = (Button) findViewById(R.id.message_query);
        mGridView = (GridView) findViewById(R.id.grid);

        // These fields are not focusable, so no keyboard appears; their values come only from the
        // picker dialogs opened by the touch listeners.
        range.setFocusable(false);
        org_2.setFocusable(false);
        type.setFocusable(false);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, final int i, long id) {

                Log.v("MainActivity", "=========i:" + i);
                // Indices past mFiles are ignored. This covers grid cells whose records were
                // already removed by the upload chain while their paths are still in list.
                if (i >= mFiles.size()) {
                    return;
                }
                String path = list.get(i);
                position = i;

                LocalFile item = mFiles.get(i);
                clickImage(item);
                Log.v("MainActivity", item.getPath() + "=========path:" + path);
            }
        });
        // The organization list is requested at startup, so the organization picker has names by
        // the time the user taps it; until the reply arrives, tapping does nothing.
        RequestOrganizationList();
        getOnClickEditor();
    }

    /**
     * Called once from initView. A second call would add the fixed range and type choices again.
     */
    public void getOnClickEditor() {
        rangeList.add("企业维护人员");
        rangeList.add("企业管理人员");
        range.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setDialogs(rangeList, false, range);
                }
                return true;
            }
        });

        typeList.add("推送消息");
        typeList.add("警告");
        typeList.add("通知");
        typeList.add("提醒");
        type.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setDialogs(typeList, false, type);
                }
                return true;
            }
        });

        org_2.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setDialogs(orgItem, true, org_2);
                }
                return true;
            }
        });

        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.i(TAG, "======save======");
                // Title, range, type and content are required; the organization is optional, and
                // with none chosen the notice goes out with an empty orgId.
                if (StringUtils.isNotBlank(title.getText().toString()) && StringUtils.isNotBlank(range.getText().toString())
                        && StringUtils.isNotBlank(type.getText().toString()) && StringUtils.isNotBlank(content.getText().toString())) {
                    DismissDialog();
                    progressDialog = Loading.CreateLoadingDialog(ReleaseNoticeActivity.this.getParent(), getString(R.string.isSubmit));
                    progressDialog.show();
                    // With attachments, publishing waits for the upload chain in
                    // onEventMainThread(NetResult); without any, the notice is sent at once.
                    if (mFiles.size() > 0) {
                        submitFile(0);
                    } else {
                        getNetCommand();
                    }

                } else {
                    Toast.makeText(ReleaseNoticeActivity.this, "红色标记为必填项，不能为空！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Opens a wheel picker for data, pre-selected from the field's current text. In multi-choice
     * mode (flag true), the picked names are kept in vsd and shown joined by commas; otherwise
     * only the single value is written to the field.
     */
    public void setDialogs(final List<String> data, final boolean flag, final AutoCompleteTextView et) {
        if (data != null) {
            final List<String> vs = new ArrayList<String>();
            DialogEntity dialogEntity = new DialogEntity(getParent(), data);
            dialogEntity.setResultStr(et.getText().toString());
            dialogEntity.setIsMultiChoice(flag);
            DialogUtils.createNewSelectedDialog(dialogEntity, new WheelView.OnWheelViewOkClickListener() {

                @Override
                public void onClick(View v, int selectedIndex, String selectValue, List<Integer> splist, List<String> selectValues) {
                    if (flag) {
                        vsd = selectValues;
                        Log.i(TAG, selectValues + ":selectValues==========vsd：" + vsd);
                        et.setText(CommonUtils.listToString(selectValues, ","));
                        vs.clear();

                        for (Integer i : splist) {
                            vs.add(data.get(i));
                        }
                    } else {
                        et.setText(selectValue);

                        Log.i(TAG, selectValues + ":selectValues==========");
                    }
                }
            });
        }
    }

    /**
     * Builds and sends the createNotice request from the form fields and the collected attachment
     * uuids.
     */
    public void getNetCommand() {
        Log.i(TAG, vsd + ":vs======发布公告请求======" + uuid);
        final Map<String, Object> cmdMap = new HashMap<>();
        cmdMap.put("userId", ScoGlobal.userData.getUserId());
        cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
        List<String> id = new ArrayList<String>();
        // vsd is set only through the organization picker, whose names come from
        // organizationItems, so organizationItems is non-null whenever vsd is. Every organization
        // whose name equals a picked name adds its id, so two organizations with the same name
        // both match.
        if (vsd != null) {
            for (int i = 0; i < organizationItems.size(); i++) {
                for (int j = 0; j < vsd.size(); j++) {
                    if (organizationItems.get(i).getName().equals(vsd.get(j))) {
                        id.add(organizationItems.get(i).get_id());
                    }
                }
            }
        }

        // Turns the id list into a comma-separated string; for example, [a1, b2] becomes "a1,b2".
        // Removing spaces also strips any spaces inside the ids themselves.
        orgId = id.toString().replace("[", "").replace("]", "").replace(" ", "");

        Log.i(TAG, id + ":id======发布公告请求======orgId:" + orgId);

        cmdMap.put("orgId", orgId);
        cmdMap.put("content", content.getText().toString());
        // Sent once the last attachment is uploaded, so the uuid list holds every attachment.
        cmdMap.put("attachments", uuid);
        cmdMap.put("receiverType", range.getText().toString());
        // The type label maps to codes 1 to 4 in the order of typeList; any other text leaves
        // "type" out of the request.
        if ("推送消息".equals(type.getText().toString())) {
            cmdMap.put("type", 1);
        } else if ("警告".equals(type.getText().toString())) {
            cmdMap.put("type", 2);
        } else if ("通知".equals(type.getText().toString())) {
            cmdMap.put("type", 3);
        } else if ("提醒".equals(type.getText().toString())) {
            cmdMap.put("type", 4);
        }
        cmdMap.put("title", title.getText().toString());
        String json = GsonUtil.toJson(cmdMap);
        // orgId and orgName are cleared only after the JSON string is built, so the request keeps
        // the value computed above.
        orgId = null;
        orgName = null;
        Log.i(TAG, "Here query json = " + json);
        NetCommand netCommand = new NetCommand(REQUESTCODE_GETALREADY_NOTICE, "createNotice", json);
        apiService.execute(netCommand);
    }

    /**
     * Shared by the header buttons: return and left close this screen, right opens
     * CloudInitActivity.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_return:
                    finish();
                    break;
                case R.id.btn_left:
                    finish();
                    break;
                case R.id.btn_right:
                    startActivity(new Intent(ReleaseNoticeActivity.this, CloudInitActivity.class));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Asks for the organizations under the current user's organization; the reply fills
     * organizationItems and orgItem.
     */
    public void RequestOrganizationList() {
        Map<String, Object> cmdMap = new HashMap<>();
        cmdMap.put("imei", ScoGlobal.imei);
        cmdMap.put("userId", ScoGlobal.userData.getUserId());
        cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
        cmdMap.put("organizationId", ScoGlobal.userData.getOrganizationId());
        String json = GsonUtil.toJson(cmdMap);
        Log.i(TAG, "======RequestOrganizationList=======json:" + json.toString());
        NetCommand netCommand = new NetCommand(REQUEST_QUERY_ATTENDANCE_ORGANIZATION, "getOrganizationList", json);
        apiService.execute(netCommand);
    }

    public void onEventMainThread(NetResult result) {
        Log.i(TAG, "=========requestCode:" + result.requestCode);
        // Any of the three responses dismisses the loading dialog, including before the early
        // return below, except a successful upload, after which later requests are still pending.
        if (result.requestCode == REQUESTCODE_UPLOADFILE || result.requestCode == REQUESTCODE_GETALREADY_NOTICE
                || result.requestCode == REQUEST_QUERY_ATTENDANCE_ORGANIZATION) {
            if (result.requestCode != REQUESTCODE_UPLOADFILE || result.resultCode == -1) {
                DismissDialog();
            }

            // A resultCode of -1 ends handling before the data is parsed; the dialog was already
            // dismissed just above.
            if (result.resultCode == -1) {
                return;
            }

            Gson gson = new Gson();
            // The reply body is JSON text wrapped in JsonResponse; errno "0" means success.
            JsonResponse jsonRes = GsonUtil.fromJson((String) result.data, JsonResponse.class);

            // A non-zero errno on any of the three requests shows the publish-failed toast,
            // including an organization list or upload failure, and it stops the upload chain.
            if (!jsonRes.getErrno().equals("0")) {
                DismissDialog();
                Toast.makeText(this, "发布公告失败！", Toast.LENGTH_SHORT).show();

            } else {
                if (result.requestCode == REQUESTCODE_GETALREADY_NOTICE) {
                    // After a successful publish, the form, picked organizations, uuids and
                    // attachment paths are reset. mFiles is already empty whenever attachments
                    // went through the upload chain.
                    uuid.clear();
                    org_2.setText("");
                    vsd = null;
                    orgId = "";
                    content.setText("");
                    type.setText("");
                    range.setText("");
                    title.setText("");
                    list.clear();
                    setDatas();

                    Toast.makeText(this, "发布公告成功！", Toast.LENGTH_SHORT).show();
                }
                if (result.requestCode == REQUESTCODE_UPLOADFILE) {
                    Log.i(TAG, "===========mFiles==size:" + mFiles.size());
                    // Upload chain example with two files A and B: save uploads A; A's reply
                    // removes A and uploads B, with size 1, so no notice yet; B's reply removes B,
                    // leaving size 0, so submitFile does nothing and getNetCommand publishes.
                    if (mFiles.size() > 0) {
                        mFiles.remove(0);
                        submitFile(0);
                        if (mFiles.size() == 0) {
                            getNetCommand();
                        }
                    } else {
                        // Reached only if an upload reply arrives with mFiles already empty; then
                        // the grid is just redrawn.
                        setDatas();
                    }
                }
                if (result.requestCode == REQUEST_QUERY_ATTENDANCE_ORGANIZATION) {
                    Type listType = new TypeToken<List<Organization>>() {
                    }.getType();

                    // data is turned back into JSON text and parsed as a list of Organization
                    // through a TypeToken, since a generic list type cannot be given as a plain
                    // class.
                    organizationItems = gson.fromJson(jsonRes.getData().toString(), listType);

                    Log.i(TAG, organizationItems.size() + "=size=========organizationItems:" + jsonRes.getData().toString());
                    if (organizationItems.size() > 0) {
                        OrganizationList();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds lis and orgItem in the same order as organizationItems, so orgItem index i is the
     * name of organizationItems index i.
     */
    public void OrganizationList() {
        Log.i(TAG, "------OrganizationList----size=" + organizationItems.size());
        lis = new ArrayList<Organization>();
        orgItem = new ArrayList<String>();
        for (Organization myData : organizationItems) {
            lis.add(myData);
            orgItem.add(myData.getName());

        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops EventBus from delivering results or replies to an activity
        // that is being torn down.
        EventBus.getDefault().unregister(this);
        mFiles.clear();
        list.clear();
        // mCameraImgAdapter is non-null here, because onCreate already called setDatas, which
        // creates it.
        mCameraImgAdapter.clearAllCache();
        mCameraImgAdapter = null;
        orgId = null;
        orgName = null;
        System.gc();
        super.onDestroy();
    }
}
