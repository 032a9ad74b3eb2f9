/*
 * A state that does nothing once built: every lifecycle callback is empty, it supplies no view,
 * leaves the action bar untouched and reports state flag 0. Only the constructor does work,
 * passing context and game info to the CompetitionState base.
 */
package com.weldeRo.playerkiller.state;

import android.app.ActionBar;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.weldeRo.application.ModuleFragment;
import com.weldeRo.playerkiller.DataFragment;

public class CompNeedRefreshState extends CompetitionState implements ICompetitionState {

    public CompNeedRefreshState(Context context, DataFragment.CompBean info) {
        super(context, info);
    }

    @Override
    public void onStartup(LayoutInflater inflater, ModuleFragment fragment) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop(ModuleFragment fragment) {

    }

    @Override
    public int getStateFlag() {
        return 0;
    }

    @Override
    public void customActionbar(Context context, ActionBar actionBar) {

    }

    @Override
    public View getMainFace(LayoutInflater inflater) {
        return null;
    }
}
