/*
 * Shows a popup holding a wheel of personal levels, filled from a string-array resource, with
 * confirm and cancel text views. Either button dismisses the popup and then reports true or false
 * to an OnResultOfChoose listener if one is set. Scroll changes on the wheel go to a separate
 * listener that is passed straight to the WheelView.
 */
package com.weldeRo.startup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldeRo.Libtoolbox.WheelView;
import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.List;

public class PersonalLevelSelectPopupwindow extends PopupWindow implements View.OnClickListener {

    public interface OnResultOfChoose{
        /**
         * 界面回调方法
         * @param isConfirm 返回true，表示是点击“确认”。
         *                  返回false，表示是点击“取消”。
         */
        void onChange(boolean isConfirm);
    }

    private Context mContext;
    private WheelView mLevelWheelView;
    private TextView mSureTv;
    private TextView mCancelTv;
    private OnResultOfChoose mResultListener;

    @SuppressLint("InflateParams")
    public PersonalLevelSelectPopupwindow(Context context, View parent, int width, int height) {
        // The PopupWindow(View, int, int) constructor takes parent as its initial content view;
        // setContentView below replaces it with the inflated layout.
        super(parent, width, height);

        mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_levelchoose_layout, null);

        mSureTv = (TextView) view.findViewById(R.id.chooseSure_tv);
        mCancelTv = (TextView) view.findViewById(R.id.chooseCancel_tv);
        mLevelWheelView = (WheelView) view.findViewById(R.id.personalLevel_wheelView);

        mSureTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        setContentView(view);

        //通过资源R文件动态加载里面的元素
        List<String> dataSrc = new ArrayList<String>();
        // The array is copied into the list in order, so the wheel lists the levels in the same
        // sequence as the resource.
        String[] temp = context.getResources().getStringArray(R.array.personalLevel_paper);
        for (int i = 0; i < temp.length; i++) {
            dataSrc.add(temp[i]);
        }

        //设置wheelView数据源
        mLevelWheelView.setItems(dataSrc);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chooseCancel_tv:
                // The popup is dismissed before the listener is told, on both the cancel and the
                // confirm path.
                dismiss();
                if(mResultListener != null){
                    mResultListener.onChange(false);
                }
                break;
            case R.id.chooseSure_tv:
                dismiss();
                if(mResultListener != null){
                    mResultListener.onChange(true);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 设置该popupwindw的滚轮滚动切换时回调的监听器。
     *
     * @param listener
     */
    public void setOnWheelViewChangeListener(WheelView.OnWheelViewListener listener) {
        // The listener is forwarded directly to the wheel, so it can be set at any time after
        // construction.
        mLevelWheelView.setOnWheelViewListener(listener);
    }

    /**
     * 设置该popupwindow确认或者取消的回调监听。
     *
     * @param listener
     */
    public void setOnChangeListener(OnResultOfChoose listener) {
        // Null is accepted, because onClick checks for it before calling the listener.
        mResultListener = listener;
    }



}
