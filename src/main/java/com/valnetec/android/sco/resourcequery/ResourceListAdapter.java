/*
 * Fills the resource query result list with one row per Resource, showing its name and type name.
 * Recycled rows are reused through a ResourceItem holder kept in the view tag. It relies on
 * context, list and mResourceTypeMap from the generic base adapter.
 */
package com.valnetec.android.sco.resourcequery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.entity.Resource;
import com.valnetec.android.sco.entity.ResourceItem;
import com.valnetec.android.sco.entity.ResourceType;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 资源查询结果列表：行与 utils.ResourceListAdapter 相同（名称、类型），数据为 Resource
 */
public class ResourceListAdapter extends com.valnetec.android.sco.utils.ResourceListAdapter<Resource> {

    public ResourceListAdapter(Context context, List<Resource> list) {
        super(context, list);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup group) {
        ResourceItem holder;
        if (convertView == null) {
            // This setup runs only when a row is inflated: the extra type title is hidden and the
            // type text size is set to 14 once, and recycled rows inherit both.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_resourcelist, null);
            holder = new ResourceItem();
            holder.resourceTitle = (TextView) convertView.findViewById(R.id.resource_title_line);
            holder.resourceType = (TextView) convertView.findViewById(R.id.resource_type_line);
            convertView.findViewById(R.id.resource_title_type).setVisibility(View.GONE);
            holder.resourceType.setTextSize(14);
            convertView.setTag(holder);
        } else {
            holder = (ResourceItem) convertView.getTag();
        }
        Resource resource = list.get(pos);
        holder.resourceTitle.setText(resource.getName());
        // 类型名称优先取返回值，没有时按类型编号从本地类型表取
        String typeName = resource.getResourceTypeName();
        // Example: an empty type name with resource type "3" looks up "3" in the map, and if there
        // is no entry the row shows an empty string. When both are blank, the returned name is
        // shown unchanged.
        if (StringUtils.isBlank(typeName) && StringUtils.isNotBlank(resource.getResourceType())) {
            ResourceType type = mResourceTypeMap.get(resource.getResourceType());
            typeName = type == null ? "" : type.getName();
        }
        holder.resourceType.setText(typeName);
        return convertView;
    }
}
