/*
 * Binds a list of LeaveDetails records to rows of the leave_lists layout for an Android list view.
 * The first time a row is built, getView inflates it and caches its six views in a ViewHolder
 * stored as the row's tag; when a row is reused, the holder is read back from the tag. Each row
 * shows the leave type, the start time and the remark. It then shows either a day and hour
 * duration or the end time, depending on the global user's duty duration. The weather line is
 * shown only for one fixed leave type.
 */
package com.valnetec.android.sco.attendance;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.entity.LeaveDetails;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LeaveDetailsListAdapter extends BaseAdapter 
{
	// 填充数据的list  
	private List<LeaveDetails> listItems;  
	// 上下文  
	private Context mContext; 
	/**
	 * Overwritten on every getView call with the item being bound, so it only ever holds the most
	 * recently bound row.
	 */
	private LeaveDetails bean;
	
	/**
	 * The list is stored, not copied, so getCount and getView see later changes made to the
	 * caller's list.
	 */
	public LeaveDetailsListAdapter(Context context, List<LeaveDetails> listItems) 
	{  
		this.mContext = context;  
		this.listItems = listItems;  
   }  
	 
   @Override  
   public int getCount() 
   {  
		return listItems.size();  
   }  
   
   @Override  
   public Object getItem(int position) 
   {  
       return listItems.get(position);  
   }  
   
   @Override  
   public long getItemId(int position) 
   {  
       // The id is just the position, so an id does not follow an item when the list is reordered.
       return position;  
   }  
   
   @Override  
   public View getView(int position, View convertView, ViewGroup parent)
   {  
       ViewHolder holder;  
       // 重用convertView  
       if (convertView == null) 
       {  
			convertView = LayoutInflater.from(mContext).inflate(R.layout.leave_lists, null);  
			
			holder = new ViewHolder();
			holder.type = (TextView) convertView.findViewById(R.id.Leave_types);
			holder.start = (TextView) convertView.findViewById(R.id.Start_Leaves);
			holder.end = (TextView) convertView.findViewById(R.id.End_Leaves);
			holder.remark = (TextView) convertView.findViewById(R.id.Leave_remark);
			holder.weather = (TextView) convertView.findViewById(R.id.weather_Leaves);
			holder.weatherll = (LinearLayout) convertView.findViewById(R.id.Is_weather_Leaves);
			// Storing the holder as the tag lets recycled rows skip findViewById; the cast in the
			// else branch relies on every row from this adapter carrying one.
			convertView.setTag(holder);
		} 
       else 
       {  
			holder = (ViewHolder) convertView.getTag();  
       }  
		
		bean = listItems.get(position);
		holder.type.setText(bean.getType());
		holder.start.setText(bean.getStartTime());
		
		Log.v("LeaveDetails", "============LeaveLong:"+bean.getLeaveLong());
		// Parsed on every row: a value above zero selects the duration text, zero or less shows
		// the end time, and a null or non-numeric value makes parseFloat throw.
		if(Float.parseFloat(ScoGlobal.userData.getDutyDuration())>0)
		{
			// 请假时长格式为 "天,小时"
			if(StringUtils.isNotBlank(bean.getLeaveLong())&&bean.getLeaveLong().contains(","))
			{
				// For example, "2,4" splits into ed[0]="2" and ed[1]="4", and the text is built as
				// prefix, 2, day unit, 4, hour unit.
				String[] ed = bean.getLeaveLong().split(",");
				if(StringUtils.isNotBlank(ed[0]))
				{
					holder.end.setText("\u5171\u8bf7\u5047"+ed[0]+"\u5929"+ed[1]+"\u5c0f\u65f6");
				}
				else if(!("").equals(ed[0])&&ed[0]==null)
				{
					holder.end.setText("\u5171\u8bf7\u5047"+ed[1]+"\u5c0f\u65f6");
				}
				else
				{
					holder.end.setText("\u5171\u8bf7\u5047"+ed[0]+"\u5929"+ed[1]+"\u5c0f\u65f6");
				}
			}
		}
		else
		{
			holder.end.setText(bean.getEndTime());
		}
		
		holder.remark.setText(bean.getRemark());
		
    	// Setting GONE in the other branch matters because a recycled row may still have the
    	// weather line visible from a previous position.
    	if(bean.getType().equals("\u6076\u52a3\u5929\u6c14"))
		{
	    	holder.weatherll.setVisibility(View.VISIBLE);
	    	holder.weather.setText(bean.getWeather());
		}
	    else{
	    	holder.weatherll.setVisibility(View.GONE);
	    }
   
     return convertView;  
   }  
		  
   /**
    * Holds the row's views so binding needs no view lookups after the first inflate.
    */
   class ViewHolder 
   {  
       TextView type;
       TextView start;
       TextView end;
       TextView remark;
       TextView weather;
       LinearLayout weatherll;
   }
}
