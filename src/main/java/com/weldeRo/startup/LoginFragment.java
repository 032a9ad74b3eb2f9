/*
 * A login screen that scales its widgets against a 643x1136 reference size and prefills the
 * account and password from DBConfiguration. A login starts from the commit button, from a
 * registration callback, or automatically once per process when a previous login set the PRELOGIN
 * preference. It checks the input and shows a cancellable progress dialog, then waits for
 * DBConfiguration to deliver the push client id before posting the phone number and MD5 password.
 * The fields currentState, loginRequest and hasGetPushClientID are shared by the dialog's cancel
 * listener and the two callbacks to decide what a cancel undoes. The host activity must be both a
 * RegistrationOrLoginWindow and a UnifiedStyleActivity, because both casts are made.
 */
package com.weldeRo.startup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.weldeRo.DAL.ContactDBHelper;
import com.weldeRo.Libtoolbox.DeviceUtils;
import com.weldeRo.Libtoolbox.MD5;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.application.InitFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.home.HomePageWindow;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对应登入的界面，也有跟自动登录相关代码。
 *
 */
public class LoginFragment extends Fragment implements InitFragment  {
    public static final String TAG = "LoginFragment";

    //自动登录标记，如果自动登录过一次，就不再自动登录。
    public static boolean isAutoLogin = true;

    //私有常量，用来标记当前到达的状态(流程)。
    private static final int STATE_GET_PUSHID = 0;
    /**
     * Set by the client-id callback when the login request is sent; the cancel listener reads it
     * to choose between dropping the pending client-id callback and cancelling the request, and it
     * resets it to STATE_GET_PUSHID.
     */
    private static final int STATE_EXE_LOGIN = 1;

    //保存上下anctivity的句柄
    private Activity mAttachActivity;

    /**
     * These widget fields are bound in onCreateView and read by layoutWidget, onResume and
     * autoLogin, so the view must exist before any of those run.
     */
    private Button resgistrationBtn;
    private EditText mAccountEt;
    private EditText mPwdEt;
    private Button mCommitBtn;
    private Button retrievePwdBtn;

    //当前到达的步骤。
    private int currentState = STATE_GET_PUSHID;

    //保存这次请求的request，为了取消接口的请求使用的。
    private Request<?> loginRequest = null;

    //标记是否获取到了PushClientID
    private boolean hasGetPushClientID = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAttachActivity = activity;
        mAttachActivity.getActionBar().hide();
        Log.v("onAttach", "height = " + mAttachActivity.getWindowManager().getDefaultDisplay().getHeight() + "  width = "
                + mAttachActivity.getWindowManager().getDefaultDisplay().getWidth());
        // The 643F and 1136F divisors force float division, giving a ratio of the device to the
        // reference size; e.g. a display 1080 pixels wide gives 1080 / 643F ≈ 1.68, and
        // layoutWidget reads the ratio from BaseApplication.
        BaseApplication.widthRate = mAttachActivity.getWindowManager().getDefaultDisplay().getWidth() / 643F;
        BaseApplication.heightRate = mAttachActivity.getWindowManager().getDefaultDisplay().getHeight() / 1136F;
    }

    /**
     * Multiplies design values by the ratios from onAttach and truncates them to int pixels, so
     * onAttach and the field binding must come first; e.g. with heightRate 1920/1136 ≈ 1.69, the
     * 108 field height becomes 182 px.
     */
    private void layoutWidget(View root){

        UUID uuid = DeviceUtils.getDeviceUUID(mAttachActivity);
        String s = uuid.toString();


        ImageView headPortraitIv = (ImageView) root.findViewById(R.id.login_headPortrait_iv);
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) headPortraitIv.getLayoutParams();
        lp1.setMargins(0, (int)(170F*BaseApplication.heightRate), 0, (int)(84F*BaseApplication.heightRate));
        headPortraitIv.setLayoutParams(lp1);

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mAccountEt.getLayoutParams();
        lp2.height = (int)(108F*BaseApplication.heightRate);
        // Only the left and right margins are scaled; the top and bottom margins keep their values
        // from the layout XML.
        lp2.setMargins((int)(96F*BaseApplication.widthRate), lp2.topMargin, (int)(96F*BaseApplication.widthRate), lp2.bottomMargin);
        mAccountEt.setLayoutParams(lp2);

        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) mPwdEt.getLayoutParams();
        lp3.height = (int)(108F*BaseApplication.heightRate);
        lp3.setMargins((int)(96F*BaseApplication.widthRate), lp3.topMargin, (int)(96F*BaseApplication.widthRate), lp3.bottomMargin);
        mPwdEt.setLayoutParams(lp3);

        View view1 = root.findViewById(R.id.accountB_view);
        RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) view1.getLayoutParams();
        lp4.setMargins((int)(96F*BaseApplication.widthRate), lp4.topMargin, (int)(96F*BaseApplication.widthRate), lp4.bottomMargin);
        view1.setLayoutParams(lp4);

        View view2 = root.findViewById(R.id.pwdB_view);
        RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams) view2.getLayoutParams();
        lp5.setMargins((int)(96F*BaseApplication.widthRate), lp5.topMargin, (int)(96F*BaseApplication.widthRate), lp5.bottomMargin);
        view2.setLayoutParams(lp5);

        RelativeLayout.LayoutParams lp6 = (RelativeLayout.LayoutParams) mCommitBtn.getLayoutParams();
        lp6.setMargins((int)(108F* BaseApplication.widthRate), (int)(44F* BaseApplication.heightRate), (int)(108F* BaseApplication.widthRate), lp6.bottomMargin);
        mCommitBtn.setLayoutParams(lp6);

        // These two buttons sit in a LinearLayout, so their params are cast to
        // LinearLayout.LayoutParams; the other widgets use RelativeLayout.LayoutParams, and a
        // different parent in the XML would fail the cast.
        LinearLayout.LayoutParams lp7 = (LinearLayout.LayoutParams) retrievePwdBtn.getLayoutParams();
        lp7.height = (int)(88F* BaseApplication.heightRate);
        retrievePwdBtn.setLayoutParams(lp7);

        LinearLayout.LayoutParams lp8 = (LinearLayout.LayoutParams) resgistrationBtn.getLayoutParams();
        lp8.height = (int)(88F* BaseApplication.heightRate);
        resgistrationBtn.setLayoutParams(lp8);



    }



    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's XML layout params are not applied; the
        // SuppressLint above covers this.
        View root = inflater.inflate(R.layout.fragment_login_layout, null);

        resgistrationBtn = (Button) root.findViewById(R.id.login_newUser_btn);
        mAccountEt = (EditText) root.findViewById(R.id.login_accountPut_et);
        mPwdEt = (EditText) root.findViewById(R.id.login_pwdPut_et);
        mCommitBtn = (Button) root.findViewById(R.id.login_btn);
        retrievePwdBtn = (Button) root.findViewById(R.id.login_retrievePwd_btn);
        // The button is enabled again each time the view is created, because autoLogin disables it
        // until a response or a cancel arrives.
        mCommitBtn.setEnabled(true);
        layoutWidget(root);
        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A manual press takes the same path as automatic login and reads whatever the
                // fields hold at that moment.
                autoLogin();
            }
        });
        // The host handles fragment switches by index: 1 for registration here, 2 for password
        // retrieval below.
        resgistrationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RegistrationOrLoginWindow) mAttachActivity).switchFragment(1);
            }
        });
        retrievePwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RegistrationOrLoginWindow) mAttachActivity).switchFragment(2);
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refilled on every resume, so text typed before leaving the screen is replaced by the
        // values stored in DBConfiguration.
        mAccountEt.setText(DBConfiguration.getInstance(mAttachActivity).account);
        mPwdEt.setText(DBConfiguration.getInstance(mAttachActivity).password);

        // The flag is static, so it outlives this fragment instance. It is cleared only after an
        // automatic login has started, so a false PRELOGIN leaves it set for later resumes.
        if (isAutoLogin) {
            //如果之前登录成功过，顺便做自动登录
            Boolean isPreSuccess = PreferenceManager.getDefaultSharedPreferences(mAttachActivity).getBoolean("PRELOGIN",
                    false);
            if (isPreSuccess) {
                // PRELOGIN is written as true only in the success branch of the login callback.
                autoLogin();
                isAutoLogin = false;
            }
        }
    }

    @Override
    public void init() {

    }

    //注册成功回调
    public void onRegisterSucess(){
        // After a registration the fields are refreshed from DBConfiguration and a login starts
        // without a button press.
        mAccountEt.setText(DBConfiguration.getInstance(mAttachActivity).account);
        mPwdEt.setText(DBConfiguration.getInstance(mAttachActivity).password);
        autoLogin();
    }

    // 登录的入口函数
    private void autoLogin() {
        // The text is captured into final locals, so later edits to the fields do not change the
        // request that is sent.
        final String account = mAccountEt.getEditableText().toString();
        final String pwd = mPwdEt.getEditableText().toString();

        //保存 账号密码到 preference
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mAttachActivity);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ACCOUNT", account);
        editor.putString("PASSWORD", pwd);
        editor.commit();

        if (TextUtils.isEmpty(account)) {
            Toast.makeText(mAttachActivity, "请填写手机号码", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(mAttachActivity, "请填写密码", Toast.LENGTH_SHORT).show();
        } else {
            //禁用登录按钮
            mCommitBtn.setEnabled(false);

            //启动等待动画
            ((UnifiedStyleActivity) mAttachActivity).startProGressDialog("正在登录...",
                    new DialogInterface.OnCancelListener() {
                // Runs when the user dismisses the progress dialog, and always re-enables the
                // button so another attempt can be made.
                @Override
                public void onCancel(DialogInterface dialog) {

                    //恢复登录按钮
                    mCommitBtn.setEnabled(true);

                    //判断cancel时当前状态，获取ClientId状态直接取消回调接口，登录状态则取消登录请求.
                    if(currentState == STATE_GET_PUSHID) {
                        // While still waiting for the client id, clearing the callback on
                        // DBConfiguration stops the login request from being sent later.
                        Log.v(TAG,"获取clientId的时候取消任务");
                        DBConfiguration.setClientIdCallback(null);
                        hasGetPushClientID = false;
                    }else if(currentState == STATE_EXE_LOGIN) {
                        Log.v(TAG,"执行登录的时候取消任务");
                        // The state goes back to the client-id step, so a retry registers a new
                        // callback and sends a new request.
                        currentState = STATE_GET_PUSHID;
                        if(loginRequest != null) {
                            hasGetPushClientID = false;
                            loginRequest.cancel();
                        }
                    }

                }
            });

            // The request body carries the MD5 hash of the password rather than its plain text,
            // and it is built once before the callback captures it.
            final Map<String, String> map = new HashMap<>();
            map.put("phoneNo", account);
            map.put("password", MD5.GetMD5Code(pwd));

            // The login is sent only when DBConfiguration calls this callback; its arguments are
            // ignored.
            DBConfiguration.setClientIdCallback(new WebInteractionController.Function() {
                @Override
                public void callback(Object... objects) {
                    Log.v(TAG,"获取到clientId,开始执行登录任务");
                    hasGetPushClientID = true;
                    currentState = STATE_EXE_LOGIN;

                    // The returned request is kept so that the cancel listener can cancel it while
                    // it is in flight.
                    loginRequest = WebInteractionController.getInstance().executePostWebTask("v1.0/user/login", map,
                            new WebInteractionController.Function() {
                                @Override
                                public void callback(Object... objects) {

                                    // As read here, objects[0] is an Integer error code: 0 means
                                    // objects[1] is the response String, and any other code means
                                    // objects[1] is a VolleyError.
                                    Log.v(TAG,"登录返回");

                                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mAttachActivity);
                                    SharedPreferences.Editor editor = preferences.edit();

                                    ((UnifiedStyleActivity) mAttachActivity).stopProgressDialog();
                                    int errCode = (Integer) objects[0];
                                    if (errCode == 0) {
                                        String jstr = ((String) objects[1]);
                                        try {
                                            JSONObject result = new JSONObject(jstr);
                                            // Only the string "0" counts as success; any other
                                            // resultCode is passed to the host's dealResultCode.
                                            if ("0".equals(result.get("resultCode"))) {

                                                JSONObject token = result.getJSONObject("resultBody");


                                                //如果登录成功，保存token到App单例中
                                                BaseApplication.getInstance().userToken = token.getString("userToken");
                                                HomePageWindow.getSelfInfo(null);

                                                String loginFlag = token.getString("loginFlag");

                                                //程序如果到这一步，标记预登录成功
                                                editor.putBoolean("PRELOGIN", true);
                                                // commit writes the flag synchronously, so the next
                                                // fresh resume with isAutoLogin still true can log
                                                // in automatically.
                                                editor.commit();

                                                // A loginFlag other than "0", "1" or "2" starts no
                                                // activity and does not finish the host, though the
                                                // token and PRELOGIN are already saved.
                                                DBConfiguration.loginFlag = loginFlag;

                                                //登入成功跳转页面 loginFlag(0)--用户信息(1)--水平分级(2)--主页

                                                if ("0".equals(loginFlag)) {

                                                    Map<String, Object> params = new HashMap<String, Object>();
                                                    params.put("default_contact",account);


                                                    ((RegistrationOrLoginWindow) mAttachActivity).switchActivity(UserInfoWindow.class, params);
                                                    mAttachActivity.finish();

                                                } else if ("1".equals(loginFlag)) {

                                                    ((RegistrationOrLoginWindow) mAttachActivity).switchActivity(PersonalLevelWindow.class, null);
                                                    mAttachActivity.finish();

                                                } else if ("2".equals(loginFlag)) {

                                                    ((RegistrationOrLoginWindow) mAttachActivity).switchActivity(HomePageWindow.class, null);
                                                    mAttachActivity.finish();

                                                }
                                                // The contact database helper is created for this
                                                // account. The early return skips the re-enabling
                                                // below, leaving the button disabled while the host
                                                // finishes.
                                                new ContactDBHelper(mAttachActivity, account, DBConfiguration.DB_VERSION);
                                                return;
                                            } else {
                                                ((UnifiedStyleActivity) mAttachActivity).dealResultCode((String) result.get("resultCode"));
                                            }
                                        } catch (JSONException e) {
                                            // A body that cannot be parsed is reported through the
                                            // same handInternalError path as a network error,
                                            // using an empty VolleyError.
                                            VolleyError error = new VolleyError();
                                            ((UnifiedStyleActivity) mAttachActivity).handInternalError(error);
                                            e.printStackTrace();
                                        }
                                    } else {
                                        VolleyError error = (VolleyError) objects[1];
                                        ((UnifiedStyleActivity) mAttachActivity).handInternalError(error);
                                    }

                                    // Reached after a network error, a JSON error or a non-zero
                                    // resultCode: re-enabling the button lets the user retry,
                                    // while currentState stays STATE_EXE_LOGIN.
                                    mCommitBtn.setEnabled(true);
                                    hasGetPushClientID = false;
                                }
                            });

                    }
            });


        }
    }


}
