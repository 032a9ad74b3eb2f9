/*
 * Shows the final result of a finished competition. onCreateView inflates the layout, finds the
 * status TextView and fills it from the inherited mCurrentGameInfo status.
 */
package com.weldeRo.playerkiller.state;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldeRo.application.ModuleCompFragment;
import com.drateRen.application.R;

/**
 * 比赛最终状态，此时比赛已经结束，显示比赛的最终结果
 */
public class DataDetailFinallyFragment extends ModuleCompFragment {

    private TextView mShowTv;
    private View finallyFace;

    @Override
    public String getTheme() {
        return "比赛";
    }

    @Override
    public void onModuleStart() {

    }

    /**
     * The view this fragment displays is finallyFace, returned from onCreateView; this accessor
     * returns null.
     */
    @Override
    public View getMainFace() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent and returned directly as the fragment's view.
        finallyFace = inflater.inflate(R.layout.fragment_datadetail_finally_layout,null);

        initViews();

        return finallyFace;
    }


    private void initViews() {
        mShowTv = ((TextView)finallyFace.findViewById(R.id.finallyStatusTv));

        setShowText();
    }

    /**
     * 设置显示文本
     */
    private void setShowText() {
        // With no game info, or a status other than the two handled below, the text keeps whatever
        // the layout defines.
        if(mCurrentGameInfo != null) {
            int statusTem = mCurrentGameInfo.getStatus();
            // 2: finished, 10: scores differ
            switch (statusTem) {
                case 2:
                    mShowTv.setText(getString(R.string.PKDataDetailGameIsFinish));
                    break;
                case 10:
                    mShowTv.setText(getString(R.string.PKDataDetailGameIsDiffer));
                    break;
            }
        }
    }
}
