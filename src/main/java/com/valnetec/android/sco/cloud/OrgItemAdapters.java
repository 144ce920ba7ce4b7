/*
 * Shows each organization's name as a plain TextView row. At most one row is highlighted, the one
 * at selectedPosition, with a white background and the button color.
 */
package com.valnetec.android.sco.cloud;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.entity.Organization;

import java.util.List;

/**
 * 通讯录左侧机构列表，setSelectedPosition 设置高亮的机构
 */
public class OrgItemAdapters extends BaseAdapter {
	private Context context;
	private List<Organization> list;
	/**
	 * -1 means no row is highlighted, since positions start at 0.
	 */
	private int selectedPosition = -1;

	public OrgItemAdapters(Context context, List<Organization> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Only stores the position; the list shows the change when the caller refreshes the adapter,
	 * for example with notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		// A recycled view is reused only if it is a TextView. Otherwise a new one is styled once
		// with 12 dp padding and 15 sp text.
		if (convertView instanceof TextView) {
			textView = (TextView) convertView;
		} else {
			textView = new TextView(context);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
					context.getResources().getDisplayMetrics());
			textView.setPadding(padding, padding, padding, padding);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		}
		textView.setText(list.get(position).getName());
		// Both branches set the background and the text color, so a recycled row never keeps
		// another row's highlight.
		if (position == selectedPosition) {
			textView.setBackgroundColor(0xFFFFFFFF);
			textView.setTextColor(context.getResources().getColor(R.color.common_button_color));
		} else {
			textView.setBackgroundColor(0xFFF0F0F0);
			textView.setTextColor(0xFF333333);
		}
		return textView;
	}
}
