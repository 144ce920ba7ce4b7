/*
 * Shows a fixed layout and closes itself when onClickReturn is called.
 */
package com.valnetec.android.sco.usersafe;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.valnetec.android.sco.R;

/**
 * 忘记/修改密码：服务端没有重置密码的接口，密码由系统管理员重置，此界面提示用户联系管理员
 */
public class ResetPassWordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
    }

    /**
     * Finishing the activity returns the user to the previous screen.
     */
    public void onClickReturn(View view) {
        finish();
    }
}
