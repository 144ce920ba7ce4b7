/*
 * Draws each POI marker as a TextView that shows the POI title with an online or offline user icon
 * under it. The POI's email field carries the status, and the view is rasterized into the marker
 * image.
 */
package com.valnetec.android.sco.manage.personmonite;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.PoiItem;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.utils.OsUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

class MyPoiOverly extends PoiOverlay {
    private final String TAG = MyPoiOverly.class.getSimpleName();


    Context mContext;

    public MyPoiOverly(AMap aMap, List<PoiItem> list, Context context) {
        super(aMap, list);
        this.mContext = context;
    }

    /**
     * A new view is built for each index. Its title text sits above a 25 dp icon, and fromView
     * turns the view into the marker bitmap.
     */
    @Override
    protected BitmapDescriptor getBitmapDescriptor(int index) {
        PoiItem poiItem = getPoiItem(index);
        TextView textView = new TextView(mContext);
        Log.i(TAG, "text is " + poiItem.getTitle());
        textView.setText(poiItem.getTitle());
        Drawable drawable;
        // Only the exact value "online" picks the online icon; blank or other status values fall
        // back to offline.
        if (StringUtils.isNotBlank(poiItem.getEmail()) && poiItem.getEmail().equals("online")) {
            drawable = mContext.getResources().getDrawable(R.drawable.online_user);
        } else {
            drawable = mContext.getResources().getDrawable(R.drawable.offline_user);
        }
        drawable.setBounds(0, 0, (int)OsUtil.dp2px(mContext, 25), (int)OsUtil.dp2px(mContext, 25));
        // Placing the icon in the bottom slot puts it below the title.
        textView.setCompoundDrawables(null,null,null, drawable);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        return BitmapDescriptorFactory.fromView(textView);
    }
}
