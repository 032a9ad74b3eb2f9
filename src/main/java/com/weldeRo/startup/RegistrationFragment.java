/*
 * Hosts the phone-number sign-up form inside RegistrationOrLoginWindow. It sizes its own action
 * bar and widgets, requests an SMS verification code, checks the form locally and posts the
 * registration. The activity kept from onAttach is cast to UnifiedStyleActivity for progress
 * dialogs, result-code handling and navigation. It is also cast to RegistrationOrLoginWindow for
 * the back icon and the step after registration. A successful registration saves the account and
 * typed password to default shared preferences, sets LoginFragment.isAutoLogin and, one second
 * later, hands control back to the activity. init clears the form so it can be filled in again.
 */
package com.weldeRo.startup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.weldeRo.Libtoolbox.MD5;
import com.weldeRo.Libtoolbox.PhoneNumUtil;
import com.weldeRo.Libtoolbox.TimeButton;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.InitFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration fragment
 */
public class RegistrationFragment extends Fragment implements InitFragment {

    private RelativeLayout customActionbarLayout;   //actionbar layout

    //输入的电话号码
    private EditText mPhoneNumInput;
    private EditText mVerCodeInput;

    private TimeButton mTimeButton;
    private EditText mPwdInput;
    private EditText mSurePwdInput;
    private Button commitBtn;
    private CheckBox mCheckBox;
    private TextView mLinkTv;

    /**
     * Assigned in onAttach and used for every toast, cast and preference lookup. Callbacks that
     * run before attachment or after detachment would see a stale or null value.
     */
    private Activity mAttachActivity;
    /**
     * Created when the fragment is constructed, so delayed runnables run on that thread's looper.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is later cast to both UnifiedStyleActivity and RegistrationOrLoginWindow, so it
        // must be an instance of both.
        mAttachActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the fragment's root view starts without layout params from
        // any container.
        View root = inflater.inflate(R.layout.fragment_registration_layout, null);
        /** Actionbar layout*/
        customActionbarLayout = (RelativeLayout) root.findViewById(R.id.teamCreateActionbarLayout);
        ImageView backIv = (ImageView) customActionbarLayout.findViewById(R.id.leftIconIv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RegistrationOrLoginWindow) mAttachActivity).iconClickEvent();
            }
        });
        TypedValue tv = new TypedValue();
        // Fallback of 50 pixels, used only when the theme does not define actionBarSize.
        int actionBarHeight = 50;
        if (mAttachActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // Converts the theme's dimension to pixels for the current display, so the custom bar
            // matches the system action bar height.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());//获取Actionbar高度
        }
        LinearLayout.LayoutParams actionParams = (LinearLayout.LayoutParams) customActionbarLayout.getLayoutParams();
        actionParams.height = actionBarHeight;
        customActionbarLayout.setLayoutParams(actionParams);

        /** 初始化电话号码输入框，进入可输入 */
        mPhoneNumInput = (EditText) root.findViewById(R.id.registration_accountPut_et);
        /** 验证码输入框 */
        mVerCodeInput = (EditText) root.findViewById(R.id.registration_verifivationCodeInput_et);

        /** 初始化密码输入和确认密码输入框 */
        mPwdInput = (EditText) root.findViewById(R.id.registration_pwdInput_et);
        mSurePwdInput = (EditText) root.findViewById(R.id.registration_pwdRepeat_et);

        /** 提交按钮 */
        commitBtn = (Button) root.findViewById(R.id.registrationBtn);
        LinearLayout.LayoutParams commitParams = (LinearLayout.LayoutParams) commitBtn.getLayoutParams();
        // Side margins are 102 units scaled by width, and the top margin is 196 units scaled by
        // height.
        commitParams.setMargins((int) (102 * BaseApplication.widthRate), (int) (196 * BaseApplication.heightRate), (int) (102 * BaseApplication.widthRate), 0);
        commitBtn.setLayoutParams(commitParams);

        /** 用户协议布局 */
        LinearLayout agreementLayout = (LinearLayout) root.findViewById(R.id.agreement_layout);
        LinearLayout.LayoutParams agParams = (LinearLayout.LayoutParams) agreementLayout.getLayoutParams();
        // Only the top margin of the agreement row changes, to 38 units scaled by height; the
        // other margins are kept.
        agParams.setMargins(agParams.leftMargin, (int) (38 * BaseApplication.heightRate), agParams.rightMargin, agParams.bottomMargin);

        /** 验证码计时器 */
        mTimeButton = (TimeButton) root.findViewById(R.id.registeration_timeBtn);
        LinearLayout.LayoutParams tiParams = (LinearLayout.LayoutParams) mTimeButton.getLayoutParams();
        // Button width is 162 units scaled by the width ratio.
        tiParams.width = (int) (162 * BaseApplication.widthRate);
        mTimeButton.setLayoutParams(tiParams);

        mTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {   //获取验证码

                //判断手机号是否为空
                if (TextUtils.isEmpty(mPhoneNumInput.getEditableText().toString())) {
                    // allow is set false for an empty number, false for a number PhoneNumUtil
                    // rejects, and true only just before a valid number's request is sent.
                    mTimeButton.allow = false;
                    Toast.makeText(mAttachActivity, getString(R.string.valificationCode_noPhoneWarning), Toast.LENGTH_SHORT).show();
                } else {
                    if (!PhoneNumUtil.isMobileNO(mPhoneNumInput.getEditableText().toString())) {
                        ToastMsg(getString(R.string.invalidTelNum));
                        mTimeButton.allow = false;
                    } else {
                        mTimeButton.allow = true;
                        Map<String, String> getParams = new HashMap<>();
                        getParams.put("phoneNo", mPhoneNumInput.getEditableText().toString());
                        // The type field sends the registration endpoint path, so the server
                        // issues a code for sign-up.
                        getParams.put("type", "user/register");
                        // The "jsonobject_t" mode makes objects[1] a parsed WebInteractionResult
                        // on success instead of the raw string used by the POST calls.
                        WebInteractionController.getInstance().executeWebTask("v1.0/phone/valificationCode", getParams, null, "jsonobject_t", new WebInteractionController.Function() {
                            @Override
                            public void callback(Object... objects) {
                                int errCode = (int) objects[0];
                                if (errCode == 0) {
                                    WebInteractionController.WebInteractionResult response = (WebInteractionController.WebInteractionResult) objects[1];
                                    String resultCode = response.getResultCode();
                                    // Only resultCode "0" counts as sent. Other codes go to the
                                    // host activity's shared handler.
                                    if ("0".equals(resultCode)) {  //发送验证码成功
                                        Toast.makeText(mAttachActivity, "验证码获取成功", Toast.LENGTH_SHORT).show();
                                    } else {
                                        ((UnifiedStyleActivity) mAttachActivity).dealResultCode(resultCode);
                                    }
                                } else {
                                    // Any transport failure gets the same network message; the
                                    // error object's details are not shown.
                                    VolleyError e = (VolleyError) objects[1];
                                    ToastMsg("获取验证码失败,请检查网络");
                                }
                            }
                        });
                    }
                }
            }
        });

        mCheckBox = (CheckBox) root.findViewById(R.id.registration_agreement_cb);
        mLinkTv = (TextView) root.findViewById(R.id.registration_agreenmentLink_tv);

        mLinkTv.setOnClickListener(new View.OnClickListener() {  //点击加粗的地方，跳转用户服务协议
            @Override
            public void onClick(View view) {
                // The agreement screen opens only when the host supports switchActivity, so a
                // different host simply ignores the tap.
                if (mAttachActivity instanceof UnifiedStyleActivity) {
                    ((UnifiedStyleActivity) mAttachActivity).switchActivity(UserAgreementWindow.class, null);
                }
            }
        });

        commitBtn.setOnClickListener(new View.OnClickListener() {  //设置commit button监听器
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order, and only the first failing one is reported: code
                // empty, then password empty or mismatched, then too short, then agreement not
                // ticked.
                if(TextUtils.isEmpty(mVerCodeInput.getText().toString())){  //验证码为空时
                    ToastMsg(getString(R.string.loginWarning_valiCodenull));
                }else if(TextUtils.isEmpty(mPwdInput.getText().toString()) || TextUtils.isEmpty(mSurePwdInput.getText().toString()) ||
                        !(mPwdInput.getText().toString().equals(mSurePwdInput.getText().toString()))){ //判断密码输入
                    ToastMsg(getString(R.string.loginWarning_pwderror));
                }else{
                    // Length is checked only after both entries match. "abc12" is rejected with
                    // five characters, and "abc123" passes.
                    if (mPwdInput.getText().toString().length()<6){
                        ToastMsg(getString(R.string.warning_sizeTooShort));
                    }else {
                        if (mCheckBox.isChecked()) {    //用户同意条款
                            // The button is disabled while the request is in flight to block
                            // duplicate submissions. The callback re-enables it on every outcome.
                            commitBtn.setEnabled(false);
                            Map<String, String> postParams = new HashMap<>();
                            postParams.put("phoneNo", mPhoneNumInput.getEditableText().toString());
                            // The server receives the MD5 hash produced by MD5.GetMD5Code, not the
                            // typed password.
                            postParams.put("password", MD5.GetMD5Code(mPwdInput.getEditableText().toString()));
                            postParams.put("verificationCode", mVerCodeInput.getText().toString());

                            ((UnifiedStyleActivity) mAttachActivity).startProGressDialog(getString(R.string.loading_register), null);
                            WebInteractionController.getInstance().executePostWebTask("v1.0/user/register", postParams, new WebInteractionController.Function() {
                                @Override
                                public void callback(Object... objects) {
                                    // The button and progress dialog are reset before the result
                                    // is examined, so a failed attempt can be retried at once.
                                    commitBtn.setEnabled(true);
                                    ((UnifiedStyleActivity) mAttachActivity).stopProgressDialog();
                                    int errCode = (int) objects[0];
                                    if (errCode == 0) {  //请求成功
                                        String jstr = (String) objects[1];
                                        try {
                                            JSONObject obj = new JSONObject(jstr);
                                            String resultCode = obj.getString("resultCode");
                                            if ("0".equals(resultCode)) {   //注册成功
                                                ToastMsg("注册成功");
                                                // Lets LoginFragment sign in with the saved
                                                // credentials without the user typing them again.
                                                LoginFragment.isAutoLogin = true;
                                                //保存账号密码
                                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAttachActivity);
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putString("ACCOUNT", mPhoneNumInput.getEditableText().toString());
                                                // Stores the typed password as entered, not the hash
                                                // that was sent to the server.
                                                editor.putString("PASSWORD",mPwdInput.getEditableText().toString());
                                                editor.commit();
                                                // Waits one second, long enough for the success
                                                // toast to be seen, before the activity moves on.
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ((RegistrationOrLoginWindow) mAttachActivity).actionOnRegisterSuccess();
                                                    }
                                                }, 1000);
                                            } else {
                                                ((UnifiedStyleActivity) mAttachActivity).dealResultCode(resultCode);
                                            }
                                        } catch (JSONException e) {
                                            // A response that cannot be parsed is only logged; the
                                            // user gets no message. The button is already
                                            // re-enabled, though.
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // Every non-zero error code shows the same network
                                        // message.
                                        ToastMsg("请检查网络");
                                    }
                                }
                            });
                        } else {   //同意协议才能注册
                            ToastMsg(getString(R.string.warning_agreeWith));
                        }
                    }
                }
            }
        });
        return root;
    }

    private void ToastMsg(String msg) {  //显示消息
        // Uses the attached activity as the context, so it depends on mAttachActivity having been
        // set in onAttach.
        Toast.makeText(mAttachActivity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * This is interface InitFragment
     *
     * @see InitFragment
     */
    @Override
    public void init() {  //可以重新注册
        // If init runs before onCreateView has assigned the fields, the resulting
        // NullPointerException is swallowed and the form is left unchanged.
        try{
            mPhoneNumInput.setText("");
            mVerCodeInput.setText("");
            mPwdInput.setText("");
            mSurePwdInput.setText("");
            // The agreement box is ticked again on reset, so a fresh form passes the agreement
            // check unless the user unticks it.
            mCheckBox.setChecked(true);
        }catch (Exception e){
        }
    }
}
