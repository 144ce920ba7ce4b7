/*
 * Loads resource counts per region from a JSONP endpoint on a background thread and draws them as
 * a horizontal bar chart, one data set per series. The worker thread stores the title object and
 * the raw JSON strings for labels, series and scoData in fields, then posts message 2 on success
 * or 1 on failure to myHandler. On message 2 with non-empty labels, the handler calls setData,
 * which pairs values with labels and sorts them. Tapping a bar maps its label back to the unsorted
 * label list and opens ResourceQueryActivity with the matching scoData entry.
 */
package com.valnetec.android.sco.manage.chart;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.manage.OKHttpCookieClientProxy;
import com.valnetec.android.sco.resourcequery.ResourceQueryActivity;
import com.valnetec.android.sco.utils.DoubleClickUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Utils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourcesTypeFragment extends Fragment implements
		OnChartValueSelectedListener {

	private HorizontalBarChart mChart;
	/**
	 * Raw response body, assigned on the worker thread; null when executeGet returns nothing.
	 */
	String data;

	private String tag = "ResourcesTypeFragment";
	OKHttpCookieClientProxy proxy = new OKHttpCookieClientProxy();
	JSONObject title;

	TextView barTitle, total;

	Dialog progressDialog;

	float Xcount = 0, Ycount = 0;
	/**
	 * Kept as unparsed JSON text: written by the worker thread, then parsed on the handler's
	 * thread in setData and again in onValueSelected.
	 */
	String xDataStr, yDataStr, idDataStr;

	/**
	 * A Handler built without a Looper binds to the thread that constructs the fragment, so
	 * handleMessage runs there and can touch the views.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 means the fetch returned null, parsing threw, or setData found no series;
			// the chart then shows the no-data text.
			if (msg.what == 1) {
				Paint p = mChart.getPaint(Chart.PAINT_INFO);
				p.setTextSize(Utils.convertDpToPixel(18f));
				p.setColor(Color.BLACK);
				mChart.setNoDataText("没有相关数据");
				mChart.invalidate();
			} else if (msg.what == 2) {
				Log.d(tag, xDataStr + "：xDataStr==22222=======yDataStr:"
						+ yDataStr);
				// Brackets are stripped so an empty array counts as blank: "[]" becomes "" and
				// takes the no-data branch, as does a null xDataStr.
				String xd = xDataStr == null ? "" : xDataStr.replace("[", "").replace("]", "");
				if (StringUtils.isNotBlank(xd)) {
					try {
						barTitle.setText("" + title.getString("text"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					setData();
				} else {
					Paint p = mChart.getPaint(Chart.PAINT_INFO);
					p.setTextSize(Utils.convertDpToPixel(18f));
					p.setColor(Color.BLACK);
					mChart.setNoDataText("没有相关数据");
					mChart.invalidate();
				}
			}
			// Runs for both messages; setData may post message 1 again, which calls this again,
			// and DismissDialog ignores a dialog that is no longer showing.
			DismissDialog();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.activity_barchart, container, false);
		barTitle = (TextView) view.findViewById(R.id.bar_title_text);
		total = (TextView) view.findViewById(R.id.bar_title_personAll);
		mChart = (HorizontalBarChart) view.findViewById(R.id.chart1);
		total.setVisibility(View.GONE);
		mChart.setOnChartValueSelectedListener(this);

		mChart.setDescription("");

		Xcount = 0;
		Ycount = 0;

		// Dismisses any dialog left from an earlier view creation before the reference is
		// replaced.
		DismissDialog();
		progressDialog = Loading.CreateLoadingDialog(getActivity(),
				getString(R.string.search_dialog));
		progressDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {

				// String.replace swaps every "comm" in the base URL; the fixed callback name in
				// the query is why the body comes back wrapped in a function call.
				String url = ApiService.base
						.replace("comm",
								"monitor/resource/charts/getResources?callback=showResourceBar&_=1458806021507");

				data = proxy.executeGet(url);
				Log.d(tag, "=========data:" + data);
				if (data != null) {
					// If the body has no ")" the end index is -1 and substring throws
					// StringIndexOutOfBoundsException, caught below; a missing "(" gives a start
					// of 0.
					try {
						// strip the JSONP callback wrapper
						String str = data.substring(data.indexOf("(") + 1,
								data.lastIndexOf(")"));
						Log.d(tag, "=========str:" + str);
						JSONObject datas = new JSONObject(str);
						title = new JSONObject(datas.getString("title"));
						Log.d(tag, "=========title:" + title.getString("text"));
						JSONArray jsonX = new JSONArray(
								datas.getString("yAxis"));

						if (jsonX.length() > 0) {

							// Each pass overwrites xDataStr, so with two yAxis entries only the
							// second one's "data" is kept.
							for (int i = 0; i < jsonX.length(); i++) {
								JSONObject temp = (JSONObject) jsonX.get(i);
								xDataStr = temp.getString("data");
								Log.v(tag, "=========xDataStr:" + xDataStr);
							}
						}

						String series = datas.getString("series");
						String idData = datas.getString("scoData");
						idDataStr = idData;
						yDataStr = series;
						Log.d(tag, "=========yDataStr:" + yDataStr);
						// Posted even when yAxis was empty and xDataStr is still null; the handler
						// then takes the no-data branch.
						myHandler.sendEmptyMessage(2);
					} catch (JSONException e) {
						e.printStackTrace();
						myHandler.sendEmptyMessage(1);
					} catch (StringIndexOutOfBoundsException e) {
						e.printStackTrace();
						myHandler.sendEmptyMessage(1);
					}

				} else {

					myHandler.sendEmptyMessage(1);
				}
			}
		}).start();

		mChart.setDrawValueAboveBar(true);
		mChart.setPinchZoom(false);
		// Blank while the request runs; the handler swaps in the no-data message if nothing
		// arrives.
		mChart.setNoDataText("");

		mChart.setDrawBarShadow(false);
		mChart.setDrawGridBackground(false);

		Legend l = mChart.getLegend();
		l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		l.setFormSize(9f);
		l.setTextSize(11f);
		l.setXEntrySpace(4f);
		l.setForm(Legend.LegendForm.SQUARE);
		l.setEnabled(false);

		// X轴
		XAxis xl = mChart.getXAxis();
		xl.setPosition(XAxis.XAxisPosition.BOTTOM);
		xl.setDrawGridLines(false);
		xl.setSpaceBetweenLabels(2);

		// Y轴 左侧
		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

		leftAxis.setSpaceTop(15f);
		// 右侧
		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setDrawGridLines(false);
		rightAxis.setSpaceTop(15f);

		mChart.getXAxis().setDrawAxisLine(false);
		// 去除右侧
		mChart.getAxisRight().setEnabled(false);
		mChart.getAxisLeft().setEnabled(false);

		mChart.setDoubleTapToZoomEnabled(false);
		mChart.getAxisRight().setEnabled(false);
		mChart.zoom(1f, 0, 0, 0);
		mChart.animateY(2500);

		return view;
	}

	/**
	 * Safe to call before any dialog exists or after it has closed.
	 */
	public void DismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
			Log.v(tag, "===Dialog====dismiss==");
			progressDialog.dismiss();


		}
	}

	/**
	 * Builds the chart from the stored JSON strings; each series gets its own data set, colored by
	 * its position in a palette of the template colors followed by holo blue.
	 */
	public void setData() {
		ArrayList<String> xList = GsonUtil.fromJson(xDataStr,
                new TypeToken<ArrayList<String>>(){}.getType());

		List<Map<String, Object>> yList = GsonUtil.fromJson(yDataStr,
                new TypeToken<List<Map<String, Object>>>(){}.getType());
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
		// With no series, message 1 is posted so the no-data text is shown.
		if (yList.size() > 0) {
			ArrayList<String> xVal = null;
			ArrayList<String> xVals = new ArrayList<String>();
			// Sums values across every series for the total shown in the header.
			float Total = 0;
			Log.v(tag, "==============xList:" + xList.size());
			for (int i = 0; i < xList.size(); i++) {

				xVals.add(xList.get(i));
			}
			List<OldTree> list = new ArrayList<OldTree>();
			ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();

			for (int k = 0; k < yList.size(); k++) {

				list = new ArrayList<OldTree>();
				Map<String, Object> yData = yList.get(k);
				Log.v(tag, "=====1=====yVals:" + yData.get("data"));

				List<Float> numData = GsonUtil.fromJson(yData.get("data")
                        + "", new TypeToken<List<Float>>() {
                }.getType());
				for (int i = 0; i < numData.size(); i++) {
					// Values pair with labels by position: the i-th number belongs to the i-th
					// label.
					list.add(new OldTree(xVals.get(i), numData.get(i)));
				}

				@SuppressWarnings("rawtypes")
				MyComparator myComparator = new MyComparator();
				// Sorts ascending so the bars and their labels stay together in the new order.
				Collections.sort(list, myComparator);
				ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
				for (int i = 0; i < list.size(); i++) {
					Total += list.get(i).getCount();
					// The x index is the position after sorting, not in the original label list;
					// onValueSelected resolves it by name for that reason.
					yVals.add(new BarEntry(list.get(i).getCount(), i));

				}
				// Rebuilt for each series, so the chart labels follow the sort order of the last
				// series.
				xVal = new ArrayList<String>();
				for (int i = 0; i < list.size(); i++) {
					xVal.add(list.get(i).getName());
				}

				BarDataSet set = new BarDataSet(yVals, "" + yData.get("name"));
				set.setColor(colors.get(k));
				set.setValueTextColor(colors.get(k));
				// This overrides the previous call, so value text ends up black.
				set.setValueTextColor(Color.BLACK);
				// With few rows the chart height is sized per row: for screenHeigth 1200 and 5
				// labels plus 1 series, (1200 - 300) / 12 = 75, times 6 gives 450, less than 900,
				// so the height is 450; at a sum of 12 the height equals 900 and MATCH_PARENT is
				// used instead.
				if (xVals.size() + yList.size() <= 12) {
					Log.v(tag, MyTabHostActivity.screenHeigth + ":screenHeigth======"
							+ xVals.size() + yList.size() + "===22======heigth:"
							+ (MyTabHostActivity.screenHeigth - 300) / 12
							* (xVals.size() + yList.size()));
					if (MyTabHostActivity.screenHeigth - 300 > (MyTabHostActivity.screenHeigth - 300)
							/ 12 * (xVals.size() + yList.size())) {
						mChart.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								(MyTabHostActivity.screenHeigth - 300) / 12
										* (xVals.size() + yList.size())));
					} else {
						mChart.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT));
					}
				}

				dataSets.add(set);

			}
			total.setVisibility(View.VISIBLE);
			// Shows the label count and the summed total cast to int.
			total.setText("(共" + xList.size() + "地区" + (int) Total + "个资源)");

			BarData data = new BarData(xVal, dataSets);
			data.setValueFormatter(new LargeValueFormatter());
			data.setGroupSpace(80f);
			data.setValueTextSize(13f);
			mChart.setData(data);

			mChart.invalidate();

		} else {

			myHandler.sendEmptyMessage(1);
		}
	}

	@SuppressWarnings("rawtypes")
	public class MyComparator implements Comparator {

		@SuppressWarnings("unchecked")
        @Override
		public int compare(Object lhs, Object rhs) {
			OldTree a = (OldTree) lhs;
			OldTree b = (OldTree) rhs;
			Log.v(tag, "==MyComparator========count:" + (b.getCount() - a.getCount()));
			return (int) a.getCount() - (int) b.getCount();
		}
	}

	/**
	 * Holds a label with its value so both move together when the list is sorted.
	 */
	public class OldTree {
		private String name;
		private float count;

		public OldTree(String name, float count) {
			super();
			this.name = name;
			this.count = count;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public float getCount() {
			return count;
		}

		public void setCount(float count) {
			this.count = count;
		}

	}

	/**
	 * The fast-click guard drops repeated taps. The bar's label is looked up in the unsorted region
	 * list, and its position there selects the element of the scoData array. If no element exists
	 * at that index, the activity starts without a "resType" extra.
	 */
	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
		if (!DoubleClickUtils.isFastClick()){
            Log.i(tag, "Selected: " + e.toString() + ", dataSet: "
                    + dataSetIndex);
            Intent intent = new Intent();

            try {
                JSONArray jsonArray = new JSONArray(idDataStr);
                // Looks up the label at the tapped entry's sorted x index.
                String name = mChart.getData().getXVals().get(e.getXIndex());
                JSONArray names = new JSONArray(xDataStr);
                int index = -1;
                // Stops at the first match, so a repeated label always resolves to its first
                // position; no match leaves index at -1.
                for (int i = 0; i < names.length(); i++) {
                    if (names.getString(i).equals(name)) {
                        index = i;
                        break;
                    }
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (i == index) {
                        String resType = jsonArray.getString(i);

                        intent.putExtra("resType", resType);
                        Log.v(tag, "=======org:" + resType);
                    }

                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // Reached even after a JSONException, so the activity still starts without the extra.
            intent.setClass(getActivity(), ResourceQueryActivity.class);
            startActivity(intent);
		}
	}

	@Override
	public void onNothingSelected() {
		Log.i(tag, "Nothing selected.");

	}
}
