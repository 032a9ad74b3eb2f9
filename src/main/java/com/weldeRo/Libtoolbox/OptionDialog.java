/*
 * Builds a dialog where the user picks one entry on a wheel and reports that choice to a callback.
 * The constructor inflates the layout, fills the wheel from a string array resource and measures
 * the title and button rows. initUI then binds the title and callback, attaches the layout and
 * works out the window height. showDialog sizes the window and shows it, so initUI must run before
 * showDialog.
 */
package com.weldeRo.Libtoolbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.weldeRo.application.UnifiedStyleActivity;
import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.List;

public class OptionDialog implements View.OnClickListener {
    private Context mContext;
    private View mFace;
    private Dialog mDialog;
    private LayoutInflater mInflater;
    private OnOptionFinishListener finishListener;
    private TextView mTitleTv;
    private WheelView levelSelectView;
    private Button okBtn, cancelBtn;
    private String optionDataSrc[];
    private int currentOptionOffset = 0;
    private int titleHeight, bottomHeight, totalHeight;

    private int showHeight;
    /**
     * Shared by every instance and overwritten by each initUI call with the measured height of one
     * wheel row; 80 holds only until the first call.
     */
    private static int ITEM_HEIGHT = 80;

    public OptionDialog(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        onCreateView();
    }

    public void onCreateView() {
        mFace = mInflater.inflate(R.layout.view_optiondialog_layout, null);
        mTitleTv = (TextView) mFace.findViewById(R.id.optionDialogTitleTv);
        okBtn = (Button) mFace.findViewById(R.id.OptionOkBtn);
        cancelBtn = (Button) mFace.findViewById(R.id.OptionCancelBtn);
        mDialog = new Dialog(mContext, R.style.menuDialog);
        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        levelSelectView = (WheelView) mFace.findViewById(R.id.Level_wheelView);
        levelSelectView.setTextSize(18, 20);
        List<String> dataSrc = new ArrayList<String>();
        // The wheel entries always come from this resource array, not from the array later passed
        // to initUI.
        String[] levels = mContext.getResources().getStringArray(R.array.PKLevelSelect);
        for (int i = 0; i < levels.length; i++) {
            dataSrc.add(levels[i]);
        }
        levelSelectView.setItems(dataSrc);
        // These heights are measured once here and reused by initUI to size the window.
        titleHeight = UnifiedStyleActivity.measureViewHeight(mTitleTv);
        bottomHeight = UnifiedStyleActivity.measureViewHeight(mFace.findViewById(R.id.OptionOkBtn));
        totalHeight = UnifiedStyleActivity.measureViewHeight(mFace.findViewById(R.id.optionDialogLayout));
    }

    public void showDialog() {
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // The context must be an Activity, or this cast throws ClassCastException.
        WindowManager wm = ((Activity) mContext).getWindowManager();
        Display display = wm.getDefaultDisplay();
        // showHeight stays 0 until initUI has run.
        params.height = showHeight;
        // Window width is 80% of the display width, truncated; for example 1080 px gives 864.
        params.width = (int) (display.getWidth() * 0.8);
        dialogWindow.setAttributes(params);
        mDialog.show();
    }

    public void initUI(String title, String[] optionDataSrc, OnOptionFinishListener finishListener) {
        this.finishListener = finishListener;
        mTitleTv.setText(title);
        this.optionDataSrc = optionDataSrc;
        mDialog.setContentView(mFace);
        // This TextView is never shown. It is styled like a wheel row (20sp, 10dp side padding,
        // 20dp top and bottom) and measured only to learn the row height.
        TextView tv = new TextView(mContext);
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setGravity(Gravity.CENTER);
        int padding = WheelView.dip2px(mContext, 10);
        tv.setPadding(padding, 2 * padding, padding, 2 * padding);
        ITEM_HEIGHT = ViewUtil.getViewMeasureHeight(tv);
        // Leaves room for the title, the buttons and three and a half rows; for example title 100,
        // buttons 120 and row 90 give 100 + 120 + 270 + 45 = 535 px.
        showHeight = titleHeight + bottomHeight + 3 * ITEM_HEIGHT + ITEM_HEIGHT / 2;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.OptionOkBtn:
                if (finishListener != null) {
                    // The wheel's current item supplies both the index and the text given to the
                    // listener; the dialog is dismissed whether or not a listener is set.
                    Pair<Integer, String> result = levelSelectView.getCurrentItem();
                    finishListener.onOptionFinish(result.first, result.second);

                }
                mDialog.dismiss();
                break;
            case R.id.OptionCancelBtn:
                mDialog.dismiss();
                break;

            default:
                break;
        }
    }

    public interface OnOptionFinishListener {
        public void onOptionFinish(int optionIndex, Object optionContent);
    }

}
