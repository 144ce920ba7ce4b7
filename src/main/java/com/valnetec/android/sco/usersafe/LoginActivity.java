/*
 * Shows a login screen that sends the typed name, password and device IMEI to the server, then
 * routes the user by role and user type once the reply arrives. Requests go out through ApiService
 * with a request code, and replies come back as NetResult events that EventBus delivers to
 * onEventMainThread on the main thread. A successful login stores the user as JSON in the
 * "loginSetting" preferences and in ScoGlobal.userData. gotoView then opens GridLayoutActivity or
 * calls getUserRoles, which may first download the behavior list and ends in MainActivity. If the
 * login request fails, a stored user is reused when the typed name and password match the saved
 * pair. onPause writes the checkbox flags and credentials that onResume reads back.
 */
package com.valnetec.android.sco.usersafe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.MainActivity;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.RoleEnum;
import com.valnetec.android.sco.dao.BehaviorConfigDao;
import com.valnetec.android.sco.entity.BehaviorConfig;
import com.valnetec.android.sco.entity.CloseActivityEntity;
import com.valnetec.android.sco.entity.JsonRequest;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.UserData;
import com.valnetec.android.sco.manage.GridLayoutActivity;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LoginActivity extends Activity {
    /**
     * Tags the login request so onEventMainThread can tell its reply from the behavior-list reply
     * (108) and from results posted for other screens.
     */
    private final int REQUESTCODE = 1303;
    private static int REQUESTCODE_GETALLBEHAVIORLIST = 108;
    private ApiService apiService = new ApiService();
    private EditText usrName;
    private EditText password;
    private CheckBox isAutoLogin;
    private CheckBox isRemPassword;
    private TextView forgetPassword;
    private TextView signUp;
    private Button btnLogin;
    public static final String LOGIN_SETTING = "loginSetting";
    private Dialog progressDialog;
    /**
     * Holds the keys isRemPassword, isAutoLogin, usrName, password, userData and APP_MODEL_ plus a
     * user id, all read and written by this screen.
     */
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sharedPreferences = getSharedPreferences(LOGIN_SETTING, MODE_PRIVATE);
        initView();
        // Registration must happen before any request is sent, otherwise onEventMainThread never
        // receives the NetResult.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
         // Restores the name last typed on this screen, which the text watcher keeps in
         // ScoGlobal.userName; the equality check avoids a setText that would fire the watcher and
         // clear the password for nothing.
         if(StringUtils.isNotBlank(ScoGlobal.userName) && !ScoGlobal.userName.equals(usrName.getText().toString())){
             usrName.setText(ScoGlobal.userName);
         }
        boolean isRemPass = sharedPreferences.getBoolean("isRemPassword", false);
        if (isRemPass) {
            Log.d("TAG", "remember password");
            // The name must be set before the password, because setting the name fires the
            // watcher, which empties the password field.
            usrName.setText(sharedPreferences.getString("usrName", "error"));
            password.setText(sharedPreferences.getString("password", "error"));
            isRemPassword.setChecked(true);
        }
        // The listener is attached after the stored state is applied, so restoring the checkbox
        // does not run it; a new listener replaces the old one on each resume.
        isRemPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking only removes the flag; the stored name and password stay until
                // onPause overwrites them.
                if (!isChecked) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.remove("isRemPassword");
                    editor.commit();
                }
            }
        });
        // When both flags are stored, the same saved pair is applied a second time here.
        boolean isAuto = sharedPreferences.getBoolean("isAutoLogin", false);
        if (isAuto) {
            usrName.setText(sharedPreferences.getString("usrName", "error"));
            password.setText(sharedPreferences.getString("password", "error"));
            isAutoLogin.setChecked(true);
        }
        isAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.remove("isAutoLogin");
                    editor.commit();
                } else {
                    // Checking auto-login also checks remember-password, so onPause persists both
                    // flags together.
                    isRemPassword.setChecked(isChecked);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The auto-login block stores untrimmed text and the remember block stores trimmed text;
        // when both boxes are checked, the trimmed pair is committed second and is what remains.
        if (isAutoLogin.isChecked() && !usrName.getText().toString().trim().equals("") && !password.getText().toString().trim().equals("")) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isAutoLogin", true);
            editor.putString("usrName", usrName.getText().toString());
            editor.putString("password", password.getText().toString());
            editor.commit();
        }
        if (isRemPassword.isChecked() && !usrName.getText().toString().trim().equals("") && !password.getText().toString().trim().equals("")) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isRemPassword", true);
            editor.putString("usrName", usrName.getText().toString().trim());
            editor.putString("password", password.getText().toString().trim());
            editor.commit();
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Binds the widgets and click handlers; it runs once from onCreate, before onResume reads
        // the checkboxes.
        usrName = (EditText) findViewById(R.id.edt_username);
        password = (EditText) findViewById(R.id.edt_password);
        isAutoLogin = (CheckBox) findViewById(R.id.isAutoLogin);
        forgetPassword = (TextView) findViewById(R.id.forget_password);
        signUp = (TextView) findViewById(R.id.sign_up);
        btnLogin = (Button) findViewById(R.id.btn_login);
        isRemPassword = (CheckBox) findViewById(R.id.rem_pass);
        btnLogin.setOnClickListener(listener);
        forgetPassword.setOnClickListener(listener);
        signUp.setOnClickListener(listener);
        // When ScoGlobal.isNotTest is false, both fields are prefilled with fixed values.
        if(!ScoGlobal.isNotTest) {
            usrName.setText("13500000000");
            password.setText("TEST_PASSWORD_PLACEHOLDER");
        }
        // Any change to the name, including a programmatic setText, clears the password and
        // mirrors the name into ScoGlobal.userName, so code that fills both fields must set the
        // name first.
        usrName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                password.setText("");
                ScoGlobal.userName = s.toString();
            }
        });
        // This setText fires the watcher registered just above.
        if(StringUtils.isNotBlank(ScoGlobal.userName)){
            usrName.setText(ScoGlobal.userName);
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id; a click from any other view does nothing.
            switch (v.getId()) {
                case R.id.btn_login:
                    // Checking auto-login here also checks remember-password through the listener
                    // set in onResume, so the credentials are saved when the screen pauses on
                    // navigation.
                    isAutoLogin.setChecked(true);
                    dealWithLogin();
                    break;
                case R.id.sign_up:
                    dealWithSignUp();
                    break;
                case R.id.forget_password:
                    dealWithForget();
                    break;
            }
        }
    };

    /**
     * Builds a fixed user, saves it as the stored userData and global user, then continues through
     * getUserRoles as a real login would.
     */
    private void initDemoData() {
        UserData userData = new UserData();
        userData.setUserName("13500000001");
        userData.setUserId("1");
        userData.setName("演示用户");
        userData.setEmail("demo.user@mail.example");
        saveUserData(userData);
        ScoGlobal.userData = userData;
        getUserRoles();
    }

    /**
     * Does nothing beyond the toast in checkInput when either field is blank.
     */
    private void dealWithLogin() {
        if (checkInput()) {
            Log.d("TAG", "打开一个新的界面");
            String usrName = this.usrName.getText().toString().trim();
            String pwd = this.password.getText().toString().trim();
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            if(!ScoGlobal.isNotTest){
                imei = "351617061892630";
            }
            JsonRequest jsonRequest = new JsonRequest();
            // Command "0200" is serialized with the IMEI and credentials into the JSON body sent
            // under the "login" name.
            jsonRequest.setCmd("0200");
            jsonRequest.setImei(imei);
            jsonRequest.setUsername(usrName);
            jsonRequest.setPassword(pwd);

            Gson gson = new Gson();
            String json = gson.toJson(jsonRequest);
            Log.d("TAG", "Here cmd = " + jsonRequest.getCmd());
            /**
             * 登录网络通信
             */
            NetCommand command = new NetCommand(REQUESTCODE, "login", json);
            // The 15000 passed here is a timeout value; getUserRoles sends its request without
            // one.
            apiService.execute(command, 15000);
            // The dialog is dismissed by onEventMainThread when a reply with either request code
            // arrives.
            progressDialog = Loading.CreateLoadingDialog(this, getString(R.string.logining));
            progressDialog.show();
        }
    }

    /**
     * Ignores every NetResult whose request code is neither login nor behavior list. A resultCode
     * of -1 takes the failure path; any other code is parsed as a JsonResponse, and errno "0"
     * means success.
     */
    public void onEventMainThread(NetResult result) {
        if (result.requestCode == REQUESTCODE || result.requestCode == REQUESTCODE_GETALLBEHAVIORLIST) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // On a failed login, if the typed pair equals the stored usrName and password and a
            // userData JSON is stored, that user is reused offline. For example, stored "a"/"b"
            // and typed "a"/"b" goes to gotoView with no toast.
            if (result.resultCode == -1) {
                if (result.requestCode == REQUESTCODE) {
                    Log.i(LoginActivity.class.getName(), "登录超时");
                    String userDataStr = sharedPreferences.getString("userData", "");
                    Log.i(LoginActivity.class.getName(), "登录超时");
                    if (StringUtils.isNotBlank(userDataStr)) {
                        UserData userData = GsonUtil.fromJson(userDataStr, UserData.class);
                        String usrName = this.usrName.getText().toString().trim();
                        String pwd = this.password.getText().toString().trim();
                        String loginName = sharedPreferences.getString("usrName", "");
                        String password = sharedPreferences.getString("password", "");
                        if (loginName.equals(usrName) && password.equals(pwd)) {
                            userData.setPassword(password);
                            ScoGlobal.userData = userData;
                            gotoView(userData);
                            return;
                        }
                    }
                }
                // A failed behavior-list request gets a message about missing offline data; a
                // failed login without a stored match gets the generic network-failure text.
                if (result.requestCode == REQUESTCODE_GETALLBEHAVIORLIST) {
                    Toast.makeText(this, "本地没有离线数据，请保证网络畅通", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
                }
            } else {
                Gson gson = new Gson();
                JsonResponse response = gson.fromJson((String) result.data, JsonResponse.class);
                if (!response.getErrno().equals("0")) {
                    if (result.requestCode == REQUESTCODE) {
                        int str;
                        String errno = response.getErrno();
                        // Maps login error codes to messages: "10" or "12" means no such user,
                        // "11" a wrong password, "13" not registered, "84" its own timeout text.
                        // Any other code, for example "99", shows login_fail.
                        if (errno.equals("10") || errno.equals("12")) {
                            str = R.string.user_is_no_exists;
                        } else if (errno.equals("11")) {
                            str = R.string.password_is_error;
                        } else if (errno.equals("13")) {
                            str = R.string.user_is_not_sign;
                        } else if (errno.equals("84")) {
                            str = R.string.apple_id_timeout;
                        } else
                            str = R.string.login_fail;
                        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
                    } else {
                        // Behavior-list errors show login_fail followed by the server's errmsg.
                        Toast.makeText(this, getResources().getString(R.string.login_fail) + "\n" + response.getErrmsg(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (result.requestCode == REQUESTCODE) {
                        UserData userData = GsonUtil.fromJson(response.getData(), UserData.class);
                        // The typed password is attached before saving, so the stored userData
                        // JSON carries it for the offline fallback.
                        userData.setPassword(password.getText().toString().trim());

                        saveUserData(userData);
                        ScoGlobal.userData = userData;
                        // A user holding both the manage and maintenance roles picks a mode first;
                        // selectModel stores that choice, which gotoView reads.
                        if(userData.getRoles().contains(RoleEnum.APP_MANAGE.getKey()) && userData.getRoles().contains(RoleEnum.APP_MAINTENANCE.getKey())){
                            selectModel();
                        }else{
                            gotoView(userData);
                        }
                    } else if (result.requestCode == REQUESTCODE_GETALLBEHAVIORLIST) {
                        // The anonymous TypeToken subclass keeps the generic List<BehaviorConfig>
                        // type that Gson needs to build typed list elements.
                        Type listType = new TypeToken<List<BehaviorConfig>>() {
                        }.getType();// TypeToken 供用户执行可以得到一个对象的关联参数化类型
                        List<BehaviorConfig> behaviorConfigs = GsonUtil.fromJson(response.getData(), listType);
                        BehaviorConfigDao dao = new BehaviorConfigDao(this);
                        // Each row is tagged with the current user's id, then the table is cleared
                        // and refilled, so the new list replaces earlier contents.
                        for (BehaviorConfig b : behaviorConfigs) {
                            b.setUserId(ScoGlobal.userData.getUserId());
                        }
                        dao.clear(new BehaviorConfig());
                        dao.insert(behaviorConfigs);
                        gotoMain();
                    }
                }
            }
        }
    }

    /**
     * 选择APP进入模式
     */
    private void selectModel(){
        // The first listener stores the manage key and the second the maintenance key under
        // APP_MODEL_ plus the user id, then both continue to gotoView.
        DialogUtils.createAlertSameColorDialog(this, "", getString(R.string.select_model), Gravity.CENTER,  getString(R.string.manage_model), getString(R.string.maintenance_model), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("APP_MODEL_"+ScoGlobal.userData.getUserId(), RoleEnum.APP_MANAGE.getKey());
                editor.commit();
                gotoView(ScoGlobal.userData);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("APP_MODEL_" + ScoGlobal.userData.getUserId(), RoleEnum.APP_MAINTENANCE.getKey());
                editor.commit();
                gotoView(ScoGlobal.userData);
            }
        });
    }

    /**
     * 调转不同页面
     *
     * @param userData
     */
    private void gotoView(UserData userData) {
        //进入到该界面修改isNologin的值
        ScoGlobal.isNoLogin = false;
        // Roles are checked before user type. With the manage role and no stored choice, the
        // default is manage mode, so the grid opens. A stored maintenance choice goes through
        // getUserRoles instead. A user matching no branch stays on this screen.
        if(userData.getRoles().contains(RoleEnum.APP_MANAGE.getKey())) {
            //如果是管理模式进入
            if(sharedPreferences.getString("APP_MODEL_"+userData.getUserId(), RoleEnum.APP_MANAGE.getKey()).equals(RoleEnum.APP_MANAGE.getKey())) {
                // Posts a close event tagged MAINACTIVITY before starting the grid screen; finish
                // then removes the login screen.
                CloseActivityEntity entity = new CloseActivityEntity(CloseActivityEntity.MAINACTIVITY);
                EventBus.getDefault().post(entity);
                Intent intent = new Intent(LoginActivity.this, GridLayoutActivity.class);
                startActivity(intent);
                finish();
            }else{
                getUserRoles();
            }
        }else if (userData.getRoles().contains(RoleEnum.APP_MAINTENANCE.getKey())) {
            getUserRoles();
        } else if (userData.getUserType().equals("company_admin") || userData.getUserType().equals("company_manager")) {//集团领导或者区县领导进入到gridlayout页面
            CloseActivityEntity entity = new CloseActivityEntity(CloseActivityEntity.MAINACTIVITY);
            EventBus.getDefault().post(entity);
            Intent intent = new Intent(LoginActivity.this, GridLayoutActivity.class);
            startActivity(intent);
            finish();
        } else if (userData.getUserType().equals("company_user")) {
            getUserRoles();
        }
    }

    /**
     * 去主页
     */
    private void gotoMain() {
        // Marks the login in the separate "islogin" preferences file before posting the close
        // event and opening MainActivity.
        SharedPreferences islogin = getSharedPreferences("islogin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = islogin.edit();
        editor.putBoolean("islogin", true);
        editor.commit();
        ScoGlobal.isNoLogin = false;
        CloseActivityEntity entity = new CloseActivityEntity(CloseActivityEntity.MAINACTIVITY);
        EventBus.getDefault().post(entity);
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /*
     * 存储userData
	 * @param usrData
	 */
    private void saveUserData(UserData usrData) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // This JSON is what the failed-login fallback in onEventMainThread reads back.
        editor.putString("userData", GsonUtil.toJson(usrData));
        editor.commit();
    }

    /**
     * 检查输入是否合法
     */
    private boolean checkInput() {
        // Whitespace-only input counts as empty, because both fields are trimmed before the check.
        if (this.usrName.getText().toString().trim().equals("") || this.password.getText().toString().trim().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.username_passwor_not_bank), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /**
     * 打开重置密码界面
     */
    private void dealWithForget() {
        Log.d("TAG", "dealWithForget()");
        Intent intent = new Intent(LoginActivity.this, ResetPassWordActivity.class);
        startActivity(intent);
    }

    private void dealWithSignUp() {
        Log.d("TAG", "前往注册界面");
        Intent intent = new Intent(LoginActivity.this, PhoneSignUpActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // The isRegistered check is needed because finish() may already have unregistered this
        // activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Unregisters as soon as the screen finishes, so replies that arrive during the transition
        // are not handled by a closing screen.
        EventBus.getDefault().unregister(this);
        super.finish();
    }

    /**
     * 得到所有用户的行为
     */
    private void getUserRoles() {
        BehaviorConfigDao dao = new BehaviorConfigDao(this);
        // Skips the download and opens the main screen when validateIsNull returns false or
        // ScoGlobal.isTaskMode is set.
        if(!dao.validateIsNull() || ScoGlobal.isTaskMode){
            gotoMain();
            return;
        }
        Map<String, String> cmdMap = new HashMap<>();
        // The request carries ScoGlobal.imei, not the IMEI read in dealWithLogin; its reply is
        // stored and opens the main screen through onEventMainThread.
        cmdMap.put("userId", ScoGlobal.userData.getUserId());
        cmdMap.put("imei", ScoGlobal.imei);
        Gson gson = new Gson();
        String json = GsonUtil.toJson(cmdMap);
        Log.d("TAG", "Here json = " + json);
        NetCommand command = new NetCommand(REQUESTCODE_GETALLBEHAVIORLIST, "getAllBehaviorList", json);
        apiService.execute(command);
        progressDialog = Loading.CreateLoadingDialog(this, getString(R.string.logining));
        progressDialog.show();
    }
}
