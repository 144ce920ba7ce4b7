/*
 * Adapter for member rows, each with a checkbox, an avatar and a name. Every construction replaces
 * the static isSelected map, shared by all instances, and seeds it with false for each position.
 * Checking a box records the position and stores the member's _id in its check field; unchecking
 * clears both. The signed-in user's own row keeps its place but hides its views. Elements must be
 * CompanyMemberItem, since getView casts to it.
 */
package com.valnetec.android.sco.cloud;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.dao.LocalFileDao;
import com.valnetec.android.sco.entity.CompanyMemberItem;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AddMermbersAdapter<T> extends BaseAdapter {
	protected List<T> list;
	protected LayoutInflater inflater;
	protected Context context;
	/**
	 * Keyed by position in the most recently built adapter's list; a missing key renders as
	 * unchecked.
	 */
	public static HashMap<Integer, Boolean> isSelected;

	public AddMermbersAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
		// Although written through this, the field is static, so the newest adapter's map replaces
		// the one older adapters were using.
		this.isSelected = new HashMap<Integer, Boolean>();
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initDate();
	}

	// 初始化isSelected的数据
		private void initDate(){
				// Unchecking removes a key rather than storing false, so the map's size is the
				// seeded rows plus nothing more.
				for(int i=0; i<list.size();i++) {
					getIsSelected().put(i,false);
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on every call; convertView is not reused.
		convertView = inflater.inflate(R.layout.add_mermber_list_item, null);
		MessageItem items = new MessageItem();
		items.select = (CheckBox) convertView
				.findViewById(R.id.checkBox_mermber_item);
		items.head = (SimpleDraweeView) convertView
				.findViewById(R.id.mermber_item_head);
		items.name = (TextView) convertView.findViewById(R.id.mermber_item_name);
		convertView.setTag(items);
		CompanyMemberItem taskInfo = (CompanyMemberItem) list.get(position);
 		Log.v("addGroup",ScoGlobal.userData.getUserId()+"=====id====="+taskInfo.get_id());
		// The current user's row hides name, avatar and checkbox, but it still takes a position
		// and is counted by getCount.
		if(!ScoGlobal.userData.getUserId().equals(taskInfo.get_id())){
			if (StringUtils.isNotBlank(taskInfo.getName())) {
				items.name.setText(taskInfo.getName());
			}
			Log.v("addGroup","=====name====="+taskInfo.getName());
			if (StringUtils.isNotBlank(taskInfo.getImage()))
				items.head.setImageURI(LocalFileDao.getUriById(context,taskInfo.getImage()));
			else
				items.head.setImageDrawable(context.getResources().getDrawable(
						R.drawable.heads));
		}else {
			items.name.setVisibility(View.GONE);
			items.head.setVisibility(View.GONE);
			items.select.setVisibility(View.GONE);
		}
		// The saved state is applied before the listener is attached, so this setChecked triggers
		// no callback.
		if (isSelected != null && isSelected.containsKey(position)) {
			items.select.setChecked(isSelected.get(position));
		} else {
			items.select.setChecked(false);
		}
		items.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				Log.v("AddMermbersAdapter",position+"===========isChecked:"+b);
				final int radiaoId = position;
				if (b) {
					isSelected.put(radiaoId, b);
					Log.v("AddMermbersAdapter","=====选中====="+taskInfo.get_id()+"===name:"+taskInfo.getName());
					// The activity's submit step reads this field, so the id is what gets sent;
					// unchecking sets it to an empty string, which the submit step skips as blank.
					taskInfo.setCheck(taskInfo.get_id());
				} else {
					taskInfo.setCheck("");
					Log.v("AddMermbersAdapter","====取消======="+taskInfo.get_id()+"===name:"+taskInfo.getName());
					isSelected.remove(radiaoId);
				}
			}
		});
		return convertView;
	}
	public class MessageItem {
		public CheckBox select = null;
		public SimpleDraweeView head = null;
		public TextView name = null;
	}
	/**
	 * Static access to the map that the current adapter writes into.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		AddMermbersAdapter.isSelected = isSelected;
	}

}
