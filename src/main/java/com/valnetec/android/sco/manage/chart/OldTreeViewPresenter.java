/*
 * Fetches a tree-count table over the network, groups its rows into first-level entries with their
 * child entries, and turns either level into bar chart data for OldTreeViewFragment.
 * sendGetOldTreeDataNetRequest shows a loading dialog and sends the request; the reply comes back
 * as a NetResult event in onEventMainThread, which parses it with dealWithData and then calls the
 * view's onNetComplete. The view then asks for getFirstLevelBarData and, on a tap,
 * getSecondLevelBarData. The grouped map, the running totals and the fragment's static charts and
 * isfirst flag are shared across these calls, and onCreate must run before a request for its
 * result to be delivered.
 */
package com.valnetec.android.sco.manage.chart;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OldTreeViewPresenter {
	private static final String TAG = "OldTree";
	/**
	 * Tags the request so onEventMainThread handles only the NetResult that answers it.
	 */
	private static final int REQUEST_GET_OLD_TREE = 0x45988;
	/**
	 * Maps each first-level entry to its children; OldTreeEntity does not override equals or
	 * hashCode, so keys match by identity and two groups with the same name stay separate.
	 */
	private Map<OldTreeEntity, List<OldTreeEntity>> oldTreeEntityListMap = new HashMap<>();
	private View mView;
	/**
	 * Null-object view used until setView receives a real one or after setView(null), so callbacks
	 * never need a null check.
	 */
	private View simpleView = new View() {
		@Override
		public void showToast(String toast) {
			// nothing to do
		}

		@Override
		public void onNetComplete() {
			// nothing to do
		}
	};

	public void DismissDialog() {
		if (progressDialog != null&&progressDialog.isShowing()) {
			Log.v(TAG, "===Dialog====dismiss==");
			progressDialog.dismiss();
		}
	}

	interface View {
		void showToast(String toast);

		void onNetComplete();
	}

	public OldTreeViewPresenter() {
		mView = simpleView;
	}

	public void setView(View view) {
		if (view == null) {
			mView = simpleView;
			return;
		}
		mView = view;
	}


	Dialog progressDialog;

	/**
	 * Region count and tree sum for the second level; the left pair is static because the fragment
	 * reads it to rebuild the first-level summary when going back.
	 */
	public int totalright = 0;
	public int addressright = 0;
	public static int totalleft = 0;
	public static int addressleft = 0;

	public void sendGetOldTreeDataNetRequest(Context context) {
		// A dialog left from an earlier request is closed before its reference is replaced.
		DismissDialog();
		String msg = context.getString(R.string.search_dialog);
		progressDialog = Loading.CreateLoadingDialog(context, msg);
		progressDialog.show();
		JsonObject params = new JsonObject();
		params.addProperty("imei", ScoGlobal.imei);
		params.addProperty("userId", ScoGlobal.userData.getUserId());
		params.addProperty("companyId", ScoGlobal.userData.getCompanyId());
		String str = params.toString();
		Log.v(TAG, "json getOldTreeData:" + str);
		NetCommand netCommand = new NetCommand(REQUEST_GET_OLD_TREE, "getOldTreeTableData", str);
		new ApiService().execute(netCommand);
	}
	/**
	 * Resizes a chart to fit its bar count: what 3 targets the right chart, what 4 the left, and
	 * arg1 is the number of bars. Each bar gets (screenHeigth - 300) / 12 pixels by integer
	 * division; with screenHeigth 1500, 5 bars give 500 pixels, while 12 bars give 1200, which is
	 * not below 1200, so the chart fills its parent. Counts above 12 leave the layout as it was.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==3){
				if(msg.arg1<=12){
					Log.v(TAG,MyTabHostActivity.screenHeigth+":screenHeigth======"+msg.arg1+"===22======heigth:"+((MyTabHostActivity.screenHeigth-300)/12)*msg.arg1);
					if(MyTabHostActivity.screenHeigth-300>((MyTabHostActivity.screenHeigth-300)/12)*msg.arg1) {
						OldTreeViewFragment.rightBarChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								((MyTabHostActivity.screenHeigth - 300) / 12) * msg.arg1));
					}else{
						OldTreeViewFragment.rightBarChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT));
					}
				}
			}else if(msg.what==4){
				if(msg.arg1<=12){
					Log.v(TAG,MyTabHostActivity.screenHeigth+":screenHeigth======"+msg.arg1+"===22======heigth:"+((MyTabHostActivity.screenHeigth-300)/12)*msg.arg1);
					if(MyTabHostActivity.screenHeigth-300>((MyTabHostActivity.screenHeigth-300)/12)*msg.arg1) {
						OldTreeViewFragment.leftBarChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								((MyTabHostActivity.screenHeigth - 300) / 12) * msg.arg1));
					}else {
						OldTreeViewFragment.leftBarChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT));
					}
				}
			}
		}
	};



	/**
	 * EventBus calls this on the main thread for each posted NetResult; a resultCode of -1 or a
	 * non-zero errno closes the dialog and shows a toast instead of parsing.
	 */
	public void onEventMainThread(NetResult netResult) {
		if (netResult.requestCode == REQUEST_GET_OLD_TREE) {
			if (netResult.resultCode == -1) {
				DismissDialog();
				mView.showToast("获取网络失败");
			} else {
				JsonResponse entity = GsonUtil.fromJson((String) netResult.data, JsonResponse.class);
				if ("0".equals(entity.getErrno())) {
					JsonArray jsonArray = entity.getData().getAsJsonArray();
					dealWithData(jsonArray);
					mView.onNetComplete();
				} else {
					DismissDialog();
					mView.showToast(entity.getErrmsg());
				}
			}
		}
	}

	/**
	 * Each row is an array of cells: a 4-cell row starts a new group from cells 0 and 1, with its
	 * first child from cells 2 and 3, and a 2-cell row adds a child to the most recent group. Rows
	 * [A,5,x,2], [y,3], [B,4,z,4] give A with children x and y, and B with child z. Rows of other
	 * sizes are logged and skipped.
	 */
	private void dealWithData(JsonArray jsonArray) {
		oldTreeEntityListMap.clear();
		OldTreeEntity currentEntity = null;
		if(jsonArray.size()>0) {
			for (JsonElement element : jsonArray) {
				JsonArray singleRow = element.getAsJsonArray();
				if (singleRow.size() == 4) {
					currentEntity = new OldTreeEntity(getValue(singleRow.get(0)),
							getValue(singleRow.get(1)));
					List<OldTreeEntity> tmpList = new ArrayList<>();
					tmpList.add(new OldTreeEntity(getValue(singleRow.get(2)),
							getValue(singleRow.get(3))));
					oldTreeEntityListMap.put(currentEntity, tmpList);
				} else if (singleRow.size() == 2) {
					// A child row before any group row stops parsing and returns at once, so the
					// rest of this method does not run.
					if (currentEntity == null) {
						Log.e(TAG, "currentEntiry is null");
						return;
					}
					oldTreeEntityListMap.get(currentEntity).add(new OldTreeEntity(getValue(singleRow.get(0)),
							getValue(singleRow.get(1))));
				} else {
					Log.v(TAG, "singleRow wrong,and singleRow.size is " + singleRow.size());
				}
			}
			// Only first-level groups are counted here, and the left chart is sized by their
			// number.
			Message message1=new Message();
			message1.what=4;
			message1.arg1=oldTreeEntityListMap.size();
			myHandler.sendMessage(message1);
		}else{
			// With no rows, the left chart shows a larger black no-data message instead.
			Paint p = OldTreeViewFragment.leftBarChart.getPaint(Chart.PAINT_INFO);
			p.setTextSize(Utils.convertDpToPixel(18f));
			p.setColor(Color.BLACK);
			OldTreeViewFragment.leftBarChart.setNoDataText("没有相关数据");
		}
		DismissDialog();
	}

	/**
	 * Each cell is a JSON object whose value property is read as a string.
	 */
	private String getValue(JsonElement jsonObject) {
		return jsonObject.getAsJsonObject().get("value").getAsString();
	}

	public static class OldTreeEntity {
		private String name;
		private String value;

		public OldTreeEntity(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * One slice per group, valued by the group's own number, in the map's key iteration order; the
	 * template palettes are concatenated into one color list for the slices.
	 */
	public PieData getFirstLevelPieData() {
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		ArrayList<String> xVals = new ArrayList<String>();
		int xIndex = 0;
		for (OldTreeEntity entity : oldTreeEntityListMap.keySet()) {
			yVals1.add(new Entry(Integer.valueOf(entity.getValue()), xIndex, entity));
			xIndex++;
			xVals.add(entity.getName());
		}

		PieDataSet dataSet = new PieDataSet(yVals1, "Election Results");
		dataSet.setSliceSpace(2f);
		dataSet.setSelectionShift(5f);

		// add a lot of colors

		ArrayList<Integer> colors = new ArrayList<Integer>();

		for (int c : ColorTemplate.VORDIPLOM_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.JOYFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.COLORFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.LIBERTY_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.PASTEL_COLORS)
			colors.add(c);

		colors.add(ColorTemplate.getHoloBlue());

		dataSet.setColors(colors);

		PieData data = new PieData(xVals, dataSet);
		return data;
	}

	public BarData getFirstLevelBarData() {
		// The left totals are zeroed first because getBarData only adds to them.
		totalleft = 0;
		addressleft = 0;
		return getBarData(oldTreeEntityListMap.keySet());
	}
	/**
	 * Sorts entries by count ascending so bar i holds the i-th smallest; counts 30, 10, 20 become
	 * bars 10, 20, 30 at x 0, 1, 2, giving a total of 60 across 3 regions. The sum goes into the
	 * right or left totals depending on the fragment's isfirst flag, and the summary text and a
	 * resize message follow. An empty collection gives null without touching the totals or the
	 * text.
	 */
	private BarData getBarData(Collection<OldTreeEntity> collection) {
		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		List<String> xVals = new ArrayList<String>();
		List<troubleData> list = new ArrayList<>();
		int xIndex = 0;
		BarData data;
		if (!collection.isEmpty()) {
			for (OldTreeEntity entity : collection) {
				// Integer.valueOf throws NumberFormatException if a value string is not a whole
				// number.
				list.add(new troubleData(entity.getName(), Integer.valueOf(entity.getValue()), entity));
			}
			MyComparator myComparator = new MyComparator();
			Collections.sort(list, myComparator);
			for (troubleData c : list) {

				Log.v(TAG, "======name:" + c.getName() + "======count:" + c.getCount());
				// The entry keeps its OldTreeEntity as data, which the fragment passes back to
				// getSecondLevelBarData.
				yVals1.add(new BarEntry(Integer.valueOf(c.getCount()),xIndex,c.getOldTreeEntity()));
				xIndex++;
				if (OldTreeViewFragment.isfirst) {
					totalright += c.getCount();
					// xIndex has already been incremented, so after the loop this equals the
					// number of bars.
					addressright = xIndex;
				} else {

					totalleft += c.getCount();
					addressleft = xIndex;
				}
				xVals.add(c.getName());
			}
			OldTreeViewFragment.totalText.setVisibility(android.view.View.VISIBLE);
			OldTreeViewFragment.title.setVisibility(android.view.View.VISIBLE);
			if (OldTreeViewFragment.isfirst) {
				OldTreeViewFragment.totalText.setText("(共" + addressright + "地区" + totalright + "棵古树)");
			} else {
				OldTreeViewFragment.totalText.setText("(共" + addressleft + "地区" + totalleft + "棵古树)");
			}
			// Asks myHandler to resize a chart to fit this many bars.
			Message message1=new Message();
			message1.what=3;
			message1.arg1=collection.size();
			myHandler.sendMessage(message1);
			BarDataSet set1 = new BarDataSet(yVals1, "");
			set1.setColors(ColorTemplate.VORDIPLOM_COLORS);
			set1.setDrawValues(true);
			List<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
			dataSets.add(set1);
			data = new BarData(xVals, dataSets);
			data.setValueTextSize(10f);
			data.setValueTextColor(Color.BLACK);
			data.setValueFormatter(new LargeValueFormatter());
			data.setValueTextSize(13f);
		} else {
			data = null;
		}
		return data;
	}

	public BarData getSecondLevelBarData(OldTreeEntity entity) {

		totalright = 0;
		addressright = 0;
		// entity must be the very key object from the map, as carried by a chart entry; the right
		// totals are zeroed first because getBarData only adds to them.
		return getBarData(oldTreeEntityListMap.get(entity));
	}

	/**
	 * Registers for NetResult events; onDestroy must undo this so a finished presenter stops
	 * receiving them.
	 */
	public void onCreate() {
		EventBus.getDefault().register(this);
	}

	public void onDestroy() {
		EventBus.getDefault().unregister(this);
	}


	/**
	 * Holds one bar's label, parsed count and source entity while the list is sorted.
	 */
	public class troubleData {
		private String name;
		private int count;
		private OldTreeEntity oldTreeEntity;

		public troubleData(String name, int count, OldTreeEntity oldTreeEntity) {
			this.name = name;
			this.count = count;
			this.oldTreeEntity = oldTreeEntity;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public OldTreeEntity getOldTreeEntity() {
			return oldTreeEntity;
		}

		public void setOldTreeEntity(OldTreeEntity oldTreeEntity) {
			this.oldTreeEntity = oldTreeEntity;
		}
	}

	/**
	 * Orders by count ascending by subtracting the two counts.
	 */
	public class MyComparator implements Comparator {
		public int compare(Object lhs, Object rhs) {
			troubleData troubleData1=(troubleData)lhs;
			troubleData troubleData2=(troubleData)rhs;
			Log.v(TAG,"==MyComparator========count:"+(troubleData2.getCount()-troubleData1.getCount()));
			return troubleData1.getCount()-troubleData2.getCount();
		}
	}
}
