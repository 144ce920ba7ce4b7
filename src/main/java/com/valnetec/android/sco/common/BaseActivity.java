/*
 * Base FragmentActivity that gives subclasses shortcuts for finding views, reading EditText text,
 * showing toasts and snackbars, and hiding the soft keyboard. It calls BaseUtils.getUserData in
 * both onCreate and onResume.
 */
package com.valnetec.android.sco.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.valnetec.android.sco.utils.BaseUtils;

public class BaseActivity extends FragmentActivity{
    
	/**
	 * Unchecked cast: the type is inferred from the assignment target, so a wrong target type
	 * fails with ClassCastException where the result is assigned, not here.
	 */
	protected <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}
	
	protected String getText(EditText edit) {
		return edit.getText().toString();
	}
	
    protected void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }
    
    protected void shwoSnackBar(View showInView,String showStr){
    	Snackbar snackbar = Snackbar.make(showInView, showStr, Snackbar.LENGTH_SHORT);
    	snackbar.show();
    }
    
    protected void shwoSnackBarLength(View showInView,String showStr){
    	Snackbar snackbar = Snackbar.make(showInView, showStr, Snackbar.LENGTH_LONG);
    	snackbar.show();
    }

    public String getResource(int id) {
        return getResources().getString(id);
    }
    
    // 隐藏键盘
 	public void hideSoftInputView() {
 		InputMethodManager manager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
 		// Skips when the window's soft input mode is exactly the hidden state, and when no view
 		// has focus, since the window token comes from the focused view.
 		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
 			if (getCurrentFocus() != null)
 				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
 						InputMethodManager.HIDE_NOT_ALWAYS);
 		}
 	}
 	
 	@Override
    protected void onResume() {
    	// Called before super.onResume, so it has already run by the time a subclass's onResume
    	// continues after its own super call.
    	BaseUtils.getUserData(this);
    	super.onResume();
    }
 	@Override
    protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		// Runs after super.onCreate, so a subclass that calls super first sees its effect for the
 		// rest of its onCreate.
 		BaseUtils.getUserData(this);
 	}
}
