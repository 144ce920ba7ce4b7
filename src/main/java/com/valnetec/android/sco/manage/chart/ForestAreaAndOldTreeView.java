/*
 * Builds a scrollable bordered table inside one vertical LinearLayout and rebuilds it completely
 * on each setData call. setType chooses between two header rows and must be called before setData,
 * because setData reads the type only while adding the header. Each four-cell row becomes a
 * horizontal group of two one-weight cells plus a nested vertical column of weight two, so the
 * group name and total stretch to the height of all child rows added to that column. Rows of the
 * wrong shape are skipped, a parse error stops processing where it happens, and a message is shown
 * when no group was produced.
 */
package com.valnetec.android.sco.manage.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * 森林面积 / 名木古树统计表。
 * 数据为行数组，每行是若干 {"value": "..."} 单元格：4 格的行开始一组（组名、组合计、子项名、子项数），
 * 其后 2 格的行是该组的其它子项（子项名、子项数）。组名和组合计跨该组所有子项行显示。
 */
public class ForestAreaAndOldTreeView extends ScrollView {

	private static final String TAG = "ForestAreaAndOldTree";
	/** 森林面积 */
	public static final int TYPE_FOREST_AREA = 0;
	/** 名木古树 */
	public static final int TYPE_OLD_TREE = 1;

	/**
	 * Indexed by type, so index 0 is the forest-area header and index 1 the old-tree header.
	 */
	private static final String[][] HEADERS = {
			{"机构", "总面积(亩)", "林种", "面积(亩)"},
			{"等级", "总数(株)", "树种", "数量(株)"}};

	/**
	 * Sole child of this ScrollView, since a ScrollView allows only one direct child.
	 */
	private final LinearLayout table;
	private int type = TYPE_FOREST_AREA;

	public ForestAreaAndOldTreeView(Context context) {
		this(context, null);
	}

	public ForestAreaAndOldTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		table = new LinearLayout(context);
		table.setOrientation(LinearLayout.VERTICAL);
		int padding = dp(8);
		table.setPadding(padding, padding, padding, padding);
		addView(table, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setType(int type) {
		// Any value other than TYPE_OLD_TREE falls back to forest area, so HEADERS[type] stays in
		// range; for example, setType(5) gives type 0.
		this.type = type == TYPE_OLD_TREE ? TYPE_OLD_TREE : TYPE_FOREST_AREA;
	}

	public int getType() {
		return type;
	}

	/**
	 * 按服务器返回的 JSON 文本重画表格
	 */
	public void setData(String data) {
		// Clears the previous render, including any earlier empty-data message, before the header
		// is added again.
		table.removeAllViews();
		table.addView(createRow(HEADERS[type], true));
		// Counts only four-cell rows; two-cell rows alone do not count as data.
		int groups = 0;
		try {
			// A null string throws NullPointerException, and a root that is not an array throws
			// IllegalStateException; both are caught below.
			JsonArray rows = JsonParser.parseString(data).getAsJsonArray();
			// Stays null until the first four-cell row, so two-cell rows before any group fall
			// through to the skip branch.
			LinearLayout children = null;
			for (JsonElement element : rows) {
				JsonArray row = element.getAsJsonArray();
				if (row.size() == 4) {
					LinearLayout group = new LinearLayout(getContext());
					group.setOrientation(LinearLayout.HORIZONTAL);
					group.addView(createCell(getValue(row.get(0)), false),
							new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
					group.addView(createCell(getValue(row.get(1)), false),
							new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
					children = new LinearLayout(getContext());
					children.setOrientation(LinearLayout.VERTICAL);
					children.addView(createRow(new String[]{getValue(row.get(2)), getValue(row.get(3))}, false));
					// Weights 1 + 1 + 2 split the width into quarters, and each child row inside
					// the weight-2 column splits its half into two cells, so every column lines up
					// with the four equal header cells.
					group.addView(children, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
					table.addView(group, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					groups++;
				} else if (row.size() == 2 && children != null) {
					// Appends to the column of the most recent group, which makes that group's
					// name and total cells taller.
					children.addView(createRow(new String[]{getValue(row.get(0)), getValue(row.get(1))}, false));
				} else {
					Log.v(TAG, "跳过格式不对的行:" + row);
				}
			}
		} catch (JsonParseException | IllegalStateException | NullPointerException e) {
			// Rows added before the failing element stay on screen; for example, if the third row
			// holds a cell that is not an object, the first two rows remain.
			Log.e(TAG, "数据格式错误:" + data, e);
		}
		// An empty array or an input made only of two-cell rows leaves groups at 0, so the message
		// appears under the header.
		if (groups == 0) {
			TextView empty = new TextView(getContext());
			empty.setText("没有相关数据");
			empty.setTextColor(Color.BLACK);
			empty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			empty.setGravity(Gravity.CENTER);
			empty.setPadding(0, dp(24), 0, dp(24));
			table.addView(empty);
		}
	}

	private String getValue(JsonElement cell) {
		// A cell that is not a JSON object makes getAsJsonObject throw IllegalStateException,
		// which setData catches.
		JsonElement value = cell.getAsJsonObject().get("value");
		// A missing or JSON-null value is shown as an empty cell.
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	private LinearLayout createRow(String[] texts, boolean header) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (String text : texts) {
			row.addView(createCell(text, header),
					new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		// The row sets its own layout params because the header row and child rows are added with
		// addView without params.
		row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return row;
	}

	private TextView createCell(String text, boolean header) {
		TextView cell = new TextView(getContext());
		cell.setText(text);
		cell.setGravity(Gravity.CENTER);
		cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		cell.setTextColor(header ? Color.WHITE : 0xFF333333);
		cell.setPadding(dp(4), dp(10), dp(4), dp(10));
		GradientDrawable border = new GradientDrawable();
		border.setColor(header ? 0xFF1E88E5 : Color.WHITE);
		// Stroke width is 1 raw pixel, not dp, so borders stay hairline on every density.
		border.setStroke(1, 0xFFCCCCCC);
		cell.setBackgroundDrawable(border);
		return cell;
	}

	/**
	 * Truncates toward zero; for example, 8 dp at density 1.5 gives 12 px, and 3 dp at 1.5 gives 4
	 * px.
	 */
	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
