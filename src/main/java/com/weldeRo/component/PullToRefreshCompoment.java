/*
 * Adapts a handmark PullToRefresh view so that a finished load shows a success or failure label in
 * the header or footer for a moment before the refresh closes. The constructor uses the list's own
 * header and tail loading layouts for a PullToRefreshListView, or the base header and footer
 * layouts otherwise, and tints both. onResultBack routes by direction to refreshHeader or
 * refreshBottom. Each of these hides the spinner drawable and sets text from the error code. After
 * 1200 ms it completes the refresh and restores the rotating drawable and the refreshing label for
 * the next pull.
 */
package com.weldeRo.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.AbsListView;

import com.drateRen.application.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * 封装了PullToRefresh功能，并自定义了加载信息的更新和显示
 * @param <T>                       listView等
 * 
 */
public class PullToRefreshCompoment<T extends AbsListView>  {
    public static final int TOP = 0;
    public static final int BOTTOM = 1;
    
    private Context mContext;
    private PullToRefreshBase<T> rootPullView;
    private LoadingLayout mBottomLoadingLayout;
    private LoadingLayout mTopLoadingLayout;
    /**
     * new Handler() binds to the constructing thread's looper, so this class must be built on the
     * main thread because the delayed runnables touch views.
     */
    private Handler mHandler = new Handler();

    public PullToRefreshCompoment(Context context,PullToRefreshBase<T> mRootView) {
        mContext = context;
        this.rootPullView = mRootView;
        // A PullToRefreshListView shows its loading rows inside the list, so its own layouts are
        // the ones to update; other views use the base header and footer.
        if(this.rootPullView instanceof PullToRefreshListView){
            mBottomLoadingLayout = ((PullToRefreshListView)this.rootPullView).getListTailLoadingLayout();
            mTopLoadingLayout = ((PullToRefreshListView)this.rootPullView).getListHeaderLoadingLayout();
        }else{
            mBottomLoadingLayout = this.rootPullView.getFooterLayout();
            mTopLoadingLayout = this.rootPullView.getHeaderLayout();
        }
        mTopLoadingLayout.setBackgroundColor(context.getResources().getColor(R.color.grayAppTextColor));
        mBottomLoadingLayout.setBackgroundColor(context.getResources().getColor(R.color.grayAppTextColor));
    }
    
    
    /**
     * @param dir                   TOP=0/BOTTOM=1
     * @param objects               objects[0]为错误码，0表示成功
     */
    public void onResultBack(int dir,String correctMsg,String errMsg,Object... objects){   
        // objects must hold at least one element, an Integer error code where 0 means success. A
        // null there throws when it is unboxed. For example, onResultBack(TOP, a, b, 0) shows
        // "更新成功" in the header. Any dir other than TOP or BOTTOM does nothing.
        if(dir == TOP){
            refreshHeader(objects);
        }else if (BOTTOM == dir){
            refreshBottom(objects);
        }
    }
    
    private void refreshHeader(Object... objects){
        int errCode = (Integer) objects[0];
        
        // Clearing the drawable leaves only the result text visible during the pause.
        mTopLoadingLayout.setLoadingDrawable(null);
        if(errCode == 0){
            mTopLoadingLayout.setHeaderText("更新成功");
        }else{
            mTopLoadingLayout.setHeaderText("更新失败");
        }
        
        // The 1200 ms delay keeps the result text on screen. The runnable then closes the refresh
        // and puts back the drawable and the "正在更新" label, so the next pull looks normal again.
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                rootPullView.onRefreshComplete();
                
                Drawable imageDrawable = ((Context) mContext).getResources().getDrawable(R.drawable.default_ptr_rotate);
                mTopLoadingLayout.setLoadingDrawable(imageDrawable);
                mTopLoadingLayout.setRefreshingLabel("正在更新");
            }
        }, 1200);
    }
    
    
    /**
     * Does the same for the footer layout after a load at the bottom.
     */
    private void refreshBottom(Object... objects){
        int errCode = (Integer) objects[0];
        
        mBottomLoadingLayout.setLoadingDrawable(null);
        if(errCode == 0){
            mBottomLoadingLayout.setHeaderText("更新成功");
        }else{
            mBottomLoadingLayout.setHeaderText("更新失败");
        }
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                rootPullView.onRefreshComplete();
                Drawable imageDrawable = ((Context) mContext).getResources().getDrawable(R.drawable.default_ptr_rotate);
                mBottomLoadingLayout.setLoadingDrawable(imageDrawable);
                mBottomLoadingLayout.setRefreshingLabel("正在更新");
            }
        }, 1200);
    }
}
