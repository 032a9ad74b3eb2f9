/*
 * Lets a user reset a password with a phone number, a verification code requested for that number
 * and a new password typed twice. The countdown button validates the number and requests a code.
 * The submit button validates every field and sends the MD5 hash of the new password along with
 * the number and code. When the server answers with resultCode "0", it asks the host to show the
 * login fragment one second later. The host must be a RegistrationOrLoginWindow, which as a
 * UnifiedStyleActivity also provides progress dialogs and result-code handling. The host calls
 * init to clear the inputs before showing this fragment.
 */
package com.weldeRo.startup;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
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
 * 找回密码
 *
 */
public class RetrievePwdFragment extends Fragment implements InitFragment{
    /**
     * Set in onAttach and cast in several places to RegistrationOrLoginWindow and to
     * UnifiedStyleActivity, so a host of any other type causes a ClassCastException.
     */
    private Activity mAttachActivity;
    private RelativeLayout customActionbarLayout;
    private EditText mPhoneNumInput;
    private TimeButton mTimeButton;
    private EditText mVerCodeInput;
    private EditText mPwdInput;
    private Button mTetrieveBtn;
    private EditText mSurePwdInput;
    /**
     * Built with the looper of the thread that constructs the fragment. It is used only to delay
     * the return to the login screen.
     */
    private Handler handler = new Handler();
    /**
     * Holds the latest reset request so that cancelling the progress dialog can cancel it. It is
     * null until the first submit.
     */
    private Request<?> currentRequest = null;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mAttachActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View face = inflater.inflate(R.layout.fragment_retrievepwd_layout,container);
        // 自定义actionbar
        customActionbarLayout = (RelativeLayout) face.findViewById(R.id.retrievePwdActionbarLayout);
        ImageView backIv = (ImageView) customActionbarLayout.findViewById(R.id.leftIconIv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RegistrationOrLoginWindow)mAttachActivity).iconClickEvent();
            }
        });
        // The height falls back to 50 pixels when the theme does not resolve actionBarSize.
        // Otherwise the attribute's dimension is converted to pixels for this display.
        TypedValue tv = new TypedValue();
        int actionBarHeight = 50;
        if (mAttachActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        LinearLayout.LayoutParams actionParams = (LinearLayout.LayoutParams) customActionbarLayout.getLayoutParams();
        actionParams.height=actionBarHeight;
        customActionbarLayout.setLayoutParams(actionParams);

        mPhoneNumInput = (EditText) face.findViewById(R.id.registration_accountPut_et);
        mVerCodeInput = (EditText) face.findViewById(R.id.registration_verifivationCodeInput_et);
        mPwdInput = (EditText) face.findViewById(R.id.registration_pwdInput_et);
        mSurePwdInput = (EditText) face.findViewById(R.id.registration_pwdRepeat_et);
        mTetrieveBtn= (Button) face.findViewById(R.id.retrieveBtn);
        LinearLayout.LayoutParams commitParams = (LinearLayout.LayoutParams) mTetrieveBtn.getLayoutParams();
        // The margins are scaled by the screen ratios in BaseApplication. For example, with a
        // widthRate of 2.0 each side margin is 204 px, and with a heightRate of 1.5 the top margin
        // is 294 px.
        commitParams.setMargins((int)(102* BaseApplication.widthRate),(int)(196*BaseApplication.heightRate),(int)(102*BaseApplication.widthRate),0);
        mTetrieveBtn.setLayoutParams(commitParams);
        mTimeButton = (TimeButton) face.findViewById(R.id.registeration_timeBtn);
        LinearLayout.LayoutParams tiParams= (LinearLayout.LayoutParams) mTimeButton.getLayoutParams();
        // Same scaling: a widthRate of 2.0 gives a width of 324 px.
        tiParams.width= (int) (162* BaseApplication.widthRate);
        mTimeButton.setLayoutParams(tiParams);
        mTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // allow is set to false when the number is empty or fails PhoneNumUtil.isMobileNO,
                // and to true just before the code request is sent.
                if(TextUtils.isEmpty(mPhoneNumInput.getEditableText().toString())) {
                    mTimeButton.allow=false;
                    Toast.makeText(mAttachActivity, getString(R.string.valificationCode_noPhoneWarning), Toast.LENGTH_SHORT).show();
                }else if(!PhoneNumUtil.isMobileNO(mPhoneNumInput.getEditableText().toString())){
                    ToastMsg(getString(R.string.invalidTelNum));
                    mTimeButton.allow=false;
                }else{
                    mTimeButton.allow=true;
                    Map<String,String> getParams = new HashMap<String, String>();
                    getParams.put("phoneNo",mPhoneNumInput.getEditableText().toString());
                    getParams.put("type","user/reset");
                    // Sends phoneNo and type "user/reset". In the callback, result[0] is an error
                    // code. When it is 0, result[1] is a WebInteractionResult; otherwise result[1]
                    // is a VolleyError and only a network toast is shown. A resultCode of "0"
                    // means success, and any other code goes to the host's dealResultCode.
                    WebInteractionController.getInstance().executeWebTask("v1.0/phone/valificationCode", getParams, null, "jsonobject_t", new WebInteractionController.Function() {
                        @Override
                        public void callback(Object... result) {
                            int errCode = (Integer) result[0];
                            if(errCode==0) {
                                WebInteractionController.WebInteractionResult webInteractionResult= (WebInteractionController.WebInteractionResult) result[1];
                                String resultCode=webInteractionResult.getResultCode();
                                if("0".equals(resultCode)){
                                    Toast.makeText(mAttachActivity,  "验证码获取成功",Toast.LENGTH_SHORT).show();
                                }else{
                                    ((UnifiedStyleActivity)mAttachActivity).dealResultCode(resultCode);
                                }
                            }else{
                                VolleyError volleyError = (VolleyError) result[1];
                                ToastMsg("获取验证码失败,请检查网络");

                            }
                        }
                    });
                }
            }
        });

        mTetrieveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, and the first one that fails shows its toast and stops.
                // The phone number is only checked for emptiness here, not format. For example,
                // "abc12" typed in both password fields passes the match check but fails the
                // length check, because 5 < 6.
                if(TextUtils.isEmpty(mPhoneNumInput.getText().toString())){
                    ToastMsg(getString(R.string.valificationCode_noPhoneWarning));
                    return;
                }//检查电话是否为空
                if(TextUtils.isEmpty(mVerCodeInput.getText().toString())){
                    ToastMsg(getString(R.string.loginWarning_valiCodenull));
                    return;
                }//检查验证码是否为空
                if(TextUtils.isEmpty(mPwdInput.getText().toString())||TextUtils.isEmpty(mSurePwdInput.getText().toString())||!mPwdInput.getText().toString().equals(mSurePwdInput.getText().toString())){
                    ToastMsg(getString(R.string.loginWarning_pwderror));
                    return;
                }//检查密码是否为空，是否一致
                if(mPwdInput.getText().toString().length()<6){
                    ToastMsg(getString(R.string.warning_sizeTooShort));
                }else{
                   // Disabled until the dialog is cancelled or the callback runs, which blocks
                   // repeated submits of the same reset.
                   mTetrieveBtn.setEnabled(false);
                    Map<String,String> postParams = new HashMap<String, String>();
                    postParams.put("phoneNo",mPhoneNumInput.getEditableText().toString());
                    // Only the MD5 hash of the new password is sent, never the typed text.
                    postParams.put("password",MD5.GetMD5Code(mPwdInput.getEditableText().toString()));
                    postParams.put("verificationCode",mVerCodeInput.getText().toString());
                    ((UnifiedStyleActivity)mAttachActivity).startProGressDialog(getString(R.string.loading_reset), new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                           mTetrieveBtn.setEnabled(true);
                            if(currentRequest!=null){
                               currentRequest.cancel();
                            }
                        }
                    });
                   currentRequest=  WebInteractionController.getInstance().executePostWebTask("v1.0/user/reset", postParams, new WebInteractionController.Function() {
                       @Override
                       public void callback(Object... result) {
                           // The button is re-enabled and the dialog closed for every outcome. A
                           // non-zero errCode does nothing more than this.
                           mTetrieveBtn.setEnabled(true);
                           ((UnifiedStyleActivity)mAttachActivity).stopProgressDialog();
                           int errCode = (Integer) result[0];
                           if(errCode==0){
                               // When errCode is 0, result[1] is the raw response text, parsed
                               // here for its resultCode.
                               String jstr= (String) result[1];

                               try {
                                   JSONObject jsonObject = new JSONObject(jstr);
                                   String resultCode = jsonObject.getString("resultCode");
                                   if("0".equals(resultCode)){
                                       ToastMsg("重置成功");
                                       // Waits 1000 ms after the success toast before asking the
                                       // host to show fragment 0, the login screen.
                                       handler.postDelayed(new Runnable() {
                                           @Override
                                           public void run() {
                                               ((RegistrationOrLoginWindow)mAttachActivity).switchFragment(0);
                                           }
                                       },1000);
                                   }else{
                                       ((UnifiedStyleActivity)mAttachActivity).dealResultCode(resultCode);
                                   }
                               } catch (JSONException e) {
                                   // A malformed response is only printed, with no message to the
                                   // user.
                                   e.printStackTrace();
                               }
                           }
                       }
                   });
                }
            }
        });
        return face;
    }
    /**
     * Shows a short toast on the host activity.
     */
    private  void ToastMsg(String msg){
        Toast.makeText(mAttachActivity,msg,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void init() {
        try {
            mPhoneNumInput.setText("");
            mVerCodeInput.setText("");
            mPwdInput.setText("");
            mSurePwdInput.setText("");
        }catch (Exception e){}

    }
}
