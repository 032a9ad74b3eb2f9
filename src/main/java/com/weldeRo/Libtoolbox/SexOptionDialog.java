/*
 * Dialog with a single-choice list: tapping a row shows its check indicator, and OK reports the
 * chosen index and text to a callback. The constructor inflates the layout and measures the title
 * and button rows. initUI binds the title, options and callback, installs the adapter and sizes
 * the window to fit every option. showDialog applies that height and 80% of the display width,
 * then shows the dialog. The selection lives in currentOptionOffset, written by the adapter's row
 * click listener and read by onClick.
 */
package com.weldeRo.Libtoolbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldeRo.application.UnifiedStyleActivity;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;

public class SexOptionDialog implements View.OnClickListener {
    private Context mContext;
    private View mFace;
    private Dialog mDialog;
    private LayoutInflater mInflater;
    private OnOptionFinishListener2 finishListener;
    private TextView mTitleTv;
    private ListView mOptionLv;
    private Button okBtn, cancelBtn;
    private String optionDataSrc[];
    /**
     * Starts at 0, so pressing OK without tapping a row reports the first option.
     */
    private int currentOptionOffset = 0;
    private int titleHeight, bottomHeight, totalHeight;

    private int showHeight;
    /**
     * Fixed row height in pixels, forced onto every list row and used in the window height.
     */
    private static final int ITEM_HEIGHT = 80;

    public SexOptionDialog(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        onCreateView();
    }

    public void onCreateView() {
        mFace = mInflater.inflate(R.layout.view_sexoption_dialog_layout, null);
        mTitleTv = (TextView) mFace.findViewById(R.id.optionDialogTitleTv);
        mOptionLv = (ListView) mFace.findViewById(R.id.optionLv);
        okBtn = (Button) mFace.findViewById(R.id.OptionOkBtn);
        cancelBtn = (Button) mFace.findViewById(R.id.OptionCancelBtn);
        mOptionLv.requestFocus();
        mDialog = new Dialog(mContext, R.style.menuDialog);
        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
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
        params.height = showHeight;
        params.width = (int) (display.getWidth() * 0.8);
        dialogWindow.setAttributes(params);
        mDialog.show();
    }

    public void initUI(String title, String[] optionDataSrc, OnOptionFinishListener2 finishListener) {
        this.finishListener = finishListener;
        mTitleTv.setText(title);
        this.optionDataSrc = optionDataSrc;
        mOptionLv.setAdapter(new OptionAdapter());
        mDialog.setContentView(mFace);
        // Height fits every option plus half a row; for example title 100, buttons 120 and 2
        // options give 100 + 120 + 160 + 40 = 420 px. Until this runs the adapter has no data and
        // the height is 0, so initUI must come before showDialog.
        showHeight = titleHeight + bottomHeight + optionDataSrc.length * ITEM_HEIGHT + ITEM_HEIGHT / 2;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.OptionOkBtn:
                if (finishListener != null) {
                    // Reports the index and text of the last tapped row, or of row 0 if none was
                    // tapped.
                    finishListener.onOptionFinish(currentOptionOffset, optionDataSrc[currentOptionOffset]);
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

    public interface OnOptionFinishListener2 {
        public void onOptionFinish(int optionIndex, Object optionContent);
    }

    class OptionAdapter extends BaseAdapter {
        /**
         * Maps row position to a checked flag; only positions tapped at least once appear, and
         * after any tap exactly one maps to true.
         */
        @SuppressLint("UseSparseArrays")
        private Map<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();

        public OptionAdapter(){
        }

        @Override
        public int getCount() {
            return optionDataSrc.length;
        }

        @Override
        public Object getItem(int postion) {
            return optionDataSrc[postion];
        }

        @Override
        public long getItemId(int postion) {
            // Every row reports id 0; rows are told apart by position only.
            return 0;
        }

        @Override
        public View getView(final int postion, View convert, ViewGroup parent) {
            View v = convert;
            ViewHolder holder;
            // New rows are inflated once and their inner layout forced to ITEM_HEIGHT; recycled
            // rows reuse the holder stored in the tag.
            if (v == null) {
                v = mInflater.inflate(R.layout.view_option_item_layout, null);
                RelativeLayout.LayoutParams innerParams = (RelativeLayout.LayoutParams) v.findViewById(R.id.optionInnerLayout).getLayoutParams();
                innerParams.height = ITEM_HEIGHT;
                v.findViewById(R.id.optionInnerLayout).setLayoutParams(innerParams);
                holder = new ViewHolder();
                holder.optionTv = (TextView) v.findViewById(R.id.optionTextTv);
                holder.indicatorIv = (ImageView) v.findViewById(R.id.optionIndicatorIv);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            holder.optionTv.setText(optionDataSrc[postion]);
            // Recycled views carry the last row's indicator state, so every branch sets
            // visibility; positions never tapped show no indicator.
            if (checkedMap.containsKey(postion)) {
                if (checkedMap.get(postion)) {
                    holder.indicatorIv.setVisibility(View.VISIBLE);
                } else {
                    holder.indicatorIv.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.indicatorIv.setVisibility(View.INVISIBLE);
            }

            final ViewHolder holder1 = holder;
            // A fresh listener is attached on every bind because a recycled view now stands for a
            // different position.
            v.setOnClickListener(new View.OnClickListener() {  // for click event

                @Override
                public void onClick(View arg0) {
                    // The indicator is shown at once. Then every stored check is cleared, this
                    // position is marked and recorded as the dialog's selection, and the list is
                    // redrawn so only this row stays checked.
                    holder1.indicatorIv.setVisibility(View.VISIBLE);
                    for (Integer pos : checkedMap.keySet()) {
                        checkedMap.put(pos, false);
                    }
                    checkedMap.put(postion, true);
                    currentOptionOffset = postion;
                    notifyDataSetChanged();
                }
            });
            return v;
        }


        class ViewHolder {
            TextView optionTv;
            ImageView indicatorIv;
        }
    }

}
