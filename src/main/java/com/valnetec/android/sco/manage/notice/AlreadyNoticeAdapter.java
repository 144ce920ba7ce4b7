/*
 * Binds a list of published notices to list rows, each showing title, author, date, an optional
 * type label and content, plus a checkbox for multi-selection. getView builds a fresh row, fills
 * it through setListItem, then restores the checkbox from the static isSelected map, keyed by
 * notice id, and mirrors that state into the notice with setCheck. Toggling a checkbox writes back
 * to the same map and item, so the selection survives rows being rebuilt while scrolling. Because
 * isSelected is static, every adapter instance and any caller of getIsSelected or setIsSelected
 * share one map, and each constructor call replaces it.
 */
package com.valnetec.android.sco.manage.notice;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.entity.AlreadyNoticeItem;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class AlreadyNoticeAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> list;
	protected LayoutInflater inflater;

	/**
	 * Selection state shared across instances: a true value under a notice id means that notice is
	 * checked; the listener in getView adds true entries on check and removes the key on uncheck
	 * rather than storing false.
	 */
	public static HashMap<String, Boolean> isSelected;

	public AlreadyNoticeAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
		isSelected = new HashMap<String, Boolean>();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must run after the map is created, because initDate fills it.
		initDate();
	}

	/**
	 * 初始化isSelected的数据
	 */
	private void initDate() {
		// Seeds one false entry per position, keyed by the position as a string ("0", "1", …); an
		// empty list leaves the map empty.
		for (int i = 0; i < list.size(); i++) {
			getIsSelected().put(i + "", false);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static HashMap<String, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<String, Boolean> isSelected) {
		AlreadyNoticeAdapter.isSelected = isSelected;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		// A new row is inflated on every call and the passed-in view is not reused, so the holder
		// set as the tag is always new.
		view = inflater.inflate(R.layout.list_inform_item, null);
		final MessageItem items = new MessageItem();
		items.titleNotice = (TextView) view.findViewById(R.id.title_notice);
		items.titleRead = (TextView) view.findViewById(R.id.title_isread);
		items.contentNotice = (TextView) view.findViewById(R.id.content_notice);
		items.nameNotice = (TextView) view.findViewById(R.id.name_notice);
		items.dateNotice = (TextView) view.findViewById(R.id.date_notice);
		items.typeNotice = (TextView) view.findViewById(R.id.type_notice);
		items.checkBox = (CheckBox) view.findViewById(R.id.notice_checkBox);
		view.setTag(items);
		final AlreadyNoticeItem taskInfo = (AlreadyNoticeItem) list
				.get(position);
		// Checkbox visibility follows AlreadyNoticeActivity's static flag, which is read each time
		// a row is built.
		if (AlreadyNoticeActivity.isChckBox) {
			items.checkBox.setVisibility(View.VISIBLE);
		} else {
			items.checkBox.setVisibility(View.GONE);
		}
		if (list != null) {
			setListItem(position, items, taskInfo);
		} else {
			items.contentNotice.setText("空");
		}

		Log.i("AlreadyNoticeAdapter",
				"===========isChecked:"
						+ String.valueOf(isSelected.get(taskInfo.get_id())));
		// The checkbox is restored before its listener is attached, so this setChecked does not
		// fire onCheckedChanged; an id that is absent from the map and one mapped to false both
		// give an unchecked box and an empty check marker.
		if (isSelected != null && isSelected.containsKey(taskInfo.get_id())) {
			if (isSelected.get(taskInfo.get_id())) {
				items.checkBox.setChecked(true);
				taskInfo.setCheck(taskInfo.get_id());
			} else {
				items.checkBox.setChecked(false);
				taskInfo.setCheck("");
			}
		} else {
			items.checkBox.setChecked(false);
			taskInfo.setCheck("");
		}
		items.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Log.i("AlreadyNoticeAdapter", position
								+ "===========isChecked:" + isChecked);
						// Checking stores true and tags the item with its own id; unchecking
						// clears the tag and removes the key, so a later rebuild of this row takes
						// the unchecked branch above.
						if (isChecked) {
							isSelected.put(taskInfo.get_id(), isChecked);
							Log.i("AlreadyNoticeAdapter", "=====选中====="
									+ taskInfo.get_id() + "===name:"
									+ taskInfo.getContent());
							taskInfo.setCheck(taskInfo.get_id());
						} else {
							taskInfo.setCheck("");
							Log.i("AlreadyNoticeAdapter", "====取消======="
									+ taskInfo.get_id() + "===name:"
									+ taskInfo.getContent());
							isSelected.remove(taskInfo.get_id());
						}
					}
				});
		return view;
	}

	/**
	 * Holder for a row's views; it is filled in getView and stored as the row's tag.
	 */
	public static class MessageItem {
		public TextView titleNotice = null;
		public TextView titleRead = null;
		public TextView contentNotice = null;
		public TextView nameNotice = null;
		public TextView dateNotice = null;
		public TextView typeNotice = null;
		public CheckBox checkBox = null;

	}

	public void setListItem(final int position, final MessageItem listItem,
			AlreadyNoticeItem item) {
		// Positive types hide the type label first: types 1–5 show it again with a label, type 6
		// hides the content, type 7 parses the content, and types above 7 show the raw content
		// with no label. Zero or negative types show the raw content and leave the label's
		// visibility untouched.
		if (item.getType() > 0) {
			listItem.typeNotice.setVisibility(View.GONE);
			if (item.getType() == 6) {
				listItem.contentNotice.setVisibility(View.GONE);
			} else if (item.getType() == 7) {
				Log.i("AlreadyNoticeAdapter", "====7======Content:"
						+ item.getContent());
				// Type 7 content is comma-separated and the first field is never shown. Example:
				// "a,b,c" splits into 3 parts and shows "b" and "c" on two lines, and "a,b" shows
				// "b". "a," gives one part, because split drops trailing empty strings, so the
				// content is hidden, as it is for four or more parts or for no comma.
				if (item.getContent().contains(",")) {
					String[] content = item.getContent().split(",");
					Log.i("AlreadyNoticeAdapter", "====7======Content:"
							+ item.getContent() + "=======content.length:"
							+ content.length);
					if (content.length == 1) {
						listItem.contentNotice.setVisibility(View.GONE);
					} else if (content.length == 2) {
						listItem.contentNotice.setText(content[1]);
					} else if (content.length == 3) {
						listItem.contentNotice.setText(content[1] + "\n"
								+ content[2]);
					} else {
						listItem.contentNotice.setVisibility(View.GONE);
					}
				} else {
					listItem.contentNotice.setVisibility(View.GONE);
				}
			} else {
				Log.i("AlreadyNoticeAdapter", "===公告类型=======Type:"
						+ item.getType());
				if (item.getType() == 1) {
					listItem.typeNotice.setVisibility(View.VISIBLE);
					listItem.typeNotice.setText("公告类型：消息推送");
				} else if (item.getType() == 2) {
					listItem.typeNotice.setVisibility(View.VISIBLE);
					listItem.typeNotice.setText("公告类型：警告");
				} else if (item.getType() == 3) {
					listItem.typeNotice.setVisibility(View.VISIBLE);
					listItem.typeNotice.setText("公告类型：通知");
				} else if (item.getType() == 4) {
					listItem.typeNotice.setVisibility(View.VISIBLE);
					listItem.typeNotice.setText("公告类型：提醒");
				} else if (item.getType() == 5) {
					listItem.typeNotice.setVisibility(View.VISIBLE);
					listItem.typeNotice.setText("公告类型：短信");
				} else if (item.getType() == 6) {
					listItem.typeNotice.setVisibility(View.VISIBLE);
					listItem.typeNotice.setText("公告类型：请假审批");
				}
				listItem.contentNotice.setVisibility(View.VISIBLE);
				listItem.contentNotice.setText(item.getContent());
			}
		} else {
			listItem.contentNotice.setVisibility(View.VISIBLE);
			listItem.contentNotice.setText(item.getContent());
		}
		listItem.titleNotice.setText(item.getTitle());
		listItem.nameNotice.setText(item.getUserName());
		// The date shows year, month and day with Chinese unit characters and no time part.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		String str = formatter.format(item.getReleaseTime());
		listItem.dateNotice.setText(str);
		// Every text view is reset to opaque black and the read marker is cleared, so rows get no
		// read or unread styling here.
		listItem.titleRead.setText("");
		listItem.titleNotice.setTextColor(Color.parseColor("#ff000000"));
		listItem.contentNotice.setTextColor(Color.parseColor("#ff000000"));
		listItem.nameNotice.setTextColor(Color.parseColor("#ff000000"));
		listItem.dateNotice.setTextColor(Color.parseColor("#ff000000"));
		listItem.titleRead.setTextColor(Color.parseColor("#ff000000"));
		listItem.typeNotice.setTextColor(Color.parseColor("#ff000000"));

	}
}
