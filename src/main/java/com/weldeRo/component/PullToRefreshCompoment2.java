/*
 * Reports pull-to-refresh results for any View type through the project's own pulltorefresh
 * package. It picks a PullToRefreshListView's header and tail layouts, or the base header and
 * footer otherwise. It sets success or failure indicator text from the error code in objects[0] (0
 * means success) and completes the refresh after 1000 ms on a handler bound to the constructing
 * thread. Unlike PullToRefreshCompoment, it neither tints the layouts nor swaps drawables, so
 * nothing has to be restored afterwards.
 */
package com.weldeRo.component;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.weldeRo.toolBox.pulltorefresh.LoadingLayout;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshBase;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshListView;

public class PullToRefreshCompoment2<T extends View> {
    public static final int TOP = 0;
    public static final int BOTTOM = 1;
    
    protected Context mContext;
    private PullToRefreshBase<T> rootPullView;
    private LoadingLayout mBottomLoadingLayout;
    private LoadingLayout mTopLoadingLayout;

    private Handler mHandler = new Handler();

    public PullToRefreshCompoment2(Context context,PullToRefreshBase<T> mRootView) {
        mContext = context;
        this.rootPullView = mRootView;
        if(this.rootPullView instanceof PullToRefreshListView){
            mBottomLoadingLayout = ((PullToRefreshListView)this.rootPullView).getListTailLoadingLayout();
            mTopLoadingLayout = ((PullToRefreshListView)this.rootPullView).getListHeaderLoadingLayout();
        }else{
            mBottomLoadingLayout = this.rootPullView.getFooterLayout();
            mTopLoadingLayout = this.rootPullView.getHeaderLayout();
        }
    }
    
    public void onResultBack(int dir,String correctMsg,String errMsg,Object... objects){   
        // Any dir other than TOP or BOTTOM is ignored; objects[0] must be a non-null Integer.
        if(dir == TOP){
            refreshHeader(objects);
        }else if (BOTTOM == dir){
            refreshBottom(objects);
        }
    }
    
    private void refreshHeader(Object... objects){
        int errCode = (Integer) objects[0];
        
        if(errCode == 0){
            mTopLoadingLayout.setIndicatorText("更新成功");
        }else{
            mTopLoadingLayout.setIndicatorText("更新失败");
        }
        
        // The result text stays visible for 1000 ms before the refresh closes.
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                rootPullView.onRefreshComplete();
            }
        }, 1000);
    }
    
    
    /**
     * Does the same for the footer layout after a load at the bottom.
     */
    private void refreshBottom(Object... objects){
        int errCode = (Integer) objects[0];
        
        if(errCode == 0){
            mBottomLoadingLayout.setIndicatorText("更新成功");
        }else{
            mBottomLoadingLayout.setIndicatorText("更新失败");
        }
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                rootPullView.onRefreshComplete();
            }
        }, 1000);
    }
}
