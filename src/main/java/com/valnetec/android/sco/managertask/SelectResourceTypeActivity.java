/*
 * Shows the resource types passed in the intent as a JSON list, split into a resources section and
 * an information section, and opens SelectResourceActivity for the tapped type. onCreate parses
 * the list, and initView sorts each type by whether its icon string is blank and reveals only
 * non-empty sections. addSubView then fills each section with rows of three labels. A tap forwards
 * the chosen type together with this activity's incoming multiple-selection flag.
 */
package com.valnetec.android.sco.managertask;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.common.BaseSubTabActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.entity.ResourceType;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.OsUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SelectResourceTypeActivity extends BaseSubTabActivity{

	LinearLayout resourceLayout, informatLayout, subResourceLayout,
			subInformationLayout;

	private List<ResourceType> resourceTypeList = new ArrayList<ResourceType>();

	private List<ResourceType> resourceList = new ArrayList<ResourceType>();
	
	private List<ResourceType> informationList = new ArrayList<ResourceType>();
	
	private List<ResourceType> addressList = new ArrayList<ResourceType>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_resource_type);
		Type type = new TypeToken<List<ResourceType>>() {
		}.getType();
		String resTypeListStr = getIntent().getStringExtra(
				RequestConstant.RESOURCE_TYPE_INTENT_KEY);
		// GsonUtil is given the TypeToken's generic type so the list elements come back as
		// ResourceType.
		resourceTypeList = (List<ResourceType>) GsonUtil.fromJson(resTypeListStr, type);

		initView();
	}
	
	private void initTestData() {
		// test data
		for (int i = 0; i < 10; i++) {
			ResourceType resourceType = new ResourceType();
			resourceType.set_id(""+i);
			resourceType.setName("资源"+i);
			resourceTypeList.add(resourceType);
		}
		for (int i = 0; i < 10; i++) {
			ResourceType resourceType = new ResourceType();
			resourceType.set_id(""+i);
			resourceType.setName("信息"+i);
			resourceType.setIconStr("信息"+i);
			resourceTypeList.add(resourceType);
		}
		
	}

	private void initView() {

		// A type with a non-blank icon string goes under information, a blank one under resources;
		// SelectResourceActivity uses the same test to choose its query.
		for (ResourceType resourceType : resourceTypeList) {
			if(StringUtils.isNotBlank(resourceType.getIconStr())){
				informationList.add(resourceType);
			}else {
				resourceList.add(resourceType);
			}
		}
		resourceLayout = (LinearLayout) findView(R.id.ll_resource);
		informatLayout = (LinearLayout) findView(R.id.ll_information);
		subInformationLayout = (LinearLayout) findView(R.id.ll_sub_information);
		subResourceLayout = (LinearLayout) findView(R.id.ll_sub_resourcetype);

		// Each section's layout is made visible only when it has entries.
		if (!resourceList.isEmpty()) {
			resourceLayout.setVisibility(View.VISIBLE);
		}
		if (!informationList.isEmpty()) {
			informatLayout.setVisibility(View.VISIBLE);
		}

		//添加资源子项
		addSubView(resourceList, subResourceLayout);
		
		//添加信息子项
		addSubView(informationList, subInformationLayout);

	}

	/**
	 * Lays types out three per row: a new row layout is inflated at each index divisible by 3, and
	 * its three labels serve that index and the next two. Example: 7 types give rows at indices 0,
	 * 3 and 6, and the last row fills only tv_1, leaving tv_2 and tv_3 as inflated.
	 */
	private void addSubView(final List<ResourceType> resourceList, LinearLayout parentView) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each row gets a 10dp top margin, converted to pixels for the layout params.
		int margins = (int) OsUtil.dp2px(this, 10);
		layoutParams.setMargins(0, margins, 0, 0);
		TextView tv1 = null, tv2 = null, tv3 = null;
		for (int i = 0; i < resourceList.size(); i++) {
			final ResourceType type = resourceList.get(i);
			if (i % 3 == 0) {
				LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(
						this).inflate(R.layout.activity_subitem_select_resource,
						null);
				tv1 = (TextView) linearLayout.findViewById(R.id.tv_1);
				tv2 = (TextView) linearLayout.findViewById(R.id.tv_2);
				tv3 = (TextView) linearLayout.findViewById(R.id.tv_3);
				parentView.addView(linearLayout, layoutParams);
			}
			// tv1 to tv3 are set before cases 1 and 2 run, because index 0 of every triple assigns
			// them first.
			switch (i % 3) {
			case 0:
				tv1.setText(type.getName());
				tv1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickTextView(type);
					}
				});
				break;
			case 1:
				tv2.setText(type.getName());
				tv2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickTextView(type);
					}
				});
				break;
			case 2:
				tv3.setText(type.getName());
				tv3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickTextView(type);
					}
				});
				break;
			   default:
			   break;
			}
		}
	}
	
	/**
	 * Passes the type as a Serializable extra and copies the incoming multiple flag, defaulting to
	 * false.
	 */
	private void onClickTextView(ResourceType type) {
		Intent intent = new Intent(context, SelectResourceActivity.class);
		intent.putExtra(RequestConstant.TYPE_INTENT_KEY, type);
		intent.putExtra(
				RequestConstant.MULTIPLE_VALUE_INTENT_KEY,
				getIntent().getBooleanExtra(
						RequestConstant.MULTIPLE_VALUE_INTENT_KEY, false));
		startActivity(intent);
	}
	
}
