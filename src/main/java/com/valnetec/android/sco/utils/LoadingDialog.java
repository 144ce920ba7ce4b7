/*
 * A dialog with a reference count: only the first show actually displays it, and it is hidden only
 * when every show has been matched by a dismiss. It also holds an optional tip TextView that
 * callers set and read.
 */
package com.valnetec.android.sco.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;

/**
 * 屏蔽连续点击的弹出框
 */

public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	protected LoadingDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Counts show calls that have not yet been matched by a dismiss.
	 */
	private int loadIndex = 0;

	@Override
	public void show() {
		if (loadIndex == 0) {
			super.show();
		}
		loadIndex++;
		Log.e("LoadingDialog", "show===" + loadIndex);
	}

	@Override
	public void dismiss() {
		// The count never drops below zero, so extra dismiss calls still reach super.dismiss.
		// Example: show, show, dismiss leaves the dialog visible; the second dismiss hides it.
		if (loadIndex > 0) {
			loadIndex--;
		}
		Log.e("LoadingDialog", "dismiss===" + loadIndex);
		if (loadIndex == 0) {
			super.dismiss();
		}
	}

	public void setTipTextView(TextView tipTextView) {
		this.tipTextView = tipTextView;
	}

	public TextView getTipTextView() {
		return tipTextView;
	}

	private TextView tipTextView;
}
