/*
 * Adapts a list to rows that show each element's name and the display name of its resource type.
 * The constructor loads all resource types into a map once through ResourceTypeDao, and each row
 * looks its type key up there. Rows are recycled, with a ResourceItem holding the two text views
 * stored as each row's tag.
 */
package com.valnetec.android.sco.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.dao.ResourceTypeDao;
import com.valnetec.android.sco.entity.GeoItem;
import com.valnetec.android.sco.entity.ResourceItem;
import com.valnetec.android.sco.entity.ResourceType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ResourceListAdapter<T> extends BaseAdapter {
    protected Context context = null;
    protected LayoutInflater inflater = null;
    protected List<T> list = null;
    protected Map<String,ResourceType> mResourceTypeMap = new HashMap<String, ResourceType>();
    public ResourceListAdapter(Context context, List<T> list) {
        ResourceTypeDao resourceTypeDao = new ResourceTypeDao(context);
        mResourceTypeMap = resourceTypeDao.loadAllToMap();
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns the position itself, not the list element.
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup group) {
        // A holder is built on every call but kept only when a row is inflated. Recycled rows
        // reuse the holder from their tag.
        ResourceItem lHolder = new ResourceItem();
        if (convertView == null) {
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_item_resourcelist, null);
            lHolder.resourceTitle = (TextView) convertView.findViewById(R.id.resource_title_line);
            lHolder.resourceType = (TextView) convertView.findViewById(R.id.resource_type_line);
            View resource_title_type = convertView.findViewById(R.id.resource_title_type);
            // Hiding this view and setting the text size happen once per inflated row, and
            // recycled rows keep both settings.
            resource_title_type.setVisibility(View.GONE);
            lHolder.resourceType.setTextSize(14);
            convertView.setTag(lHolder);
        } else {
            lHolder = (ResourceItem) convertView.getTag();
        }
        // Every element must be a GeoItem whatever T is; otherwise this cast throws
        // ClassCastException.
        GeoItem taskInfo = (GeoItem) list.get(pos);
        setListItem(pos, lHolder, taskInfo);
        return convertView;
    }

    /**
     * Clearing the type text first stops a recycled row from showing the previous item's type.
     */
    public void setListItem(int pos, ResourceItem lHolder, GeoItem taskInfo) {
        lHolder.resourceTitle.setText(taskInfo.getName());
        // Maps the type key to its display name. The text is left empty when the key is blank or unknown.
        lHolder.resourceType.setText("");
        if(StringUtils.isNotBlank(taskInfo.getResourceType())){
            if(mResourceTypeMap.get(taskInfo.getResourceType())!=null){
                lHolder.resourceType.setText(mResourceTypeMap.get(taskInfo.getResourceType()).getName());
            }
        }
    }
}
