/*
 * Shows the user's grade as a name and a number, lets them pick a new grade on a wheel popup drawn
 * over a translucent full-screen layer, and posts the choice to the server. The wheel listener
 * updates the labels live, and the popup's result listener either keeps the pick or rolls back to
 * mOriginSelIndex. The commit button sends level. The shared DBConfiguration.loginFlag acts as a
 * one-time lock: once it is "2", which is set after a successful post, the row no longer opens the
 * wheel and the commit button only resets the labels. Two further buttons open
 * GradeCertificationOrUpgradeWindow in two modes.
 */
package com.weldeRo.aboutSelf;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldeRo.Libtoolbox.WheelView;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.startup.PersonalLevelSelectPopupwindow;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;

public class SelfLevelFragment extends ModuleFragment implements View.OnClickListener {
    private View mainFace;
    /**
     * Display names for nine grades; a grade number n maps to index n − 1, and only indexes 0 to 5
     * can be picked on the wheel.
     */
    private static String[] GRADE_NAME = new String[]{"轻·羽", "飞·羽", "扬·羽", "火·羽", "云·羽", "烈·羽", "风·羽", "雷·羽", "暴·羽 "};
    private Button mCommitBtn;
    private Button mCertificationBtn;
    private Button mUpgradeBtn;

    private RelativeLayout mCurrentLevelRlayout;
    private TextView mCurrentLevelNickTv;
    private TextView mCurrentLevelNumTv;
    private PersonalLevelSelectPopupwindow mLevelSelectPopupwindow;
    /**
     * Recreated each time the wheel is shown and closed by the wheel's dismiss listener, so the
     * two windows appear and disappear together.
     */
    PopupWindow translucentWindow;

    //实际地级数，据此实例化等级中的数字
    private int level = 3;
    /**
     * Last index reported by the wheel; unlike level it can reach 6 or more, which onChange then
     * refuses.
     */
    private int currentSelectIndex = 2;
    //用于记录进入滚轮的原始位置，以应对可能取消操作的情况
    private int mOriginSelIndex = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set only when the host is a UnifiedStyleActivity.
        if (mAttachActivity instanceof UnifiedStyleActivity) {
            ((UnifiedStyleActivity) mAttachActivity).customTitle(getString(R.string.SelfActionTitleLevel));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public String getTheme() {
        return getString(R.string.SelfActionTitleLevel);
    }

    @Override
    public void onModuleStart() {

    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mainFace = LayoutInflater.from(mAttachActivity).inflate(R.layout.fragment_self_level_layout, null);
        mCurrentLevelRlayout = (RelativeLayout) mainFace.findViewById(R.id.personalLevel_rlayout);
        mCurrentLevelRlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 等级修改过一次后不再允许修改
                if (!"2".equals(DBConfiguration.loginFlag)) {
                    showSelectLevelPopupwindow();
                }
            }
        });

        LinearLayout.LayoutParams leveLayoutParams = (LinearLayout.LayoutParams) mCurrentLevelRlayout.getLayoutParams();
        // Row height scales with the screen; for example, a heightRate of 1.5 gives 144 pixels.
        leveLayoutParams.height = (int) (96 * BaseApplication.heightRate);
        mCurrentLevelRlayout.setLayoutParams(leveLayoutParams);

        mCurrentLevelNickTv = (TextView) mainFace.findViewById(R.id.personalLevelNick_tv);
        mCurrentLevelNumTv = (TextView) mainFace.findViewById(R.id.personalLevelNum_tv);
        // Must run after the two label views are found, since it writes into them.
        fillinSelfLevel();

        mCommitBtn = (Button) mainFace.findViewById(R.id.personalLevel_commit_btn);

        mCommitBtn.setOnClickListener(this);


        mCertificationBtn = (Button) mainFace.findViewById(R.id.selfLevelCertificationBtn);
        mUpgradeBtn = (Button) mainFace.findViewById(R.id.selfLevelUpgradeBtn);

        mCertificationBtn.setOnClickListener(this);
        mUpgradeBtn.setOnClickListener(this);

        // Must run after mCommitBtn is looked up, because it edits that button's layout params.
        layoutWidget();

        return mainFace;
    }

    /**
     * Loads the stored grade into level, both indexes and the labels; when no profile is loaded,
     * the defaults of level 3 at index 2 stay and the labels are left as inflated.
     */
    private void fillinSelfLevel() {
        if (DBConfiguration.selfInfo != null) {
            String grade = DBConfiguration.selfInfo.getGradeId();
            // Falls back to grade 3 when gradeId cannot be parsed, for example when it is null or
            // non-numeric text.
            int iGrade = 3;
            try {
                iGrade = Integer.valueOf(grade);
            } catch (Exception e) {
            }
            // Converts the 1-based grade to an array index: a stored "5" gives index 4, level 5
            // and a number label of "5".
            iGrade = iGrade - 1;
            level = iGrade + 1;
            currentSelectIndex = iGrade;
            mOriginSelIndex = iGrade;
            mCurrentLevelNickTv.setText(GRADE_NAME[iGrade]);
            mCurrentLevelNumTv.setText(String.valueOf(iGrade + 1));
        }
    }

    private void layoutWidget() {
        LinearLayout.LayoutParams commitParams = (LinearLayout.LayoutParams) mCommitBtn.getLayoutParams();
        // The left and right margins of 104 and the top margin of 130 are scaled by widthRate, and
        // the bottom margin is kept as inflated; at a widthRate of 2 these become 208 and 260.
        commitParams.setMargins((int) (104 * BaseApplication.widthRate), (int) (130 * BaseApplication.widthRate),
                (int) (104 * BaseApplication.widthRate), commitParams.bottomMargin);
        mCommitBtn.setLayoutParams(commitParams);
    }

    @Override
    public View getMainFace() {
        return mainFace;
    }

    @Override
    public void onPause() {
        super.onPause();
        ((SelfWindow) mAttachActivity).setMainActionbar();
        // Closing the wheel here also fires its dismiss listener, which removes the translucent
        // layer.
        if (mLevelSelectPopupwindow != null && mLevelSelectPopupwindow.isShowing())
            mLevelSelectPopupwindow.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    //显示透明背景
    @SuppressLint("InflateParams")
    private void showTranslucentBg() {
        // Sized to the full display so the layer covers the whole screen behind the wheel.
        View popupWindow = LayoutInflater.from(mAttachActivity).inflate(R.layout.window_translucent_layout, null);
        translucentWindow = new PopupWindow(popupWindow, mAttachActivity.getWindowManager()
                .getDefaultDisplay().getWidth(), mAttachActivity.getWindowManager()
                .getDefaultDisplay().getHeight());

        //设置动画效果，实现渐变的动画效果
        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
        // Fades the layer in from transparent to opaque over 1.3 seconds.
        aa.setDuration(1300);
        popupWindow.startAnimation(aa);

        //设置弹窗显示的位置：顶部
        translucentWindow.showAtLocation(mCurrentLevelRlayout, Gravity.TOP, 0, 0);

    }

    /**
     * Builds the wheel popup once and reuses it, so the listeners below are registered only on the
     * first call; later calls only show it again when it is not already showing.
     */
    private void showSelectLevelPopupwindow() {
        if (mLevelSelectPopupwindow == null) {
            mLevelSelectPopupwindow = new PersonalLevelSelectPopupwindow(mAttachActivity,
                    mCurrentLevelRlayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mLevelSelectPopupwindow.setFocusable(true);
            mLevelSelectPopupwindow.setBackgroundDrawable(new BitmapDrawable());

            mLevelSelectPopupwindow.setOnWheelViewChangeListener(new WheelView.OnWheelViewListener() {

                @Override
                public void onSelected(int selectedIndex, String item) {
                    super.onSelected(selectedIndex, item);

                    currentSelectIndex = selectedIndex;
                    // Picks at index 6 or above only update currentSelectIndex, so the labels and
                    // level keep showing the last allowed grade; picking index 2 shows the third
                    // name and the number 3.
                    if (selectedIndex < 6) {
                        level = selectedIndex + 1;
                        mCurrentLevelNickTv.setText(GRADE_NAME[selectedIndex]);
                        mCurrentLevelNumTv.setText(String.valueOf(level));
                    }
                }
            });
            //设置从落位选择回来时的操作回调
            mLevelSelectPopupwindow.setOnChangeListener(new PersonalLevelSelectPopupwindow.OnResultOfChoose() {

                @Override
                public void onChange(boolean change) {
                    // true keeps the wheel's pick: an allowed index becomes the new rollback
                    // point, while a refused one only warns and leaves level at the last allowed
                    // pick.
                    if (change) {
                        //索引6及以上的等级不允许选择
                        if (currentSelectIndex < 6) {
                            mOriginSelIndex = currentSelectIndex;
                        } else {
                            Toast.makeText(mAttachActivity,
                                    getString(R.string.chooseLevel_warning), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // false rolls the labels, level and current index back to the index saved
                        // when a pick was last accepted or the grade was loaded.
                        mCurrentLevelNickTv.setText(GRADE_NAME[mOriginSelIndex]);
                        mCurrentLevelNumTv.setText(String.valueOf(mOriginSelIndex + 1));
                        level = mOriginSelIndex + 1;
                        currentSelectIndex = mOriginSelIndex;
                    }
                }

            });

            mLevelSelectPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // translucentWindow was created by showTranslucentBg just before this popup
                    // was shown, so it exists when this runs.
                    translucentWindow.dismiss();
                }
            });
        }

        if (!mLevelSelectPopupwindow.isShowing()) {
            // The dimming layer is added before the wheel; both use the level row only to reach
            // its window.
            showTranslucentBg();

            mLevelSelectPopupwindow.setAnimationStyle(R.style.AnimationPopupStyle);
            mLevelSelectPopupwindow.showAtLocation(mCurrentLevelRlayout, Gravity.BOTTOM, 0, 0);


        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personalLevel_commit_btn:
                // After a change has been saved, the button only warns and restores the labels
                // from the stored grade, discarding any unsent wheel pick.
                if ("2".equals(DBConfiguration.loginFlag)) {
                    toastMsg("你已修改过等级,现在不能更改!");
                    fillinSelfLevel();
                } else {
                    setSelfLevel();
                }
                break;

            case R.id.selfLevelCertificationBtn:
                Map<String, Object> params = new HashMap<>();
                params.put("showType", 0);
                // showType 0 here and 1 for the upgrade button select the mode of the same window.
                switchActivity(GradeCertificationOrUpgradeWindow.class, params);
                break;

            case R.id.selfLevelUpgradeBtn:
                Map<String, Object> params1 = new HashMap<>();
                params1.put("showType", 1);
                switchActivity(GradeCertificationOrUpgradeWindow.class, params1);
                break;
        }
    }

    //向服务器请求修改等级信息
    private void setSelfLevel() {
        Map<String, String> postParams = new HashMap<>();
        // Sends the last level accepted from the wheel, or the stored grade if the wheel was never used.
        postParams.put("gradeId", String.valueOf(level));
        showProGress("正在提交请求...");
        currentRequest = WebInteractionController.getInstance().executePostWebTask2(
                "v1.0/user/grade", postParams, null, new WebInteractionController.OnResultListener() {
                    @Override
                    public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
                        SelfLevelFragment.this.hideProGress();
                        SelfLevelFragment.this.toastMsg("修改成功");
                        // Locks further changes and updates the cached profile so a later
                        // fillinSelfLevel shows the new grade.
                        DBConfiguration.loginFlag = "2";
                        if (DBConfiguration.selfInfo != null) {
                            DBConfiguration.selfInfo.setGradeId(String.valueOf(level));
                        }

                    }

                    @Override
                    public void onNull(int errCode, String msg) {
                        SelfLevelFragment.this.hideProGress();
                        // The flag is left unchanged on empty or failed responses, so the user can
                        // commit again.
                        SelfLevelFragment.this.toastMsg("修改失败,请重试");

                    }

                    @Override
                    public void onFaile(int errCode, String errMsg) {
                        SelfLevelFragment.this.hideProGress();
                        SelfLevelFragment.this.toastMsg("修改失败,请重试");
                    }
                });
    }
}
