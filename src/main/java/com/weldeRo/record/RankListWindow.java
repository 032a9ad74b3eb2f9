/*
 * Keeps a RadioGroup and a ViewPager in step: checking a button moves the pager, and swiping the
 * pager checks the matching button. radioResIds maps page index to button id, so its order must
 * match the order in which fragments are added to mFragments.
 */
package com.weldeRo.record;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.playerkiller.PlayerKillerWindow;
import com.weldeRo.record.fragment.PKSessionFragment;
import com.weldeRo.record.fragment.WinRateFragment;
import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：排行榜界面，两页：胜率排行(WinRateFragment)与局数排行(PKSessionFragment)
 */
public class RankListWindow extends UnifiedStyleActivity {

    private RadioGroup mRankTypeRg;
    private ViewPager mRankPager;
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * 下标即页码：0胜率，1局数
     */
    private int[] radioResIds = {R.id.rankWinRateRb, R.id.rankSessionRb};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranklist_layout);
        setTitle(getString(R.string.RecordRankListTitle));

        mRankTypeRg = (RadioGroup) findViewById(R.id.rankTypeRg);
        mRankPager = (ViewPager) findViewById(R.id.rankViewPager);

        mFragments.add(new WinRateFragment());
        mFragments.add(new PKSessionFragment());
        mRankPager.setAdapter(new PlayerKillerWindow.CustomFragmentPagerAdapter(getSupportFragmentManager(), mFragments, null));

        // The first button is checked before the listener is attached, so this first check doesn't
        // move the pager.
        mRankTypeRg.check(radioResIds[0]);
        mRankTypeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the session button selects page 0.
                mRankPager.setCurrentItem(checkedId == R.id.rankSessionRb ? 1 : 0, true);
            }
        });
        mRankPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Checking the button that is already checked fires no change, and moving to the
                // page already shown fires no selection, so the two listeners don't keep
                // triggering each other.
                mRankTypeRg.check(radioResIds[position]);
            }
        });
    }

    @Override
    public void iconClickEvent() {
        super.iconClickEvent();
        finish();
    }
}
