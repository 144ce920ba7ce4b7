/*
 * Shows one list row per maintenance sub-action and collects an answer for each through the
 * camera, video recorder, sound recorder, code scanner, input dialogs or a date-time picker. Each
 * answer lives in result at the same index as its config in mList. A tap first stores that index
 * in mClickPosition. Later callbacks (onActivityResult, the EventBus date handler and the dialog
 * accept handlers) then write to that slot through saveResult and refresh the adapter. Through
 * MaintenanceStepInterface the host checks isAllDone and then reads the assembled step and the
 * files to upload.
 */
package com.valnetec.android.sco.maintaintask;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.common.ActionEnum;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.dao.LocalFileDao;
import com.valnetec.android.sco.entity.EventBusEnum;
import com.valnetec.android.sco.entity.LocalFile;
import com.valnetec.android.sco.entity.MaintenanceHistoryItem;
import com.valnetec.android.sco.entity.MaintenanceHistoryStep;
import com.valnetec.android.sco.entity.SubActionConfig;
import com.valnetec.android.sco.utils.DirsUtils;
import com.valnetec.android.sco.utils.OsUtil;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.valnetec.android.sco.utils.widgets.DialogUtilsInterface;
import com.valnetec.android.sco.utils.widgets.PreViewVideoActivity;
import com.valnetec.android.sco.utils.widgets.cameraproxy.BitmapUtils;
import com.valnetec.android.sco.utils.widgets.cameraproxy.PreviewActivity;
import com.valnetec.android.sco.utils.widgets.soundrecorder.RecorderNewActivity;
import com.valnetec.android.sco.utils.zxing.com.valnetec.rvs.Zxing.CaptureActivity;
import com.github.jjobes.slidedatetimepicker.DateTimePickerDialog;
import com.github.jjobes.slidedatetimepicker.DateTimePickerEntity;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.oguzdev.circularfloatingactionmenu.library.tool.ToolUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ExecuteTaskFragment extends ListFragment implements MaintenanceStepInterface {

    /**
     * Bundle key under which newInstance stores the serialized config list and onCreate reads it
     * back.
     */
    private static final String JSON = "json";
    /**
     * One SubActionConfig per row. Its order fixes the row index used by result, resultIsNull and
     * mClickPosition.
     */
    private List<SubActionConfig> mList;
    /**
     * Component config of the row tapped last. It is set by savePositionAndConfig so that a photo
     * result can be processed with the settings of the row that asked for it.
     */
    private List<SubActionConfig> mConfig;
    private MyAdapter mMyAdapter;
    /**
     * Answers indexed like mList, with null meaning unanswered. For media rows the value is a
     * local-file id, except while a video is recording, when it briefly holds the output path.
     */
    private List<MaintenanceHistoryItem> result;
    /**
     * Filled in getView as rows are bound. isAllDone reads the required flag from mList, so rows
     * that have never been bound are checked as well.
     */
    private boolean[] resultIsNull; // 该选项是否必填
    /**
     * Row whose answer the next callback fills or clears. It must be set before any activity or
     * dialog opens, because the result arrives later without a position.
     */
    private int mClickPosition;
    private String mActionId;
    private String mActionEnum;
    /**
     * Accumulates the start and end times set by saveResult. getMaintenanceHistoryStep fills in
     * the rest when the host asks for it.
     */
    MaintenanceHistoryStep mMaintenanceHistoryStep = new MaintenanceHistoryStep();

    /**
     * These are the request codes switched on in onActivityResult.
     */
    private final int TAKE_PHOTO = 0; // 拍照
    private final int VIDEO = 1; // 录像
    private final int RECORDER = 2; // 录音
    private final int SCANNER = 3; // 扫描
    private final int DONEPHOTO = 10; // 查看完成后的photo
	private final int DONEVIDEO = 11; // 查看完成后的video
	private final int DONERECORDER = 12; // 查看完成后的录音

    @Override
    public MaintenanceHistoryStep getMaintenanceHistoryStep() {
        // Returning null instead of a partial step lets the caller tell that required rows are
        // still empty.
        if (!isAllDone()) {
            return null;
        } else {
            Log.d("TAG", "mMaintenanceHistoryStep = " + mMaintenanceHistoryStep);
            // A copy loses the empty slots; result keeps one slot per row for isAllDone.
            List<MaintenanceHistoryItem> items = new ArrayList<>(result);
            OsUtil.removeNull(items);
            // The end time is overwritten on every successful call, so it reflects the moment the
            // host collected the step rather than the last answer.
            mMaintenanceHistoryStep.setItems(items);
            mMaintenanceHistoryStep.setActionId(mActionId);
            mMaintenanceHistoryStep.setInputType(mActionEnum);
            mMaintenanceHistoryStep.setEndTime(new Date());
            return mMaintenanceHistoryStep;
        }
    }

    @Override
    public boolean isAllDone() {
        if (result == null) {
            // result is created in onCreate, so calling this before the fragment is created fails
            // loudly rather than reporting done.
            throw new IllegalStateException("result == null, please check the input");
        }
        for (int i = 0; i < resultIsNull.length; i++) {
            if (mList.get(i).getIsNull() && result.get(i) == null)
                return false;
        }
        return true;
    }

    @Override
	public List<LocalFile> getUpLoadFile() {
		// Unlike getMaintenanceHistoryStep, this throws instead of returning an empty list, so
		// callers must check isAllDone first.
		if (!isAllDone()) {
			throw new IllegalStateException("Please complete All task");
		}
		final List<LocalFile> localFiles = new ArrayList<>();
		for (final MaintenanceHistoryItem maintenanceHistoryItem : result) {
			if (maintenanceHistoryItem == null) {
				Log.v("ExecuteTaskFragment", "maintenanceHistoryItem is null");
				continue;
			}
			// Every non-null answer is looked up, text and scan answers included. Only lookups
			// that return a record are added, so the list holds just the values found in the
			// local-file table.
			final LocalFile localFile = LocalFileDao.getLocalFile(
					getActivity(), maintenanceHistoryItem.getValue()); // 此时的value时localfile在localfile表中的id
			if (localFile != null) {
				localFiles.add(localFile);
			}
		}
		return localFiles;
	}

    /**
     * The config list is cast to Serializable, so the list implementation passed in must itself be
     * serializable or putSerializable will fail when the bundle is written.
     */
    public static ExecuteTaskFragment newInstance(List<SubActionConfig> subActionConfig,
            String actionEnum, String actionId) {
        ExecuteTaskFragment myFragment = new ExecuteTaskFragment();
        Bundle bundle = new Bundle();
        bundle.putString("actionEnum", actionEnum);
        bundle.putString("actionId", actionId);
        bundle.putSerializable(JSON, (Serializable) subActionConfig);
        myFragment.setArguments(bundle);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for the DateTimePickerEntity events that the picker dialogs post, and is
        // balanced by the unregister in onDestroy.
        EventBus.getDefault().register(this);

        Bundle bundle = getArguments();
        mList = (List<SubActionConfig>) bundle.getSerializable(JSON);
        mActionEnum = bundle.getString("actionEnum");
        mActionId = bundle.getString("actionId");
        // Both checks reject the bundle before any state is built. An empty action id or an empty
        // config list throws instead of showing an empty form.
        if (mActionId == null || mActionId.equals("")) {
            throw new IllegalStateException("mActionId is null");
        }
        if (mList == null || mList.size() == 0) {
            throw new IllegalStateException("mList is in wrong state");
        }
        // Builds a list of n null slots, one per row, so that set(index, …) works for any row from
        // the start without ever changing the size.
        result = new ArrayList<>(Arrays.asList(new MaintenanceHistoryItem[mList.size()]));
        resultIsNull = new boolean[mList.size()];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("TAG", "onCreateView");
        // The adapter is created here rather than in onCreate, so it is rebuilt whenever the view
        // is recreated. Callbacks that call notifyDataSetChanged rely on this field being set.
        mMyAdapter = new MyAdapter();
        setListAdapter(mMyAdapter);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 只接受同一类型的返回activity, 不接受其他非同类型, 拍照有拍照类型的结果, 录影有录影类型的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PHOTO:
            	// 拍照一个方法, 保存结果后处理
            	if (resultCode != Activity.RESULT_CANCELED) {
            		// The camera wrote to the shared temporary image path. BitmapUtils turns it,
            		// using the tapped row's config, into a stored file and returns that file's
            		// path.
            		final String resultTmp = BitmapUtils.dealWithSubActionConfig(getActivity(), getTmpImagePath(), mConfig);
            		final File file = new File(resultTmp);
            		// The saved value is the file name without its extension, passed through
            		// eraseMiddleLine. This is the id that getUpLoadFile and the preview lookups
            		// later resolve back to a file.
            		final String id = LocalFileDao.eraseMiddleLine(LocalFileDao
            				.getFileNameNoEx(file.getName()));
            		saveResult(id);
            		LocalFileDao.writeFileMD5TODB(getActivity(), resultTmp, true);
            	}
                break;
            case VIDEO:
            	if (resultCode == Activity.RESULT_CANCELED) {
            		// On cancel, the placeholder path that video() put in the slot is handed to
            		// deleteItem, and the row goes back to unanswered.
            		LocalFileDao.deleteItem(getActivity(), result.get(mClickPosition).getValue());
            		result.set(mClickPosition, null);
            		mMyAdapter.notifyDataSetChanged();
            	} else {
             		// The slot still holds the output path stored by video() before launch. It is
             		// read here to hash the file, and then replaced by the id taken from the file
             		// name.
             		final String path = result.get(mClickPosition).getValue();
            		LocalFileDao.writeFileMD5TODB(getActivity(), path, true);
            		final File file = new File(path);
            		final String id = LocalFileDao.eraseMiddleLine(LocalFileDao
            				.getFileNameNoEx(file.getName()));
            		saveResult(id);
            	}
                break;
            case RECORDER:
            	if (resultCode != Activity.RESULT_CANCELED) {
                     // The recorder reports the recorded file's path in the "result" extra. The id
                     // is built from that file name the same way as for photos and videos.
                     String tmpResult = data.getStringExtra("result");
                     final File file = new File(tmpResult);
                     String value = LocalFileDao.eraseMiddleLine(LocalFileDao.getFileNameNoEx(file.getName()));
                     saveResult(value);
                     LocalFileDao.writeFileMD5TODB(getActivity(), tmpResult, true); 
            	}
                 break;
            case SCANNER:
            	// The scanner signals success with its own result code instead of RESULT_OK. The
            	// scanned text is stored as the answer unchanged.
            	if (resultCode == RequestConstant.RESPONSE_SCAN_CODE_VALUE) {
            		final String tmp = data.getStringExtra(RequestConstant.SCAN_CODE_VALUE_INTENT_KEY);
            		saveResult(tmp);
            	}
                break;
        	case DONEPHOTO: // 照片查看完成后返回
               // The preview activities were opened with allow_delete. When they come back with
               // RESULT_OK, the stored file record is deleted by id and the slot cleared, so the
               // row offers capture again.
               if (resultCode == Activity.RESULT_OK) {
	            	LocalFileDao.deleteItemById(getActivity(), result.get(mClickPosition).getValue());
	            	result.set(mClickPosition, null);
	            	mMyAdapter.notifyDataSetChanged();
               }
               break;
            case DONEVIDEO: // 视频查看完成后返回
            case DONERECORDER: //录音查看完成后返回
            	if (resultCode == Activity.RESULT_OK) {
            		LocalFileDao.deleteItemById(getActivity(), result.get(mClickPosition).getValue());
            		result.set(mClickPosition, null);
            		mMyAdapter.notifyDataSetChanged();
            	}
            	break;
            default:
                Log.v("ExecuteTaskFragment", "onActivityResult, not deal this event");
                break;
        }
    }

    /**
     * The greenrobot EventBus calls this on the main thread for each DateTimePickerEntity posted.
     * It fills the row chosen by the click that opened the picker.
     */
    public void onEventMainThread(DateTimePickerEntity dateTimePickerEntity) {
        if (dateTimePickerEntity.getDateStr() != null) {
            Log.d("TAG", dateTimePickerEntity.getDateStr());
            saveResult(dateTimePickerEntity.getDateStr());
        } else {
            Log.d("TGA", "user didn't choose a time");
            // A null date string clears the row directly, without touching the start or end times.
            result.set(mClickPosition, null);
            mMyAdapter.notifyDataSetChanged();
        }
        // Posted whether or not a date was chosen, so listeners waiting on the dialog are told it
        // is closed.
        EventBus.getDefault().post(EventBusEnum.DIALOGCANCEL);
    }

    private void saveResult(String resultTmp) {
        // result 的设置
        if (isAllNull(result)) {  // 当result都没有值并且添加值时, 设置开始时间
            mMaintenanceHistoryStep.setStartTime(new Date());
        } else if (!result.contains(null)) { // 当result 填写完成时, 改变步骤结束时间
            mMaintenanceHistoryStep.setEndTime(new Date());
        }
        // Passing null clears the tapped row instead of storing an item.
        if (resultTmp == null) {
             result.set(mClickPosition, null);
             mMyAdapter.notifyDataSetChanged();
        } else {
            MaintenanceHistoryItem maintenanceHistoryItem = new MaintenanceHistoryItem();
            // The code and name come from the tapped row's config, so mClickPosition must still
            // point at the row the value belongs to.
            SubActionConfig subActionConfig = mList.get(mClickPosition);
            maintenanceHistoryItem.setRecordTime(new Date());
            maintenanceHistoryItem.setCode(subActionConfig.getProperty());
            maintenanceHistoryItem.setName(subActionConfig.getPropertyName());
            maintenanceHistoryItem.setValue(resultTmp);
            result.set(mClickPosition, maintenanceHistoryItem);
            mMyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true for an empty list as well as for a list of only nulls. It stops at the first
     * non-null element.
     */
    private boolean isAllNull(List<? extends Object> listTmp) {
        boolean tmp = true;
        for (Object o : listTmp) {
            if (o != null){
                tmp = false;
                break;
            }
        }
        return tmp;
    }
    
    private void takePhoto(String path) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full-size image to this file instead of returning a thumbnail.
        // onActivityResult then reads it through getTmpImagePath.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        startActivityForResult(intent, TAKE_PHOTO);
    }

    private void video(List<SubActionConfig> configs) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        int videoLimit = 0; // 没有限制
        for (SubActionConfig config : configs) {
            // Only the first config whose property is "length" counts. For example, a value of
            // "30" gives videoLimit 30, passed on as EXTRA_DURATION_LIMIT, which MediaStore reads
            // as seconds. A non-numeric value makes parseInt throw.
            if ("length".equals(config.getProperty())) {
                videoLimit = Integer.parseInt(config.getPropertyValue());
                break;
            }
        }
        // 给定一个指定的地址
        String path = DirsUtils.getApplicationVideoPath() + "/" + UUID.randomUUID().toString() + ".mp4";
        // The output path is stored in the row before the recorder starts, because the VIDEO case
        // in onActivityResult has no other way to learn it. This also makes the row count as
        // answered while recording.
        saveResult(path);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        // A quality of 0 asks the capture app for low-quality video.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        if (videoLimit != 0) { // 长度不为零, 设置
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, videoLimit);
        }
        startActivityForResult(intent, VIDEO);
    }
    
    private String getTmpImagePath() {
    	// Every photo goes to the same image.jpg in the external cache, so each capture overwrites
    	// the last. The file is only an input to BitmapUtils.
    	return getActivity().getExternalCacheDir().getPath() + "/image.jpg";
    }

    @Override
    public void onDestroy() {
        // 取消对 EventBus的注册机制
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count follows the config list, not result, so unanswered rows still appear.
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is the position itself, so getView's listPosition always equals position.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Recycled row views are reused. Every field and listener is set again below so that
            // no state from a previous row remains.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.listview_execute_task,
                            viewGroup, false);
            }
            ImageView rightImageView = (ImageView) view.findViewById(R.id.right_image);
            TextView title = (TextView) view.findViewById(R.id.text);
            TextView content = (TextView) view.findViewById(R.id.text_content);

            // 标题
            SubActionConfig subActionConfig = (SubActionConfig) getItem(position);
            int listPosition = (int) getItemId(position);
            Log.i("subActionConfig", subActionConfig.getPropertyName() + "=====" + result.size() + "=subActionConfig====" + subActionConfig.getPropertyValue());
            title.setText(subActionConfig.getPropertyName());
            // The stored value, such as a local-file id, scan text or chosen date, is shown under
            // the title only when the row has an answer.
            if (result.get(position) != null) {
                content.setText(result.get(listPosition).getValue());
                content.setVisibility(View.VISIBLE);
            } else {
                content.setVisibility(View.GONE);
            }

            // 图片和点击事件
            changeImageByType(listPosition, rightImageView, subActionConfig.getComponentType(),
                    subActionConfig.getComponentConfig(), subActionConfig.getPropertyName());

            // Rows that isAllDone treats as required get a red title. All other rows are shown in
            // black.
            if (subActionConfig.getIsNull()) {
                title.setTextColor(Color.RED);
            } else {
                title.setTextColor(Color.BLACK);
            }
            resultIsNull[position] = subActionConfig.getIsNull();  // 必填选项的对应boolean数组
            return view;
        }

        /**
         * Picks the icon and click action from the row's component type. Media types use
         * ActionEnum codes and input types use the literal codes "1" to "9". Because getView calls
         * this on every bind, notifyDataSetChanged after an answer changes swaps the listener
         * between capture and preview.
         */
        private void changeImageByType(final int position, final ImageView imageView,
                               final String type, final List<SubActionConfig> config,
                               final String title) {
            // 根据类型切换图片,并且填写内容
            if (type.equals(ActionEnum.ACT_TAKE_PHOTO.getCode())) {
                imageView.setBackgroundDrawable(new IconicsDrawable(getActivity(),
                        GoogleMaterial.Icon.gmd_camera_enhance)
                        .color(Color.BLACK).sizeDp(24));
                // An answered photo row opens the stored photo for preview and deletion. An empty
                // one starts the camera.
                if (result.get(position) != null) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d("TAG", "you click the done button");
                            savePositionAndConfig(position, config);
                            dealWithPreviewPhoto(position, config);
                        }
                    });
                } else {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            savePositionAndConfig(position, config);
                            takePhoto(getTmpImagePath());
                        }
                    });
                }
            } else if (type.equals(ActionEnum.ACT_VIDEO.getCode())) {
                imageView.setBackgroundDrawable(new IconicsDrawable(getActivity(),
                        GoogleMaterial.Icon.gmd_videocam)
                        .color(Color.BLACK).sizeDp(24));
                // 已有的视频需要播放
                if (result.get(position) != null) {
                	imageView.setOnClickListener(new View.OnClickListener() {
                		@Override
                		public void onClick(View v) {
                			savePositionAndConfig(position, config);
	                		// start video play function
	                		final Intent intent = new Intent(getActivity(), PreViewVideoActivity.class);
	                		// The stored value is a local-file id. It is resolved to the file path
	                		// that the player needs.
	                		final String path = LocalFileDao.getPathByUuid(getActivity(), result.get(position).getValue());
		                    intent.putExtra("path", path);
		                    intent.putExtra("allow_delete", true);
		                    startActivityForResult(intent, DONEVIDEO);
                		}
	                });
                } else {
                	imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            savePositionAndConfig(position, config);
                            video(config);
                        }
                    });
                }
            } else if (type.equals(ActionEnum.ACT_RECORD.getCode())) {
                imageView.setBackgroundDrawable(new IconicsDrawable(getActivity(),
                        GoogleMaterial.Icon.gmd_mic_none)
                        .color(Color.BLACK).sizeDp(24));
                // 如果还没有录制, 则点击录制
                if (result.get(position) != null) {
                	imageView.setOnClickListener(new View.OnClickListener() {
                		@Override
                		public void onClick(View v) {
                			savePositionAndConfig(position, config);
                	        Intent intent = new Intent(getActivity(), RecorderNewActivity.class);
                	        intent.putExtra(RecorderNewActivity.IS_QUERY, true);
                	        intent.putExtra("path", LocalFileDao.getPathByUuid(getActivity(), result.get(position).getValue()) );
                			intent.putExtra("allow_delete", true);
                			startActivityForResult(intent, DONERECORDER);
                		}
                	});
                } else {
                	imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            savePositionAndConfig(position, config);
                            final Intent intent = new Intent(getActivity(), RecorderNewActivity.class);
                            // The first entry of the row's config gives the maximum recording
                            // time. For example, "60" becomes MAX_TIME 60.
                            if (config != null && config.get(0) != null) {
                                intent.putExtra(RecorderNewActivity.MAX_TIME, Integer.parseInt(config.get(0).getPropertyValue()));
                                Log.d("ExecuteTaskFragment", "录音长度限制" + config.get(0).getPropertyValue());
                            }
                            startActivityForResult(intent, RECORDER);
                        }
                    });
                }
            } else if (type.equals(ActionEnum.ACT_SCAN_CODE.getCode())) {
                imageView.setBackgroundDrawable(new IconicsDrawable(getActivity(),
                        GoogleMaterial.Icon.gmd_camera_front)
                        .color(Color.BLACK).sizeDp(24));
                // When the slot is empty, tapping the icon starts the scanner.
                if (result.get(position) == null) {
                	imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Intent intent = new Intent(getActivity(), CaptureActivity.class);
                            savePositionAndConfig(position, config);
                            startActivityForResult(intent, SCANNER);
                        }
                    });
                } else {
                	// A scanned row has no click action, so its value can't be replaced by tapping
                	// again.
                	imageView.setOnClickListener(null);
                }
            } else if (type.equals("1") || "2".equals(type)) {
                imageView.setBackgroundDrawable(new IconicsDrawable(getActivity(),
                        GoogleMaterial.Icon.gmd_wrap_text)
                        .color(Color.BLACK).sizeDp(24));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        savePositionAndConfig(position, config);
                        final String content;
                        if(result.get(position) == null)
                            content = null;
                        else
                            content = result.get(position).getValue();
                        if ("1".equals(type)) {
                            // 输入数字
                            DialogUtils.createNumberDialog(getActivity(), title, content, new DialogUtilsInterface() {
                                @Override
                                public void onAcceptClick(String tmp) {
                                    saveResult(tmp);
                                }
                            });
                        } else {
                            DialogUtils.createEditTextDialog(getActivity(), title, content, new DialogUtilsInterface() {
                                @Override
                                public void onAcceptClick(String tmp) {
                                    saveResult(tmp);
                                }
                            });
                        }
                    }
                });
            } else if (type.equals("3")) {
                // 单选
                imageView.setBackgroundDrawable(new IconicsDrawable(getActivity(),
                        GoogleMaterial.Icon.gmd_wrap_text)
                        .color(Color.BLACK).sizeDp(24));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        savePositionAndConfig(position, config);
                        String content = null;
                        if (result.get(position) != null)
                            content = result.get(position).getValue();
                        // The choices come from the row's propertyValue split on commas. For
                        // example, "OK,Worn,Broken" gives three options, and the current answer is
                        // passed in as the preselection.
                        List<String> choices = Arrays.asList(mList.get(position).getPropertyValue().split(","));
                        DialogUtils.createSingleSelectDialog(getActivity(), title, choices,
                                new DialogUtilsInterface() {
                                    @Override
                                    public void onAcceptClick(String tmp) {
                                        saveResult(tmp);
                                    }
                                }, content);
                    }
                });
            } else if (type.equals("4")) {
                // 多选
                imageView.setBackgroundDrawable(new IconicsDrawable(getActivity(),
                        GoogleMaterial.Icon.gmd_wrap_text)
                        .color(Color.BLACK).sizeDp(24));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        savePositionAndConfig(position, config);
                        String content = null;
                        if (result.get(position) != null)
                            content = result.get(position).getValue();
                        // Same comma-separated choice list as the single-select row. The dialog
                        // returns the accepted selection as one string for saveResult.
                        List<String> choices = Arrays.asList(mList.get(position).getPropertyValue().split(","));
                        DialogUtils.createMultiSelectDialog(getActivity(), title, choices, new DialogUtilsInterface() {
                            @Override
                            public void onAcceptClick(String tmp) {
                                saveResult(tmp);
                            }
                        }, content);
                    }
                });
            } else if (type.equals("7")) {
                imageView.setBackgroundDrawable(new IconicsDrawable(getActivity(),
                        GoogleMaterial.Icon.gmd_wrap_text)
                        .color(Color.BLACK).sizeDp(24));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        savePositionAndConfig(position, config);
                        ToolUtils.removeToolView(getActivity());
                        // Shows a 24-hour time picker starting at the current time. The picked
                        // value comes back as a posted DateTimePickerEntity, handled by
                        // onEventMainThread.
                        new DateTimePickerDialog.Builder(getFragmentManager())
                                .setInitialDate(new Date())
                                .setShowType("time")
                                .setIs24HourTime(true)
                                .build().show();
                    }
                });
            } else if (type.equals("8")) {
                imageView.setBackgroundDrawable(new IconicsDrawable(getActivity(),
                        GoogleMaterial.Icon.gmd_wrap_text)
                        .color(Color.BLACK).sizeDp(24));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        savePositionAndConfig(position, config);
                        ToolUtils.removeToolView(getActivity());
                        // Shows a picker in date mode starting today. The picked value comes back
                        // through onEventMainThread.
                        new DateTimePickerDialog.Builder(getFragmentManager())
                                .setInitialDate(new Date())
                                .setShowType("date") // 设置默认的为 date
                                .build().show();
                    }
                });
            } else if (type.equals("9")) {
                imageView.setBackgroundDrawable(new IconicsDrawable(getActivity(),
                        GoogleMaterial.Icon.gmd_wrap_text)
                        .color(Color.BLACK).sizeDp(24));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        savePositionAndConfig(position, config);
                        ToolUtils.removeToolView(getActivity());
                        // Shows a combined date and time picker without an explicit initial date.
                        // Like the other pickers, it answers through onEventMainThread.
                        new DateTimePickerDialog.Builder(getFragmentManager())
                                .setShowType("data_time")
                                .setIs24HourTime(true)
                                .build().show();
                    }
                });
            }
        }

        /**
         * Every click path calls this before opening anything, so the callbacks later write to the
         * tapped row and process its config. It also removes the tool view before the new screen
         * or dialog appears.
         */
        private void savePositionAndConfig(int position, List<SubActionConfig> config) {
            mClickPosition = position;
            mConfig = config;
            ToolUtils.removeToolView(getActivity());
        }

        private void dealWithPreviewPhoto(int position, List<SubActionConfig> config) {
        	savePositionAndConfig(position, config);
        	// The photo row's value is the local-file id saved after capture. It is mapped back to
        	// the file path that PreviewActivity shows.
        	final String id = result.get(position).getValue();
            final String path = LocalFileDao.getPathByUuid(getActivity(), id);
            final Intent intent = new Intent(getActivity(), PreviewActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("allow_delete", true);
            startActivityForResult(intent, DONEPHOTO);
        }
    }
}
