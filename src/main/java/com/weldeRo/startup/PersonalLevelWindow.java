/*
 * Lets the user pick a level from a wheel popup and submits it before moving on to the home page.
 * Tapping the level row opens a PersonalLevelSelectPopupwindow over a translucent full-screen
 * backdrop. Wheel callbacks update the shown level and the pending submit value. A commit or
 * cancel callback then either keeps the choice as the new fallback or rolls back to that fallback.
 * The commit button posts the pending level, and on success it clears the USERLEVEL preference,
 * opens HomePageWindow and finishes. The back key asks for confirmation and then ends the whole
 * process.
 */
package com.weldeRo.startup;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.weldeRo.Libtoolbox.MenuDialog;
import com.weldeRo.Libtoolbox.WheelView;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.home.HomePageWindow;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人实力
 */
public class PersonalLevelWindow extends UnifiedStyleActivity {

    private TextView mCurrentLevelNickTv;   //水平显示名字
    private TextView mCurrentLevelTv;   //显示水平
    private Button mCommitBtn;    //提交按钮
    /**
     * Together with mOriginSelIndex this is the last confirmed choice, used to roll back when a
     * selection is cancelled. The defaults "三" and index 2 match the initial level of 3.
     */
    private String mOriginLevel = "三";  //默认原始的水平
    private int mOriginSelIndex = 2;
    /**
     * Wheel index i maps to LEVEL_NAME[i] and GRADE_NAME[i]. Only indices 0 to 5 are accepted as a
     * level, so the last three entries are shown on the wheel but never stored.
     */
    private static String[] LEVEL_NAME = {"一", "二", "三", "四", "五", "六", "七", "八", "九"};  //级别选择器名字
    private static String[] GRADE_NAME = {"轻·羽","飞·羽","扬·羽","火·羽","云·羽","烈·羽","风·羽","雷·羽","暴·羽 "};  //级别昵称名字
    private PersonalLevelSelectPopupwindow mLevelSelectPopupwindow;     //级别选择窗口
    private RelativeLayout mCurrentLevelRlayout;  //显示当前级别布局
    /**
     * Value sent as gradeId, always wheel index plus one, so index 2 gives level 3.
     */
    private int level = 3;      //选择器获取的level
    /**
     * Tracks the wheel even for indices 6 to 8, unlike level and levelTem, so the confirm callback
     * can tell that an unaccepted entry was chosen.
     */
    private int currentSelectIndex = 2;  //当前位置选择器位置
    /**
     * Name of the last accepted wheel entry; it stays null until the wheel reports an index below
     * 6.
     */
    private String levelTem;
    /**
     * Recreated on every popup show and dismissed from the popup's dismiss listener, so it must be
     * assigned before the popup can be dismissed.
     */
    PopupWindow translucentWindow;  //进入选择位置半透明界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personalLevel_paper));
        setContentView(R.layout.activity_personallevel_layout);
        showBackIcon(false);

        mCurrentLevelRlayout = (RelativeLayout) findViewById(R.id.personalLevel_rlayout);
        LinearLayout.LayoutParams leveLayoutParams = (LinearLayout.LayoutParams) mCurrentLevelRlayout.getLayoutParams();
        // Row height is 96 units scaled by the app-wide height ratio; a ratio of 1.5 gives 144
        // pixels.
        leveLayoutParams.height = (int) (96 * BaseApplication.heightRate);
        mCurrentLevelRlayout.setLayoutParams(leveLayoutParams);

        mCurrentLevelNickTv = (TextView) findViewById(R.id.personalLevelNick_tv);
        mCurrentLevelTv = (TextView) findViewById(R.id.personalLevel_tv);

        mCommitBtn = (Button) findViewById(R.id.personalLevel_commit_btn);
        // Submits whatever level currently holds, which may be a wheel value that was never
        // confirmed if the popup is still open.
        mCommitBtn.setOnClickListener(new View.OnClickListener() {   //设置提交按钮监听事件
            @Override
            public void onClick(View view) {
                Map<String, String> postParams = new HashMap<String, String>();
                postParams.put("gradeId", String.valueOf(level));      //等级Id
                // The cancel listener reads mCurrentRequest only when the dialog is cancelled, so
                // it is fine that the field is assigned just after this call.
                startProGressDialog("正在设置等级", new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (mCurrentRequest != null) {
                            mCurrentRequest.cancel();
                        }
                    }
                });
                // The callback gets an error code in objects[0]. When that code is 0, objects[1]
                // is the raw response JSON string; otherwise it is a VolleyError.
                mCurrentRequest = WebInteractionController.getInstance().executePostWebTask("v1.0/user/grade", postParams, new WebInteractionController.Function() {
                    @Override
                    public void callback(Object... objects) {
                        // The dialog is stopped before the result is examined, so it closes on
                        // success, server error and network error alike.
                        stopProgressDialog();
                        int errCode = (int) objects[0];
                        if (errCode == 0) {
                            String jsonStr = (String) objects[1];
                            try {
                                JSONObject obj = new JSONObject(jsonStr);
                                String resultCode = obj.getString("resultCode");
                                // A resultCode of "0" means the level was stored. Any other code
                                // goes to the shared result-code handler inherited from
                                // UnifiedStyleActivity.
                                if ("0".equals(resultCode)) {   //设置成功
                                     SharedPreferences settingPreferences = PreferenceManager.getDefaultSharedPreferences(PersonalLevelWindow.this);
                                     SharedPreferences.Editor editor = settingPreferences.edit();
                                     // Marks in default preferences that the level step no longer
                                     // needs to be shown.
                                     editor.putBoolean("USERLEVEL", false);  //设置没有设置等级
                                     editor.commit();

                                    // 跳转到主页界面   结束该界面
                                    switchActivity(HomePageWindow.class, null);
                                    // Finishing after the switch removes this screen from the back
                                    // stack, so back from the home page does not return here.
                                    finish();
                                } else {
                                    dealResultCode(resultCode);
                                }
                            } catch (JSONException e) {
                                // A response that is not JSON or has no resultCode is reported
                                // through the handler as code 2 with the exception text.
                                dealResultCode(2,e.toString());
                                e.printStackTrace();
                            }
                        } else {
                            // Non-zero codes carry the Volley failure, which the base activity
                            // turns into user feedback.
                            VolleyError error = (VolleyError) objects[1];
                            handInternalError(error);
                        }
                    }
                });
            }
        });
        // Tapping the current-level row is the only way to open the selector.
        mCurrentLevelRlayout.setOnClickListener(new View.OnClickListener() { //设置显示当前等级布局监听事件:显示级别选择Popupwindow
            @Override
            public void onClick(View view) {
                showSelectLevelPopupwindow();
            }
        });
        layoutWidget();
    }

    private void layoutWidget() {
        //样式提交按钮
        LinearLayout.LayoutParams mCommitBtnParam = (LinearLayout.LayoutParams) mCommitBtn.getLayoutParams();
        // Left and right margins are 108 units scaled by width, and the top is 81 units scaled by
        // height. The existing bottom margin is kept.
        mCommitBtnParam.setMargins((int) (108 * BaseApplication.widthRate), (int) (81 * BaseApplication.heightRate), (int) (108 * BaseApplication.widthRate), mCommitBtnParam.bottomMargin);
        mCommitBtn.setLayoutParams(mCommitBtnParam);
    }

    @SuppressLint("InflateParams")
    private void showTranslucentBg() {  //显示半透明背景
        // The backdrop layout is inflated without a parent and sized to the full display width and
        // height.
        View popupWindow = LayoutInflater.from(this).inflate(R.layout.window_translucent_layout, null);
        translucentWindow = new PopupWindow(popupWindow, getWindowManager().getDefaultDisplay().getWidth(),
                getWindowManager().getDefaultDisplay().getHeight());
        AlphaAnimation aa = new AlphaAnimation(0f, 1.0f);
        // The backdrop fades in from fully transparent over 1.3 seconds.
        aa.setDuration(1300);
        popupWindow.startAnimation(aa);
        // Anchored at the top of the window, so it lies under the selector popup that is shown
        // afterwards at the bottom.
        translucentWindow.showAtLocation(mCurrentLevelRlayout, Gravity.TOP, 0, 0);
    }

    /**
     * Builds the popup and its three listeners once, on the first tap, then reuses them on every
     * later tap.
     */
    private void showSelectLevelPopupwindow() {   //显示级别选择Popupwindow
        if (mLevelSelectPopupwindow == null) {
            mLevelSelectPopupwindow = new PersonalLevelSelectPopupwindow(PersonalLevelWindow.this, mCurrentLevelRlayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mLevelSelectPopupwindow.setOnWheelViewChangeListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(int selectedIndex, String item) {  //设置滑轮光景显示监听
                    // Called as the wheel settles on an entry, before the user confirms.
                    super.onSelected(selectedIndex, item);
                    currentSelectIndex = selectedIndex;
                    // Indices 6 to 8 leave level, levelTem and both labels unchanged. For example,
                    // scrolling from index 3 to index 7 keeps showing "四" and submitting 4.
                    if(selectedIndex<6){
                        level = selectedIndex + 1;
                        levelTem = LEVEL_NAME[selectedIndex];
                        mCurrentLevelTv.setText(levelTem); //切换滑轮显示的Level
                        mCurrentLevelNickTv.setText(GRADE_NAME[selectedIndex]);
                    }
                }
            });
            //设置级别选择的监听
            mLevelSelectPopupwindow.setOnChangeListener(new PersonalLevelSelectPopupwindow.OnResultOfChoose() {
                @Override
                public void onChange(boolean change) {
                    // A value of true means the user confirmed the wheel choice; false means the
                    // choice was dropped.
                    if (change) {
                        // Confirming an unaccepted entry only warns and keeps the previous
                        // fallback, while the displayed level stays at the last entry below 6.
                        if(currentSelectIndex>=6){
                            Toast.makeText(PersonalLevelWindow.this,getString(R.string.chooseLevel_warning),Toast.LENGTH_SHORT).show();
                        }else{
                            // Stores the confirmed choice as the new rollback point.
                            mOriginLevel = levelTem;  //备份选择的等级
                            mOriginSelIndex = currentSelectIndex;
                        }
                    } else {
                        // Restores labels, submit value and wheel index from the rollback point.
                        // For example, with index 2 as the fallback, the screen shows "三" and
                        // "扬·羽", and level becomes 3.
                        mCurrentLevelTv.setText(mOriginLevel);  //将值赋值为原始值
                        mCurrentLevelNickTv.setText(GRADE_NAME[mOriginSelIndex]);
                        level = mOriginSelIndex + 1;  //提交的等级也恢复为原始值
                        currentSelectIndex = mOriginSelIndex;
                        levelTem = mOriginLevel;
                    }
                }
            });
            mLevelSelectPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {  //Popupwindow 的dismiss 回调函数
                @Override
                public void onDismiss() {
                    // Closes the backdrop created by showTranslucentBg whenever the selector
                    // closes, however it was closed.
                    translucentWindow.dismiss();//关闭半透明界面
                }
            });
        }
        // Repeated taps while the selector is open do nothing, so a second backdrop is never
        // stacked.
        if (!mLevelSelectPopupwindow.isShowing()) {
            // The backdrop is shown first so translucentWindow is set before the selector can fire
            // its dismiss listener.
            showTranslucentBg();
            mLevelSelectPopupwindow.setAnimationStyle(R.style.AnimationPopupStyle);
            mLevelSelectPopupwindow.showAtLocation(mCurrentLevelRlayout, Gravity.BOTTOM, 0, 0);
        }
    }
    /**
     * this part is to rewrite method onkeydown to catch event of key back
     * and to ask whether to close the application.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key opens the exit dialog; every key, back included, returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final MenuDialog dialog = new MenuDialog(this);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.button2) {
                 /* close the application */
                        try {
                            // Stops the push service before exiting. Any exception it throws is
                            // ignored so that the exit still happens.
                            PushManager.getInstance().stopService(getApplicationContext());
                        } catch (Exception ex) {
                        }
                        finish();
                        // Finishes this activity and then terminates the process, so no other
                        // activity of the app survives.
                        System.exit(0);
                    } else if (v.getId() == R.id.button1) {
                        // Any other button in the dialog only closes it and stays on this screen.
                        dialog.dismiss();
                    }
                }
            };
            dialog.setOnClickListener(listener);
            dialog.initUI("警告", "确定退出暴羽？", "确定", "取消");
            dialog.showDialog(true);
        }
        return false;
    }
}
