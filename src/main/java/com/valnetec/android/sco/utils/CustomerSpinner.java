/*
 * Replaces the Spinner dropdown with an AlertDialog that shows a title and a single-choice list.
 * Labels come from the list given to setList, or, when none was set, from String.valueOf of each
 * adapter item. The chosen row index is used directly as the adapter position, so a list passed to
 * setList must keep adapter order. setText selects by label, and getSelectPairs returns the
 * selection as a CodeTextPair.
 */
package com.valnetec.android.sco.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.SpinnerAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击时弹出带标题的单选列表框的Spinner
 */
public class CustomerSpinner extends Spinner {

    private String title;
    /**
     * Null until setList is called; while it is null, getItems builds the labels from the adapter.
     */
    private List<String> list;

    public CustomerSpinner(Context context) {
        super(context);
    }

    public CustomerSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 列表框中显示的文字，与适配器中的项一一对应
     */
    public void setList(ArrayList<String> list) {
        this.list = list;
    }

    /**
     * 选中文字相同的项，没有相同的项时不改变选择
     */
    public void setText(String text) {
        List<String> items = getItems();
        // indexOf uses equals, so the first matching label wins, e.g. labels [A, B, A] with text
        // "A" select position 0.
        int position = items.indexOf(text);
        // A list from setList can be longer than the adapter, so the index is bounded by getCount
        // before it is selected.
        if (position >= 0 && getAdapter() != null && position < getAdapter().getCount()) {
            setSelection(position);
        }
    }

    /**
     * 当前选中的项，未选中或不是CodeTextPair时返回null
     */
    public CodeTextPair getSelectPairs() {
        Object item = getSelectedItem();
        return item instanceof CodeTextPair ? (CodeTextPair) item : null;
    }

    /**
     * Without setList a new list is built on each call; e.g. CodeTextPair items give their texts
     * through toString.
     */
    private List<String> getItems() {
        if (list != null) {
            return list;
        }
        List<String> items = new ArrayList<String>();
        SpinnerAdapter adapter = getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                items.add(String.valueOf(adapter.getItem(i)));
            }
        }
        return items;
    }

    @Override
    public boolean performClick() {
        // Returning false reports the click as unhandled when the spinner is disabled or has no
        // adapter to show.
        if (!isEnabled() || getAdapter() == null) {
            return false;
        }
        List<String> items = getItems();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (title != null) {
            builder.setTitle(title);
        }
        // The current selection starts checked; getSelectedItemPosition gives -1 when nothing is
        // selected, and then no row is checked.
        builder.setSingleChoiceItems(items.toArray(new String[items.size()]), getSelectedItemPosition(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the label list, which may have more rows than the adapter.
                        if (which < getAdapter().getCount()) {
                            setSelection(which);
                        }
                        dialog.dismiss();
                    }
                });
        builder.show();
        // true tells the caller that the click was handled.
        return true;
    }
}
