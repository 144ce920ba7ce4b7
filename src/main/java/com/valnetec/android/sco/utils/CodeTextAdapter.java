/*
 * ArrayAdapter over CodeTextPair items, with a lookup that turns a code string back into a list
 * position.
 */
package com.valnetec.android.sco.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class CodeTextAdapter extends ArrayAdapter<CodeTextPair> {

    public CodeTextAdapter(Context context, int resource, int textViewResourceId,
                           CodeTextPair[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public CodeTextAdapter(Context context, int textViewResourceId,
                           List<CodeTextPair> objects) {
        super(context, textViewResourceId, objects);
    }


    /**
     * 查找code值与value相同的数据所在位置，找不到或value为null时返回0。
     * @param value 待查找的code值字符串
     * @param objects 数据集
     * @return 找到的位置
     */
    public int searchPositionInAdapter ( String value, List<CodeTextPair> objects) {
        // Searches the list passed in, not the adapter's own items. A null value and a value that
        // matches no code both give 0, so a miss looks the same as a match on the first entry.
        // Example: codes [A, B, C] with "B" gives 1, and with "D" gives 0.
        int position = 0;
        for (int i = 0; i < objects.size(); i++) {
            CodeTextPair codeTextPair = objects.get(i);
            // The null check sits inside the loop, so an empty list returns 0 without ever
            // reaching it.
            if (value == null) {
                position = 0;
                break;
            }
            else if (value.equals(codeTextPair.getCode())) {
                position = i;
                break;
            }
        }
        return position;
    }

}
