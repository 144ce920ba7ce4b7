/*
 * Builds a statistics table. onCreateView shows a loading dialog, adds fifteen column titles to
 * the header, and sends a "getAssessList" request through ApiService for the current month or a
 * given date range and unit. getDatas turns the JSON reply, a list of Assessment, into one map of
 * display strings per row. The maps are keyed "title" and "data_1" to "data_15" and are handed to
 * ScrollAdapter2 for the ListView. The header scroller and each row's horizontal scroller are
 * registered in the static mHScrollViews, and the static onScrollChanged moves all of them except
 * mTouchView to one offset so the columns stay aligned.
 */
package com.valnetec.android.sco.manage.statistics;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.entity.Assessment;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.utils.DateUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AssessmentScFragment extends Fragment {

	/**
	 * Request code sent with the "getAssessList" command in getNetCommand.
	 */
	public static int REQUEST_GETSTATISTICS_ASSESSMENT_DATA = 0x284;

	private static String TAG = "AssessmentScFragment";

	/**
	 * Compared by reference in onScrollChanged and left out of the sync; if it is null, every
	 * registered scroller is moved.
	 */
	public static HorizontalScrollView mTouchView;

	/**
	 * Static, so every row scroller from every instance lands in this one list. Each new row view
	 * adds to it, and it is reset when the header or the rows are rebuilt.
	 */
	protected static List<CHTableScrollView> mHScrollViews = new ArrayList<CHTableScrollView>();
	/**
	 * Found in initViews, so getDatas and addHViews need initViews to have run first.
	 */
	private ListView mListView;

	public ApiService apiService = new ApiService();

	/**
	 * Loading dialog shown while the request runs; DismissDialog hides it.
	 */
	Dialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in the view field because initViews and getDatas look up children through it.
		view = inflater.inflate(R.layout.activity_htable, container, false);

		isflag = false;
		// Dismisses a dialog left from an earlier onCreateView before the field is replaced, so
		// the old one does not stay on screen.
		DismissDialog();
		progressDialog = Loading.CreateLoadingDialog(getActivity(), getString(R.string.search_dialog));
		progressDialog.show();
		

		initViews();

		// With all nulls and false, getNetCommand falls back to the current month and sends a null
		// orgId.
		getNetCommand(null, null, null, isflag);
		return view;
	}

	/**
	 * 初始化控件
	 * */
	View view;

	private void initViews() {

		// 水平滑动
		LinearLayout titleLinearLayout = (LinearLayout) view
				.findViewById(R.id.scrollLinearLayout);
		setmHScrollViewsTitle(titleLinearLayout);

		CHTableScrollView headerScroll = (CHTableScrollView) view
				.findViewById(R.id.item_scroll_title);
		// The list is static and shared, so scrollers from an earlier view are dropped here and
		// the header scroller becomes the first entry; addHViews copies the offset of the last
		// entry, which at this point is the header.
		mHScrollViews.clear();
		mHScrollViews.add(headerScroll);

		// 垂直滑动
		mListView = (ListView) view.findViewById(R.id.scroll_list);
	}

	/**
	 * Registers a row scroller and aligns it with the rest. It reads the offset of the last
	 * registered scroller, and when that is non-zero it posts scrollTo through the ListView's
	 * queue so it runs after the current layout pass. For example, if the table is scrolled to
	 * x=240, a newly created row also lands at 240 instead of 0.
	 */
	public void addHViews(final CHTableScrollView hScrollView) {
		if (!mHScrollViews.isEmpty()) {
			int size = mHScrollViews.size();
			CHTableScrollView scrollView = mHScrollViews.get(size - 1);
			final int scrollX = scrollView.getScrollX();
			if (scrollX != 0) {
				mListView.post(new Runnable() {
					@Override
					public void run() {
						hScrollView.scrollTo(scrollX, 0);
					}
				});
			}
		}
		// Added only after the offset is read, so the new row does not copy its own offset.
		mHScrollViews.add(hScrollView);
	}

	/**
	 * Static, so it can be called without a fragment instance; each registered scroller except
	 * mTouchView smooth-scrolls to the new offsets l and t.
	 */
	public static void onScrollChanged(int l, int t, int oldl, int oldt) {

		for (CHTableScrollView scrollView : mHScrollViews) {
			// 防止重复滑动
			if (mTouchView != scrollView)
				scrollView.smoothScrollTo(l, t);
		}
	}

	/**
	 * Inflating with a null parent means the root's layout_ attributes in the XML are not applied;
	 * the tag names the view, such as "Title_3" or "data_5".
	 */
	private View newView(int res_id, String tag_name) {
		View itemView = LayoutInflater.from(getActivity()).inflate(res_id, null);
		itemView.setTag(tag_name);
		return itemView;
	}

	/**
	 * 初始化第一行并添加到控件中
	 * 
	 * @param titleLinearLayout
	 */
	public void setmHScrollViewsTitle(LinearLayout titleLinearLayout) {
		// Indexes 1 to 15 give fifteen titles in the same order as the data_1 to data_15 keys;
		// each title cell is appended in loop order.
		for (int i = 1; i < 16; i++) {
			View linearLay = newView(R.layout.row_title_edit_view, "Title_" + i);
			TextView et = (TextView) linearLay.findViewById(R.id.tevEditView);
			TextView view = (TextView) linearLay.findViewById(R.id.lineItem);
			switch (i) {
			case 1:
				et.setText("单位");
				break;
			case 2:
				et.setText("当月巡护率");
				break;
			case 3:
				et.setText("全年巡护率");
				break;
			case 4:
				et.setText("当月巡护点位数(个)");
				break;
			case 5:
				et.setText("全年巡护点位数(个)");
				break;
			case 6:
				et.setText("当月巡护里程(公里)");
				break;
			case 7:
				et.setText("全年巡护里程(公里)");
				break;
			case 8:
				et.setText("当月巡护时长(小时)");
				break;
			case 9:
				et.setText("全年巡护时长(小时)");
				break;
			case 10:
				et.setText("当月信息上报(条)");
				break;
			case 11:
				et.setText("全年信息上报(条)");
				break;

			case 12:
				et.setText("当月巡护天数(天)");
				break;
			case 13:
				et.setText("全年巡护天数(天)");
				break;
			case 14:
				et.setText("当月请假天数(天)");
				break;
			case 15:
				et.setText("全年请假天数(天)");
				break;
			
				
			default:
				break;
			}
			titleLinearLayout.addView(linearLay);

		}
	}

	/**
	 * 小数位处理，按指定位数(1、2或3位)保留小数并四舍五入
	 * */
	public String totalMoney(double f, int number) {
		// Rounds with BigDecimal and then formats. new BigDecimal(f) keeps the exact binary value,
		// setScale rounds half-up at the chosen place, and DecimalFormat pads to a fixed count of
		// digits. Any number other than 1 or 2 uses three places. For example, totalMoney(0.125,
		// 2) gives "0.13" and totalMoney(75, 1) gives "75.0".
		double f1 = 0.00;
		DecimalFormat df;
		BigDecimal bigDec = new BigDecimal(f);
		if (number==1) {
			f1 = bigDec.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			df = new DecimalFormat("0.0");
		} else if(number==2){
			f1 = bigDec.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			df = new DecimalFormat("0.00");
		}else{
			f1 = bigDec.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
			df = new DecimalFormat("0.000");
		}
		// The value is already rounded, so the format only fixes the digit count; the decimal
		// separator follows the default locale.
		String s = df.format(f1);
		return s;
	}

	/**
	 * 解析评估统计数据并显示到列表中
	 * */
	public void getDatas(String str) {

		// Key order sets column order: index 0 is the fixed title column, and indexes 1 to 15 line
		// up with the fifteen header titles.
		String cols[] = { "title", "data_1", "data_2", "data_3", "data_4",
				"data_5", "data_6", "data_7", "data_8", "data_9", "data_10",
				"data_11", "data_12", "data_13", "data_14", "data_15" };
		Gson gson = new Gson();
		Type type = new TypeToken<List<Assessment>>() {
		}.getType();
		List<Assessment> assessments = gson.fromJson(str, type);

		List<Map<String, String>> datas = new ArrayList<Map<String, String>>();

		// Each Assessment becomes one map that gets all sixteen keys, which getView relies on when
		// it calls toString on every value.
		for (int i = 0; i < assessments.size(); i++) {

			Map<String, String> data = new HashMap<String, String>();
			// 如果名字为空，则不再继续显示
			if (StringUtils.isNotBlank(assessments.get(i).getUserName())) {
				data.put(cols[0], assessments.get(i).getUserName());
			} else {
				// A blank user name ends the loop, so that record and every one after it are left
				// out.
				break;
			}
			// 如果单位名不为空则放入，否则为空
			if (StringUtils.isNotBlank(assessments.get(i).getOrgName())) {
				data.put(cols[1], assessments.get(i).getOrgName());
			} else {
				data.put(cols[1], "");
			}

			// 当月巡护率,总巡护计划数为空时写零
			if (StringUtils.isNotBlank(assessments.get(i).getTotalPlanCount())) {

				// The monthly rate is planedCount / totalPlanCount times 100 with one decimal: "3"
				// of "4" gives 0.75, then 75.0, shown as "75.0%". A zero planedCount gives "0%"
				// without dividing. Only totalPlanCount is checked for blank before both values
				// are parsed.
				float a = Float.parseFloat(assessments.get(i).getPlanedCount());

				if (a == 0.0) {
					data.put(cols[2], "0%");
				} else {
					float b = Float.parseFloat(assessments.get(i)
							.getTotalPlanCount());

					float c = a / b;
					String mileage = totalMoney(c * 100, 1);
					data.put(cols[2], mileage+ "%");
				}

			} else {
				data.put(cols[2], "0%");
			}
			// 全年巡护率
			if (StringUtils.isNotBlank(assessments.get(i).getTotalForYear())) {
				// Same rule for the year, using palnedForYear over totalForYear; 45 of 60 gives
				// "75.0%".
				if (Float.parseFloat(assessments.get(i).getPalnedForYear()) == 0.0) {
					data.put(cols[3], "0%");
				} else {
					float b = Float.parseFloat(assessments.get(i)
							.getPalnedForYear())
							/ Float.parseFloat(assessments.get(i)
									.getTotalForYear());
					String mileage = totalMoney(b * 100, 1);
					data.put(cols[3], mileage + "%");
					
				}
			} else {
				data.put(cols[3], "0%");
			}

			// 当月巡护点位数
			if (StringUtils.isNotBlank(assessments.get(i).getPlanedCount())) {
				// Parsed as a float and then cast, which truncates, so "3.7" is shown as "3".
				data.put(cols[4], "" + (int) Float.parseFloat(assessments.get(i).getPlanedCount()));
			} else {
				data.put(cols[4], "0");
			}
			// 全年巡护点位数
			if (StringUtils.isNotBlank(assessments.get(i).getPalnedForYear())) {
				data.put(cols[5], "" + (int) Float.parseFloat(assessments.get(i).getPalnedForYear()));
				
			} else {
				data.put(cols[5], "0");
			}

			// 当月巡护里程
			if (assessments.get(i).getWorkMileage() > 0) {
				// Divided by 1000 and shown with three decimals; values of zero or less show "0".
				double a = assessments.get(i).getWorkMileage()/ 1000;
				String mileage = totalMoney(a, 3);
				data.put(cols[6], mileage);
			} else {
				data.put(cols[6], "0");
			}
			// 全年巡护里程
			if (assessments.get(i).getWorkMileageForYear() > 0) {
				double b = assessments.get(i).getWorkMileageForYear()/ 1000;
				String mileage = totalMoney(b, 3);
				data.put(cols[7], mileage);
			} else {
				data.put(cols[7], "0");
			}

			// 当月工作时长
			if (assessments.get(i).getWorkTime() > 0) {

				// The milliseconds are converted to hours. For example, 90,000,000 ms is shown
				// as "25.00".
				double hours = assessments.get(i).getWorkTime()
						/ (60d * 60d * 1000d);

				data.put(cols[8], "" + totalMoney(hours, 2));
			} else {
				data.put(cols[8], "0");
			}

			// 全年工作时长
			if (assessments.get(i).getWorkTimeForYear() > 0) {

				double hours = assessments.get(i).getWorkTimeForYear()
						/ (60d * 60d * 1000d);

				data.put(cols[9], "" + totalMoney(hours, 2));
			} else {
				data.put(cols[9], "0");
			}

			// 当月信息上报
			if (StringUtils.isNotBlank(assessments.get(i).getInfoCount())) {
				// These counts are also truncated to whole numbers.
				data.put(cols[10], ""+(int)Float.parseFloat(assessments.get(i).getInfoCount()));
			} else {
				data.put(cols[10], "0");
			}

			// 全年信息上报
			if (StringUtils.isNotBlank(assessments.get(i).getInfoCountForYear())) {
				data.put(cols[11], ""+(int)Float.parseFloat(assessments.get(i).getInfoCountForYear()));
			} else {
				data.put(cols[11], "0");
			}
			// 当月巡护天数
			if (StringUtils.isNotBlank(assessments.get(i)
					.getMaintenanceCount())) {
				data.put(cols[12], ""+(int)Float.parseFloat(assessments.get(i).getMaintenanceCount()));
			} else {
				data.put(cols[12], "0");
			}
			// 全年巡护天数
			if (StringUtils.isNotBlank(assessments.get(i)
					.getMaintenanceCountForYear())) {
				data.put(cols[13], ""+(int)Float.parseFloat(assessments.get(i).getMaintenanceCountForYear()));
			} else {
				data.put(cols[13], "0");
			}
			// 当月请假天数
			if (StringUtils.isNotBlank(assessments.get(i).getLeaveCount())) {
				// Leave days are copied as received, without parsing or truncation.
				data.put(cols[14], assessments.get(i).getLeaveCount());
			} else {
				data.put(cols[14], "0");
			}
			// 全年请假天数
			if (StringUtils.isNotBlank(assessments.get(i).getLeaveCountForYear())) {
				data.put(cols[15], assessments.get(i).getLeaveCountForYear());
			} else {
				data.put(cols[15], "0");
			}
			datas.add(data);
		}

		// Refilled with a new TextView for each data key: width 50, dark gray, centered. The
		// "title" key is set later by getView.
		mColumnControls.clear();

		// 将每一列的控件保存起来
		for (int i = 0; i < cols.length; i++) {
			if (i != 0) {
				TextView textView = new TextView(getActivity());
				textView.setWidth(50);
				textView.setTextColor(Color.DKGRAY);
				textView.setGravity(Gravity.CENTER);
				mColumnControls.put(cols[i], textView);
			} else
				continue;
		}

		// The old adapter's row scrollers are dropped and only the header is kept, so rows built
		// by the new adapter register after it and sync with it.
		mHScrollViews.clear();
		mHScrollViews.add((CHTableScrollView) view.findViewById(R.id.item_scroll_title));
		ScrollAdapter2 adapter = new ScrollAdapter2(getActivity(), datas,
				R.layout.row_item_edit, cols);

		mListView.setAdapter(adapter);
		

		// The dialog is hidden only after the adapter is set.
		DismissDialog();
	}

	@SuppressWarnings("deprecation")
	public void DismissDialog(){
		// The null check lets this run before any dialog has been created.
		if (progressDialog != null) {
			 Log.v(TAG, "===Dialog====dismiss==");
			 progressDialog.dismiss(); // 进度条消失
		 }
	}
	
	
	
	/**
	 * Set to false in onCreateView and passed to getNetCommand, whose parameter of the same name
	 * hides this field inside that method.
	 */
	private boolean isflag;

	/**
	 * 请求数据
	 * 
	 * @param startDate 开始日期(yyyy-MM-dd)
	 * @param endDate 结束日期(yyyy-MM-dd)
	 * @param orgId 单位ID
	 * @param isflag 是否按指定条件查询
	 */
	public void getNetCommand(String startDate, String endDate, String orgId,
			boolean isflag) {
		// Sends userId, startDate, endDate and orgId, with the dates as parsed Date objects.
		Map<String, Object> cmdMap = new HashMap<String, Object>();

		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		// 判断是否为按条件查询
		if (isflag) {

			// 判断工作时间是否为空
			if (StringUtils.isNotBlank(startDate)
					&& (StringUtils.isNotBlank(endDate))) {
				datef = DateUtils.parseDate(startDate,
						new SimpleDateFormat("yyyy-MM-dd"));
				datel = DateUtils.parseDate(endDate, new SimpleDateFormat(
						"yyyy-MM-dd"));
			} else {

				getDates();

				datef = DateUtils.parseDate(first, new SimpleDateFormat(
						"yyyy-MM-dd"));
				datel = DateUtils.parseDate(last, new SimpleDateFormat(
						"yyyy-MM-dd"));
			}

			cmdMap.put("startDate", datef);
			cmdMap.put("endDate", datel);
			cmdMap.put("orgId", orgId);

		} else {
			// The local datef and datel hide the fields, so in this branch the fields keep their
			// earlier values.
			getDates();
			Date datef = DateUtils.parseDate(first, new SimpleDateFormat(
					"yyyy-MM-dd"));
			Date datel = DateUtils.parseDate(last, new SimpleDateFormat(
					"yyyy-MM-dd"));

			cmdMap.put("startDate", datef);
			cmdMap.put("endDate", datel);
			cmdMap.put("orgId", orgId);

		}

		// Serialized with GsonUtil; how Date values and a null orgId are written depends on that
		// utility.
		String json = GsonUtil.toJson(cmdMap);

		Log.i(TAG, "=========json:" + json.toString());
		// Sent with request code 0x284 and method "getAssessList"; the reply is handled outside
		// this method.
		NetCommand netCommand = new NetCommand(
				REQUEST_GETSTATISTICS_ASSESSMENT_DATA, "getAssessList", json);
		apiService.execute(netCommand);
	}

	/**
	 * 那取第一天和最后一天 数据
	 */
	String first;
	/**
	 * Filled by getDates as yyyy-MM-dd strings.
	 */
	String last;

	/**
	 * Hold the dates of the last filtered request only.
	 */
	Date datef;
	Date datel;

	/**
	 * Fills first and last with the first and last day of the current month, in the default time
	 * zone. Only the date part is formatted, so the time of day does not matter.
	 */
	public void getDates() {

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		// 获取当前月第一天：
		Calendar c = Calendar.getInstance();
		// Adding zero months leaves the date unchanged.
		c.add(Calendar.MONTH, 0);
		c.set(Calendar.DAY_OF_MONTH, 1);// 设置为1号,当前日期既为本月第一天
		first = format.format(c.getTime());
		Log.i(TAG, "===============first:" + first);
		// 获取当前月最后一天
		Calendar ca = Calendar.getInstance();
		// getActualMaximum gives the length of this month, such as 29 for a leap-year February, so
		// no table of month lengths is needed.
		ca.set(Calendar.DAY_OF_MONTH, ca.getActualMaximum(Calendar.DAY_OF_MONTH));
		last = format.format(ca.getTime());
		Log.i(TAG, "===============last:" + last);

	}

	/**
	 * 自定义 ScrollAdapter2
	 */
	class ScrollAdapter2 extends BaseAdapter {

		private Context context; // 运行上下文

		private List<? extends Map<String, ?>> data; // 列表栏内容

		private int res; // 列表栏每一行的布局

		private String[] from; // 每一列对应的数据键

		/**
		 * The list is kept as passed, with no copy; from gives the map key for each cell in
		 * display order.
		 */
		public ScrollAdapter2(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from) {
			this.context = context;
			this.data = data;
			this.res = resource;
			this.from = from;

		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			if (v == null) {
				v = LayoutInflater.from(context).inflate(res, null);
				// Each new row overwrites the "title" entry, so the map ends up holding the title
				// view of the last row created.
				mColumnControls.put("title", (TextView) v.findViewById(R.id.item_title));

				View chsv = v.findViewById(R.id.item_scroll);
				LinearLayout ll = (LinearLayout) chsv
						.findViewById(R.id.item_scroll_layout);
				View[] views = new View[from.length];

				// views[i] is filled so that index i matches from[i]. Index 0 is the fixed title
				// outside the scroller, and the others are new cells appended to the scroller's
				// layout in key order.
				for (int i = 0; i < from.length; i++) {
					//第一列不可滑动
					if (i == 0) {
						views[0] = v.findViewById(R.id.item_title);
					} else {// 添加新View
						View linearLay = newView(R.layout.row_item_edit_view,
								from[i]);
						TextView td = (TextView) linearLay
								.findViewById(R.id.ievEditView);
						TextView view = (TextView) linearLay
								.findViewById(R.id.line);

						ll.addView(linearLay);
						views[i] = td;
					}
				}
				// The array is kept as the tag, so a recycled row skips inflation and cell
				// creation.
				v.setTag(views);
				// 为双向滑动视图添加辅助类
				addHViews((CHTableScrollView) chsv);

			}
			// 填充数据
			View[] holders = (View[]) v.getTag();
			// Every cell, new or recycled, is set from the row's map; a missing key would make
			// toString throw, which getDatas avoids by filling all sixteen keys.
			int len = holders.length;
			for (int i = 0; i < len; i++) {
				((TextView) holders[i]).setText(data.get(position).get(from[i])
						.toString());

			}

			return v;
		}

	}

	/**
	 * Maps each column key to a TextView; refilled in getDatas and given the "title" entry in
	 * getView.
	 */
	HashMap<String, TextView> mColumnControls = new HashMap<String, TextView>();

}
