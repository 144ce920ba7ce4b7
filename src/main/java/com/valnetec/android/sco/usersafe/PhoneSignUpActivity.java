/*
 * Shows a fixed layout and closes itself when onClickReturn is called.
 */
package com.valnetec.android.sco.usersafe;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.valnetec.android.sco.R;

/**
 * 注册：账号由公司统一开通，服务端没有注册接口，此界面提示用户联系管理员开通账号
 */
public class PhoneSignUpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_sign_up);
    }

    /**
     * Finishing the activity returns the user to the screen below it.
     */
    public void onClickReturn(View view) {
        finish();
    }
}
