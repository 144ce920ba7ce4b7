/*
 * EditText subclass with no behavior of its own; its three constructors pass straight to EditText
 * so it can be built in code or inflated from XML, with or without a default style attribute.
 */
package com.valnetec.android.sco.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 动态采集表单的输入框
 */
public class EditTextBase extends EditText {

    public EditTextBase(Context context) {
        super(context);
    }

    public EditTextBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
