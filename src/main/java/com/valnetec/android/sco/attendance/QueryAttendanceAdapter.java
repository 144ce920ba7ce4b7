/*
 * Shows per-person attendance totals, one query_attendance_lists row per item. Although the class
 * is generic in T, getView casts every item to Persons, so the list must hold Persons or binding
 * throws ClassCastException. Each row shows the name and a line made of a label, the attendance
 * day count, a separator string and the actual day count. A leave line follows, and it turns red
 * when the leave count is above zero.
 */
package com.valnetec.android.sco.attendance;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.entity.Persons;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class QueryAttendanceAdapter<T> extends BaseAdapter 
{
    protected List<T> list;
    protected LayoutInflater inflater;
	protected Context context;
	
	
	public QueryAttendanceAdapter(Context contexts, List<T> lists) 
	{
		super();
		this.context = contexts;
		this.list = lists;
		// The inflater is fetched once here and reused for every new row.
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	
	@Override
	public View getView( int pos, View convertView, ViewGroup parent) 
	{
		MessageItem items = null;
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.query_attendance_lists, null);
			items = new MessageItem();
			items.name = (TextView) convertView .findViewById(R.id.query_attendance_name);
			items.should = (TextView) convertView.findViewById(R.id.query_attendance_should);
			items.reality = (TextView) convertView.findViewById(R.id.query_attendance_reality);
			convertView.setTag(items);
		}
		else 
		{
			items = (MessageItem) convertView.getTag();
		}


		// The cast is unchecked at compile time because T is erased; a non-Persons item fails only
		// here at runtime.
		final Persons taskInfo = (Persons) list.get(pos);
		
		items.name.setText(taskInfo.getName());
		
		
		Log.v("queryAttendance", "==========getRealityDays:"+taskInfo.getRealityDay());
		// Both colours are reset to grey on every bind, so a recycled row that was red does not
		// stay red.
		items.should.setTextColor(context.getResources().getColor(R.color.md_grey_600));
		// For example, with 22 attendance days and a blank actual count, the row reads label, 22,
		// separator, "0".
		if(StringUtils.isNotBlank(taskInfo.getRealityDay()))
		{
			items.should.setText(context.getResources().getString(R.string.query_attendance_day)+taskInfo.getAttendanceDay()+context.getResources().getString(R.string.xian)+taskInfo.getRealityDay());
			
		}
		else
		{
			items.should.setText(context.getResources().getString(R.string.query_attendance_day)+taskInfo.getAttendanceDay()+context.getResources().getString(R.string.xian)+"0");
		}
		
		Log.v("queryAttendance", "==========getLeaveDay:"+taskInfo.getLeaveCount());
		items.reality.setTextColor(context.getResources().getColor(R.color.md_grey_600));
		if(StringUtils.isNotBlank(taskInfo.getLeaveCount()))
		{
			// parseInt throws on a count such as "1.5". "2" turns the text red, while "0" leaves
			// it grey.
			if(Integer.parseInt(taskInfo.getLeaveCount())>0)
			{
				items.reality.setTextColor(context.getResources().getColor(R.color.md_red_400));
			}
			items.reality.setText(context.getResources().getString(R.string.query_attendance_leave_day)+taskInfo.getLeaveCount());
		}
		else
		{
			// The count is blank here and is appended unchanged in grey; a null value concatenates
			// as the text null.
			items.reality.setText(context.getResources().getString(R.string.query_attendance_leave_day)+taskInfo.getLeaveCount());
		}
		return convertView;
	}

	/**
	 * Holds the three row views so recycled rows can be rebound without lookups.
	 */
	public class MessageItem 
	{
		public TextView name = null;
		public TextView should = null;
		public TextView reality = null; 
	}

	
}
