/*
 * Fragment for the challenge details page. It inflates its layout and keeps references to the
 * date, address and instructions text views, and it remembers the activity it is attached to. It
 * gives the module framework a fixed title and a null main face. Nothing in this file puts text
 * into the three views.
 */
package com.weldeRo.aboutWar;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldeRo.Libtoolbox.AilgnmentTextView;
import com.weldeRo.application.ModuleFragment;
import com.drateRen.application.R;

public class ChallengeDetailFragment extends ModuleFragment {
    private Activity mAttachActivity;
    private AilgnmentTextView mDateTv;
    private AilgnmentTextView mAddrTv;
    private AilgnmentTextView mInstrTv;

    public ChallengeDetailFragment() {
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false, so the fragment manager adds it to the
        // container; the three lookups must run on this view, because the fragment's own view is
        // not set until this method returns.
        View inflate = inflater.inflate(R.layout.fragment_challengedetail_page, container, false);
        mDateTv = (AilgnmentTextView) inflate.findViewById(R.id.challDeta_date);
        mAddrTv = (AilgnmentTextView) inflate.findViewById(R.id.challDeta_addr);
        mInstrTv = (AilgnmentTextView) inflate.findViewById(R.id.challDeta_instr);
        return inflate;
    }

    @Override
    public String getTheme() {
        // The module framework reads this as the page title.
        return "详细信息";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept here, so it is null until the fragment is attached.
        mAttachActivity = activity;
    }

    @Override
    public View getMainFace() {
        return null;
    }

    @Override
    public void onModuleStart() {
    }
}
