/*
 * Screen state shown while match data loads. Its view plays a frame animation that is started as
 * soon as the view is built. Its action bar step only calls showNothing on a PlayerKillerWindow
 * host and sets no title. The lifecycle hooks do nothing.
 */
package com.weldeRo.playerkiller.state;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.weldeRo.application.ModuleFragment;
import com.weldeRo.playerkiller.DataFragment;
import com.weldeRo.playerkiller.PlayerKillerWindow;
import com.drateRen.application.R;

/**
 * 
 * 加载中状态
 * 
 */
public class LoadingState extends CompetitionState implements ICompetitionState {
    
    /**
     * 主界面
     */
    private View mainFace;
    
    private AnimationDrawable mLoadAnim;
    
    public LoadingState(Context mContext,DataFragment.CompBean mCompBean) {
        super(mContext,mCompBean);
    }
    
    @Override
    public void onStartup(LayoutInflater inflater,
            ModuleFragment AttachFragment) {
        
    }
    
    @Override
    public void onStop(ModuleFragment AttachFragment) {
        
    }
    
    @Override
    public void onResume() {
        
    }
    
    @Override
    public void onPause() {
        
    }
    
    @Override
    public int getStateFlag() {
        // Flag -1 sets loading apart from the failure states, which use 3 and 5.
        return -1;
    }
    
    @Override
    public void customActionbar(Context mContext, ActionBar mActionBar) {
        if (mContext instanceof PlayerKillerWindow) {
            ((PlayerKillerWindow)mContext).showNothing();
        }
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View getMainFace(LayoutInflater inflater) {
        this.mainFace = inflater.inflate(R.layout.view_loading_layout, null);
        final View img = mainFace.findViewById(R.id.loading_icon);
        // The loading icon's background must be an AnimationDrawable, or the cast throws
        // ClassCastException.
        mLoadAnim = (AnimationDrawable) img.getBackground();
        // The animation starts before the view is returned, so it is already running when the view
        // is attached.
        mLoadAnim.start();
        return mainFace;
    }
    
}
