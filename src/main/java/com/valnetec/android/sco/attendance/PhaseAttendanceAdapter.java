/*
 * Binds AttendancePhase records to rows of sign_in_list_time, one row per phase, showing its name,
 * on time, off time and two status labels. getView inflates a row once and caches its views in a
 * ViewHolder tag for reuse. Each bind resets every view, so recycled rows carry nothing over. The
 * label pair depends on the work type: "0" picks one pair of fixed labels, and any other value,
 * null included, picks the other. A duty state of "2" shows the label, while anything else clears
 * it.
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
import com.valnetec.android.sco.utils.AttendancePhase;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PhaseAttendanceAdapter extends BaseAdapter 
{
	// 填充数据的list  
	private List<AttendancePhase> listItems;  
	// 上下文  
	private Context mContext; 
	/**
	 * Reassigned on each getView call to the item being bound; it keeps no state between rows.
	 */
	private AttendancePhase bean;
	/**
	 * Log tag used for the per-row debug output.
	 */
	private String tag = "PhaseAttendanceAdapter";
	
	public PhaseAttendanceAdapter(Context context, List<AttendancePhase> listItems) 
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
       return position;  
   }  
   
   @Override  
   public View getView(int position, View convertView, ViewGroup parent)
   {  
       ViewHolder holder;  
       // 重用convertView  
       if (convertView == null) 
       {  
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sign_in_list_time, null);  
			
			holder = new ViewHolder();
			holder.phase = (TextView) convertView.findViewById(R.id.signIn_list_phase);
			holder.AmTime = (TextView) convertView.findViewById(R.id.signIn_listAm);
			holder.PmTime = (TextView) convertView.findViewById(R.id.signIn_listPm);
			holder.onState = (TextView) convertView.findViewById(R.id.signIn_onState);
			holder.offState = (TextView) convertView.findViewById(R.id.signIn_offState);
			convertView.setTag(holder);
		} 
       else 
       {  
			holder = (ViewHolder) convertView.getTag();  
       }  
		
		bean = listItems.get(position);
		Log.v(tag, "==========PhaseName:"+bean.getPhaseName());
		Log.v(tag, "==========OnTime:"+bean.getOnTime());
		Log.v(tag, "==========OffTime:"+bean.getOffTime());
		Log.v(tag, "==========WorkType:"+bean.getWorkType());
		// A blank or null phase name hides the name view with GONE so it takes no space; the
		// VISIBLE call restores it on a recycled row that had been hidden.
		if(StringUtils.isNotBlank(bean.getPhaseName()))
		{
			holder.phase.setVisibility(View.VISIBLE);
			holder.phase.setText(bean.getPhaseName());
		}
		else
		{
			holder.phase.setVisibility(View.GONE);
		}
		
		holder.AmTime.setText(bean.getOnTime());
		holder.PmTime.setText(bean.getOffTime());
		
		// 状态 "2" 表示迟到/早退，工作类型 "0" 为正常班次，其余为值班
		if("0".equals(bean.getWorkType()))
		{
			if("2".equals(bean.getOnDutyState()))
			{
				holder.onState.setText("\u8fdf\u5230");
			}
			else
			{
				// The text is cleared rather than left alone because a recycled row may still show
				// a label from its earlier position.
				holder.onState.setText("");
			}
			
			if("2".equals(bean.getOffDutyState()))
			{
				holder.offState.setText("\u65e9\u9000");
			}
			else
			{
				holder.offState.setText("");
			}
		}
		else
		{
			// Work types other than "0" use the second label pair for the same state code "2".
			if("2".equals(bean.getOnDutyState()))
			{
				holder.onState.setText("\u503c\u73ed\u8fdf\u5230");
			}
			else
			{
				holder.onState.setText("");
			}
			
			if("2".equals(bean.getOffDutyState()))
			{
				holder.offState.setText("\u503c\u73ed\u65e9\u9000");
			}
			else
			{
				holder.offState.setText("");
			}
		}
		
     return convertView;  
   }  
		  
   /**
    * Caches the row's views after the first inflate.
    */
   class ViewHolder 
   {  
   		TextView phase;  
   		TextView onState;  
   		TextView offState;  
   		TextView AmTime;  
   		TextView PmTime;  
   }
}
