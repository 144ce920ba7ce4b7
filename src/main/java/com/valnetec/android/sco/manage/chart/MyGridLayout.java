/*
 * Builds a table of centered text cells from JSON: an array of rows, each an array of objects with
 * a value and an optional rowspan. setJson places each cell in the next column of its row that is
 * not still covered by a cell spanning down from above. It sizes the cell as columnSize wide and
 * rowSize times its span high, then adds it as a child view. Cell sizes come from the setters or,
 * while rowSize is 0, from dimension resources.
 */
package com.valnetec.android.sco.manage.chart;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class MyGridLayout extends GridLayout {
    private static String TAG = "MyGridLayout";

    /**
     * Pixel width of every cell. It applies only to cells added by later setJson calls.
     */
    public void setColumnSize(int columnSize) {
        this.columnSize = columnSize;
    }

    private int columnSize;

    /**
     * Pixel height of a one-row cell; a cell spanning n rows is n times this.
     */
    public void setRowSize(int rowSize) {
        this.rowSize = rowSize;
    }

    private int rowSize;

    /**
     * rowspan is kept as text. Empty or missing means 1; otherwise it is parsed with
     * Integer.valueOf, which throws on non-numeric text.
     */
    static class Item{
        String rowspan;
        String value;
    }

    public void setJson(@NonNull String json){
        initSize();
        Type type = new TypeToken<List<List<Item>>>(){}.getType();
        Gson gson = new Gson();
        List<List<Item>> list = gson.fromJson(json, type);
        Log.v(TAG, "list.size is " + list.size());
        if(list.size() > 0){
            // The column count is taken from the first row's item count only when it is not
            // already set.
            if(this.getColumnCount() <= 0){
                this.setColumnCount(list.get(0).size());
            }
            // for each column, the first row not yet covered by a cell (accounts for row spans)
            int[] currentRows = new int[this.getColumnCount()];
            for(int i = 0; i < currentRows.length; i ++){
                currentRows[i] = 0;
            }

            for(int i = 0, rowCount = list.size(); i < rowCount; i ++){
                List<Item> oneRowList = list.get(i);
            int currentColumn = 0;
            // Items are placed left to right, and currentColumn continues from where the previous
            // item landed. Columns already passed are not revisited, and an item with no free
            // column left is not added.
            for(Item item : oneRowList){
                for(; currentColumn < currentRows.length; currentColumn ++){
                    // For example, in two columns, row 0 [A rowspan 2, B] sets currentRows to {2,
                    // 1}. In row 1 column 0 is skipped, and the single item C lands in column 1.
                    if(currentRows[currentColumn] > i){
                        continue;
                    }
                    TextView textView = new TextView(getContext());
                    textView.setText(item.value);
                    textView.setGravity(Gravity.CENTER);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = spec(currentColumn, 1);
                    int rowSpan;
                    if(TextUtils.isEmpty(item.rowspan)){
                        rowSpan = 1;
                    }else{
                        rowSpan = Integer.valueOf(item.rowspan);
                    }
                    textView.setWidth(columnSize);
                    textView.setBackgroundResource(R.drawable.table_grid_background);
                    Log.v(TAG, "rowspan is " + rowSpan);
                    textView.setHeight(rowSize * rowSpan);
                    params.rowSpec = spec(i, rowSpan);
                    // Marks this column as covered through row i + rowSpan - 1.
                    currentRows[currentColumn] = i + rowSpan;
                    addView(textView, params);
                    // The break skips the increment, so the next item re-checks this column. For
                    // any rowSpan of at least 1 that check fails, because currentRows now exceeds
                    // i.
                    break;
                }
            }
            }
        }
    }

    /**
     * Loads both sizes from dimension resources only while rowSize is 0. A rowSize set earlier
     * therefore also stops columnSize from being loaded, leaving it at whatever was set, 0 by
     * default.
     */
    private void initSize() {
        if(rowSize == 0){
            rowSize = getResources().getDimensionPixelSize(R.dimen.row_size);
            columnSize = getResources().getDimensionPixelSize(R.dimen.column_size);
        }
    }

    public MyGridLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

    }

    public MyGridLayout(Context context, AttributeSet attrs){

        super(context, attrs);

    }

    public MyGridLayout(Context context){

        super(context);

    }
}
