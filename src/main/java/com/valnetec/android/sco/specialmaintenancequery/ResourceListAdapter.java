/*
 * Binds list rows for resource lists. Each row is inflated from list_item_resourcelist and given
 * the element's address as its title. Although the class is generic, getView casts every element
 * to MaintenanceHistory, so the list must hold only that type. Row views are cached in a
 * ResourceItem holder stored as the view tag, and setListItem fills a row. setListItem is public,
 * so a subclass can override it to bind more fields.
 */
package com.valnetec.android.sco.specialmaintenancequery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.entity.MaintenanceHistory;
import com.valnetec.android.sco.entity.ResourceItem;
import com.valnetec.android.sco.entity.ResourceType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资源列表一般的适配器
 */

public class ResourceListAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> list;

	protected LayoutInflater inflater;
	protected boolean isMul = false;
	protected Map<String, ResourceType> mResourceTypeMap = new HashMap<String, ResourceType>();

	public ResourceListAdapter(Context context, List<T> list) {
		super();
		this.context = context;
		this.list = list;
	}

	public ResourceListAdapter(Context context, List<T> list, Boolean isMul) {
		super();
		this.context = context;
		this.list = list;
		this.isMul = isMul;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is built on every call, but for a recycled row it is replaced by the
		// holder stored in the tag.
		ResourceItem listItem = new ResourceItem();
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.list_item_resourcelist, null);
			listItem.resourceTitle = (TextView) convertView.findViewById(R.id.resource_title_line);
			listItem.resourceType = (TextView) convertView.findViewById(R.id.resource_type_line);
			// Hiding the type lines and setting the text size happen only at inflation. Recycled
			// rows keep these settings because setListItem does not change them.
			listItem.resourceType.setVisibility(View.GONE);
			listItem.resourceType.setTextSize(14);
			listItem.checkBox = (CheckBox) convertView.findViewById(R.id.cb);
			convertView.findViewById(R.id.resource_title_type).setVisibility(View.GONE);
			// Stores the holder so a recycled row skips the findViewById lookups.
			convertView.setTag(listItem);
		} else {
			listItem = (ResourceItem) convertView.getTag();
		}

		// Throws ClassCastException if the element at this position is not a MaintenanceHistory.
		MaintenanceHistory resource = (MaintenanceHistory) list.get(position);
		setListItem(position, listItem, resource);

		return convertView;
	}

	/**
	 * Sets only the title text. position and the checkbox are left untouched, so a recycled row
	 * keeps its previous checkbox state unless an override resets it.
	 */
	public void setListItem(int position, ResourceItem listItem, MaintenanceHistory resource) {
		listItem.resourceTitle.setText(resource.getAddress());
		return;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
