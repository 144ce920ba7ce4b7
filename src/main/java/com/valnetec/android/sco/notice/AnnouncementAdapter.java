package com.valnetec.android.sco.notice;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.entity.NoticeItem;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Although generic, getView casts each element to NoticeItem, so the list must hold only
 * NoticeItem objects.
 */
public class AnnouncementAdapter<T> extends BaseAdapter {

	protected List<T> list;
	protected Context context;
	protected LayoutInflater inflater;
	
	public AnnouncementAdapter(Context context, List<T> list){
		this.context = context;
		this.list = list;		
		this.inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 		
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
	public View getView(int index, View convertView, ViewGroup viewGroup) {
		final int position = index;
		MessageItem items = null;
		if (convertView == null) {
			
			// Inflated without a parent. The holder is kept in the tag so recycled rows skip the
			// view lookups.
			convertView = inflater.inflate(R.layout.list_inform_item, null);
			items = new MessageItem();
			items.titleNotice = (TextView) convertView.findViewById(R.id.title_notice);
			items.titleRead = (TextView) convertView.findViewById(R.id.title_isread);
			items.contentNotice = (TextView) convertView.findViewById(R.id.content_notice);
			items.nameNotice = (TextView) convertView.findViewById(R.id.name_notice);
			items.dateNotice = (TextView) convertView.findViewById(R.id.date_notice);
			items.typeNotice = (TextView) convertView.findViewById(R.id.type_notice);
			items.checkBox = (CheckBox) convertView.findViewById(R.id.notice_checkBox);
			convertView.setTag(items);
		} else {
			items = (MessageItem) convertView.getTag();
		}
		
		NoticeItem taskInfo = (NoticeItem) list.get(position);
		// The selection box is hidden in every row of this adapter.
		items.checkBox.setVisibility(View.GONE);
		if(list != null){	
			setListItem(position, items, taskInfo);
		}else{		
			items.contentNotice.setText("空");	
		}		
		return convertView;
	}
	// 对内容进行修改处理
		public void setListItem(int position,MessageItem listItem,NoticeItem item){
			//空和空格的区别isNotBlank
			if(StringUtils.isNotBlank(item.getType())){
				// With a non-blank type the label starts hidden and is shown again only for types
				// "1" to "5". Type "6" is caught here and hides the content. Other values keep the
				// label hidden and the content visible.
				listItem.typeNotice.setVisibility(View.GONE);
				if(item.getType().equals("6")){
					listItem.contentNotice.setVisibility(View.GONE);	
				}else if(item.getType().equals("7")){
					Log.v("aAdapter", "====7======Content:"+item.getContent());
					// Type "7" content is comma separated, and its first field is never shown.
					// "a,b" shows "b", and "a,b,c" shows "b" and "c" on two lines. No comma, one
					// field, or more than three fields hide the content. split drops trailing
					// empty fields, so "a," has length 1.
					if(item.getContent().contains(",")){		
					String[] content = item.getContent().split(",");
					Log.v("aAdapter", "====7======Content:"+item.getContent()+"=======content.length:"+content.length);
					if(content.length == 1){
						listItem.contentNotice.setVisibility(View.GONE);	
					}else if(content.length == 2){
						listItem.contentNotice.setText(content[1]);	
					}else if(content.length == 3){
						listItem.contentNotice.setText(content[1]+"\n"+content[2]);
					}else{
						listItem.contentNotice.setVisibility(View.GONE);	
					}
					}else{
						listItem.contentNotice.setVisibility(View.GONE);	
					}
				}else{
					if("1".equals(item.getType())){
						listItem.typeNotice.setVisibility(View.VISIBLE);
						listItem.typeNotice.setText("公告类型：消息推送");	
					}else if("2".equals(item.getType())){
						listItem.typeNotice.setVisibility(View.VISIBLE);
						listItem.typeNotice.setText("公告类型：警告");
					}else if("3".equals(item.getType())){
						listItem.typeNotice.setVisibility(View.VISIBLE);
						listItem.typeNotice.setText("公告类型：通知");
					}else if("4".equals(item.getType())){
						listItem.typeNotice.setVisibility(View.VISIBLE);
						listItem.typeNotice.setText("公告类型：提醒");
					}else if("5".equals(item.getType())){
						listItem.typeNotice.setVisibility(View.VISIBLE);
						listItem.typeNotice.setText("公告类型：短信");
					}else if("6".equals(item.getType())){
						listItem.typeNotice.setVisibility(View.VISIBLE);
						listItem.typeNotice.setText("公告类型：请假审批");
					}
					listItem.contentNotice.setVisibility(View.VISIBLE);	
					listItem.contentNotice.setText(item.getContent());
				}
			}else{
				listItem.contentNotice.setVisibility(View.VISIBLE);	
				listItem.contentNotice.setText(item.getContent());
			}
			listItem.titleNotice.setText(item.getAlias());
			listItem.nameNotice.setText(item.getCreateUser());
			listItem.dateNotice.setText(item.getCreateDate());
			Log.v("ann", "============read:"+item.getIsRead().toString());
			// Rows are recycled, so both branches set every color and the read label. "#60000000"
			// is black at alpha 0x60 (96 of 255, about 38%), which dims read notices. "#ff000000"
			// is opaque black.
			if(item.getIsRead().toString()!=null){
				// Only "1" marks a notice as read; any other value is drawn as unread.
				if(item.getIsRead().toString().equals("1")){
					Log.v("ann", "============read:"+item.getAlias().toString());
					listItem.titleNotice.setTextColor(Color.parseColor("#60000000"));
					listItem.contentNotice.setTextColor(Color.parseColor("#60000000"));
					listItem.nameNotice.setTextColor(Color.parseColor("#60000000"));
					listItem.dateNotice.setTextColor(Color.parseColor("#60000000"));
					listItem.titleRead.setText("已阅读");
					listItem.titleRead.setTextColor(Color.parseColor("#60000000"));
					listItem.typeNotice.setTextColor(Color.parseColor("#60000000"));
				}else{
					Log.v("ann", "============content:"+item.getContent().toString());
					listItem.titleRead.setText("");	
					listItem.titleNotice.setTextColor(Color.parseColor("#ff000000"));
					listItem.contentNotice.setTextColor(Color.parseColor("#ff000000"));
					listItem.nameNotice.setTextColor(Color.parseColor("#ff000000"));
					listItem.dateNotice.setTextColor(Color.parseColor("#ff000000"));
					listItem.titleRead.setTextColor(Color.parseColor("#ff000000"));
					listItem.typeNotice.setTextColor(Color.parseColor("#ff000000"));
				}
			}
		}
		/**
		 * Row view holder stored in the view tag.
		 */
		public static class MessageItem {
			public TextView titleNotice=null;
			public TextView titleRead = null;
			public TextView contentNotice=null;
			public TextView nameNotice=null;
			public TextView dateNotice=null;
			public TextView typeNotice=null;
			public CheckBox checkBox=null;
		}
}
