/*
 * Binds company members to rows of the add_mermber_list_item layout, showing an avatar and a name
 * and hiding the row's checkbox. Although the class is generic, getView casts each element to
 * CompanyMemberItem, so the list must hold only that type.
 */
package com.valnetec.android.sco.cloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.dao.LocalFileDao;
import com.valnetec.android.sco.entity.CompanyMemberItem;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 通讯录人员列表（只读）：头像和姓名，离线人员姓名灰色显示。
 * 行布局与 AddMermbersAdapter 相同，复选框隐藏。
 * 不继承 AddMermbersAdapter：其构造会重置共享的静态选中表。
 */
public class MembersFragmentAdapters<T> extends BaseAdapter {
	protected List<T> list;
	protected LayoutInflater inflater;
	protected Context context;

	public MembersFragmentAdapters(Context context, List<T> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
		MemberItem item;
		// New rows are inflated once and keep their views in a MemberItem tag. Recycled rows reuse
		// that holder, so the checkbox stays hidden.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.add_mermber_list_item, null);
			item = new MemberItem();
			item.head = (SimpleDraweeView) convertView.findViewById(R.id.mermber_item_head);
			item.name = (TextView) convertView.findViewById(R.id.mermber_item_name);
			convertView.findViewById(R.id.checkBox_mermber_item).setVisibility(View.GONE);
			convertView.setTag(item);
		} else {
			item = (MemberItem) convertView.getTag();
		}
		CompanyMemberItem member = (CompanyMemberItem) list.get(position);
		// Falls back to the user name when the display name is blank.
		String name = StringUtils.isNotBlank(member.getName()) ? member.getName() : member.getUserName();
		item.name.setText(name);
		// Offline members are shown in gray, online members in dark text.
		item.name.setTextColor(member.isOnline() ? 0xFF333333 : 0xFF999999);
		// A blank image id shows the default heads drawable; any other id is turned into a URI by
		// LocalFileDao. Setting the avatar in both cases keeps a recycled row from showing the
		// previous member's avatar.
		if (StringUtils.isNotBlank(member.getImage())) {
			item.head.setImageURI(LocalFileDao.getUriById(context, member.getImage()));
		} else {
			item.head.setImageDrawable(context.getResources().getDrawable(R.drawable.heads));
		}
		return convertView;
	}

	/**
	 * View holder cached in each row's tag.
	 */
	class MemberItem {
		SimpleDraweeView head;
		TextView name;
	}
}
