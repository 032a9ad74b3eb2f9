/*
 * Builds a home-screen fragment of five blocks in two columns, sized from the host window.
 * onCreateView inflates the layout, stores the block views in fields, registers click listeners
 * and then calls layoutWidget. layoutWidget reads the host's window size, removes the action bar
 * height, and writes margins and block sizes into each view's layout params. Tapping the war block
 * asks the host to load a ChallengeFragment. The remaining lifecycle and module hooks only defer
 * to the superclass or return fixed values.
 */
package com.weldeRo.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.weldeRo.aboutWar.ChallengeFragment;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleWithMultiFragmentActivity;
import com.drateRen.application.R;

/**
 * Both host casts go through mAttachActivity without checks: sizing needs the host to be a
 * HomePageWindow, and navigation needs it to be a UnifiedStyleWithMultiFragmentActivity.
 */
@SuppressLint("WrongViewCast")
public class HomePageFragment extends ModuleFragment implements View.OnClickListener {
    /**
     * This is the container of all blocks, and its parent must be a LinearLayout because
     * layoutWidget casts its layout params to LinearLayout.LayoutParams.
     */
    private RelativeLayout mBlockLayout;
    private RelativeLayout mAboutWarBlock;
    private RelativeLayout mActivityBlock;
    private RelativeLayout mAboutSelfBlock;
    private RelativeLayout mBookingBlock;
    private RelativeLayout mTeamBlock;


    @Override
    public String getTheme() {
        return "暴羽";
    }

    @Override
    public void onModuleStart() {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View getMainFace() {
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @SuppressLint("WrongViewCast")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View mainView = inflater.inflate(R.layout.activity_homepage_layout, container, false);
        mBlockLayout = (RelativeLayout) mainView.findViewById(R.id.homePage_blockGroup_rlayout);
        mAboutWarBlock = (RelativeLayout) mainView.findViewById(R.id.homePage_aboutWar_block);
        mActivityBlock = (RelativeLayout) mainView.findViewById(R.id.homePage_activity_block);
        mAboutSelfBlock = (RelativeLayout) mainView.findViewById(R.id.homePage_aboutSelf_block);
        mBookingBlock = (RelativeLayout) mainView.findViewById(R.id.homePage_venuesBooking_block);
        mTeamBlock = (RelativeLayout) mainView.findViewById(R.id.homePage_team);

        mAboutSelfBlock.setOnClickListener(this);
        mAboutWarBlock.setOnClickListener(this);
        mActivityBlock.setOnClickListener(this);
        mBookingBlock.setOnClickListener(this);

        // This runs after every field is assigned, since it reads each block's layout params.
        layoutWidget();
        return mainView;
    }

    private void layoutWidget() {
        // Any host other than a HomePageWindow throws ClassCastException here.
        int width = ((HomePageWindow) mAttachActivity).getWindowWidth();
        int height = ((HomePageWindow) mAttachActivity).getWindowHeight();
        TypedValue tv = new TypedValue();// actionbar 的高度不计入考虑范围
        // When the theme defines no action bar size, resolveAttribute returns false and the full
        // window height is used.
        if (mAttachActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            height -= actionBarHeight;
        }

        // Example: a 1080 x 1920 window with a 168 px action bar gives height 1752, topMargin 250,
        // leftMargin 180, rightMarginPos 900 and downMarginPos 1502.
        int topMargin = height / 7;
        int leftMargin = width / 6;
        int rightMarginPos = width - leftMargin;
        int downMarginPos = height - topMargin;

        // Both columns share half the inner width, (900 - 180) / 2 = 360 in the example. The left
        // column splits the inner height 1252 into 596 and 656, which still sum to 1252.
        int avWidth = (rightMarginPos - leftMargin) / 2;
        int avLHeight = (downMarginPos - topMargin) / 2 - 30;
        int avRHeight = (downMarginPos - topMargin) / 2 + 30;
        // The right column takes 4, 2 and 3 ninths of the inner height, dividing first. For
        // example, 1252 / 9 = 139 gives 556, 278 and 417, one pixel short of 1252.
        int rightTopBlockHeight = (downMarginPos - topMargin) / 9 * 4;
        int rightMidBlockHeight = (downMarginPos - topMargin) / 9 * 2;
        int rightDownBlockHeight = (downMarginPos - topMargin) / 9 * 3;

        //layout
        LinearLayout.LayoutParams groupBlockLayoutParams = (LinearLayout.LayoutParams) mBlockLayout.getLayoutParams();
        groupBlockLayoutParams.setMargins(leftMargin, topMargin, leftMargin, topMargin);
        // Writing the edited params back makes the view request a new layout with them. Each block
        // below follows the same pattern.
        mBlockLayout.setLayoutParams(groupBlockLayoutParams);

        //left first block about war
        RelativeLayout.LayoutParams aboutWarLayoutParams = (RelativeLayout.LayoutParams) mAboutWarBlock.getLayoutParams();
        aboutWarLayoutParams.width = avWidth;
        aboutWarLayoutParams.height = avRHeight;
        mAboutWarBlock.setLayoutParams(aboutWarLayoutParams);

        //left second block activity
        RelativeLayout.LayoutParams activityBlockLayoutParams = (RelativeLayout.LayoutParams) mActivityBlock.getLayoutParams();
        activityBlockLayoutParams.width = avWidth;
        activityBlockLayoutParams.height = avLHeight;
        mActivityBlock.setLayoutParams(activityBlockLayoutParams);

        //right first block booking
        RelativeLayout.LayoutParams bookingBlockLayoutParams = (RelativeLayout.LayoutParams) mBookingBlock.getLayoutParams();
        bookingBlockLayoutParams.width = avWidth;
        bookingBlockLayoutParams.height = rightTopBlockHeight;
        mBookingBlock.setLayoutParams(bookingBlockLayoutParams);

        //right mid block team
        RelativeLayout.LayoutParams teamLayoutParams = (RelativeLayout.LayoutParams) mTeamBlock.getLayoutParams();
        teamLayoutParams.width = avWidth;
        teamLayoutParams.height = rightMidBlockHeight;
        mTeamBlock.setLayoutParams(teamLayoutParams);

        //right down block about self
        RelativeLayout.LayoutParams selfLayoutParams = (RelativeLayout.LayoutParams) mAboutSelfBlock.getLayoutParams();
        selfLayoutParams.width = avWidth;
        selfLayoutParams.height = rightDownBlockHeight;
        mAboutSelfBlock.setLayoutParams(selfLayoutParams);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only this case navigates, and a new ChallengeFragment is created on every tap.
            // Clicks on the other registered blocks reach the default branch and do nothing.
            case R.id.homePage_aboutWar_block:
                ((UnifiedStyleWithMultiFragmentActivity) mAttachActivity).loadFragment(new ChallengeFragment());
                break;
            default:
                break;
        }
    }
}
