/*
 * Image-picking screen that shows the paths passed in the intent's "data" extra in a grid through
 * ChildAdapter, with the "limit" extra as the cap handed to the adapter. Pressing the finish
 * button turns the adapter's selected positions back into paths and returns them as "data" with
 * result code 136. A selection listener keeps a running count used for the remaining-images text.
 */
package com.weldeRo.toolBox.imageloader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.UnifiedStyleActivity;
import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择窗口
 */
public class ShowImageActivity extends UnifiedStyleActivity {
	private Button finishBtn;
	private List<String> list;
	private GridView mGridView;
	private ChildAdapter adapter;
	private TextView navigationTv;//你还可以选择几个图像

	/**
	 * Raised or lowered by one on each onSelect callback.
	 */
	private int hasSel = 0;
	public static final int SELECT_FINISH_CODE = 0x00000088;// 本activity返回的resultcode

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image_activity);
		initActionBar();//标题栏
		mGridView = (GridView) findViewById(R.id.child_grid);
		navigationTv = (TextView) findViewById(R.id.photo_selector_navigation);
		navigationTv.setVisibility(View.INVISIBLE);
		list = getIntent()
				.getStringArrayListExtra("data");
		// Parsed with Integer.valueOf, so a missing or non-numeric value throws.
		final String limit = getIntent().getStringExtra("limit");
		finishBtn = (Button) findViewById(R.id.photo_select_finish_btn);
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) finishBtn.getLayoutParams();
		// Side margins scale with screen width, e.g. widthRate 1.5 gives 63 px; top and bottom
		// stay as laid out.
		lp.setMargins((int)(42* BaseApplication.widthRate),lp.topMargin,(int)(42*BaseApplication.widthRate),lp.bottomMargin);
		finishBtn.setLayoutParams(lp);
		finishBtn.setOnClickListener(new View.OnClickListener() {// 返回已选择的图片
					@Override
					public void onClick(View v) {
                        List<Integer> hasSelect=adapter.getSelectItems();
						ArrayList<String> sels=new ArrayList<>();
						for(int i=0;i<hasSelect.size();i++){
                            // Selected items are positions into list, mapped back to paths in
                            // selection order.
                            String path=list.get(hasSelect.get(i));
							sels.add(path);
						}
						Intent intent=new Intent();
                        intent.putStringArrayListExtra("data", sels);
                        setResult(136, intent);
                        finish();
					}
				});

		adapter = new ChildAdapter(this, list, mGridView, Integer.valueOf(limit));
		adapter.setSelectListener(new SelectorCondition() {
			@Override
			public void onSelect(boolean ifSel) {
				// With limit 9 and two selections the text reads 7.
				hasSel=ifSel?hasSel+1:hasSel-1;
				navigationTv.setText("你还可以选择" + (Integer.valueOf(limit)-hasSel) + "张图像");
			}
		});
		mGridView.setAdapter(adapter);
	}

	private void initActionBar() {
		setTitle("相册选择");
		loadingPb.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	public interface SelectorCondition{
		void onSelect(boolean ifSel);
	}
}
