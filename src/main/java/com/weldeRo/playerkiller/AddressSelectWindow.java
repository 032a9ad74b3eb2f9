/*
 * Shows a paged list of stadiums loaded from "v1.0/stadium/show", lets the user mark one row, and
 * on confirm returns the marked StadiumItem as the activity result. The first page loads in
 * onCreate behind full-screen loading and failure faces, and later pages load when the list is
 * pulled from its end. Every page is appended to mainStadiumItems, whose size becomes the next
 * request's start offset. currentSelect is an index into that same list, shared by the adapter's
 * row clicks and the confirm icon.
 */
package com.weldeRo.playerkiller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.PullToRefreshCompoment2;
import com.weldeRo.playerkiller.AddressSelectWindow.Stadiums.StadiumItem;
import com.weldeRo.toolBox.pulltorefresh.IPullToRefresh.Mode;
import com.weldeRo.toolBox.pulltorefresh.IPullToRefresh.OnRefreshListener;
import com.weldeRo.toolBox.pulltorefresh.LoadingLayout;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshBase;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshBase.LoadingLayoutCreator;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshBase.Orientation;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshFooter;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshFooter.Style;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshHeader;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshListView;
import com.weldeRo.webcontroller.WebInteractionController;
import com.weldeRo.webcontroller.WebInteractionController.OnResultListener;
import com.weldeRo.webcontroller.WebInteractionController.WebInteractionResult;
import com.drateRen.application.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressSelectWindow extends UnifiedStyleActivity {
	private PullToRefreshListView optionAddrLv;
	private AddrSelectAdapter adapter;
	private PullToRefreshCompoment2<?> refreshCompoment;
	/**
	 * -1 means no row is marked; in that case the confirm icon finishes without setting a result.
	 */
	private int currentSelect = -1;

	/**
	 * Sent as "limit" on every page request.
	 */
	private int DEFAULT_PAGE_COUNT = 20;
	/**
	 * Only ever appended to, so an index stored in currentSelect keeps pointing at the same item
	 * as more pages arrive.
	 */
	private List<Stadiums.StadiumItem> mainStadiumItems = new ArrayList<Stadiums.StadiumItem>();

	public static final String ADDRRESULT = "select_address_result";
	/**
	 * Extra key under which the confirm icon returns the chosen StadiumItem.
	 */
	public static final String RES_EXTRA_STADIUM = "extra_stadium";
	public static final String RES_EXTRA_P_NAME = "extra_name";
	public static final String RES_EXTRA_P_ID = "extra_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pk_address_select_layout);
		// 初始化加载、失败与内容视图
		View loadingView = findViewById(R.id.getNearLoadingLayout);
		View reTryView = findViewById(R.id.getNearFailLayout);
		setViews(loadingView, reTryView, findViewById(R.id.optionalAddrLv));

		// 初始化ListView
		optionAddrLv = (PullToRefreshListView) findViewById(R.id.optionalAddrLv);
		optionAddrLv.setLoadingLayoutCreator(new LoadingLayoutCreator() {
			@Override
			public LoadingLayout create(Context context, boolean isHeader, Orientation orientation) {
				// The header gets a PullToRefreshHeader and the footer a PullToRefreshFooter in
				// EMPTY_NO_MORE style.
				return isHeader ? new PullToRefreshHeader(context) : new PullToRefreshFooter(context, Style.EMPTY_NO_MORE);
			}
		});
		// Pulling works only from the end, so each refresh serves as a next-page load; onRefresh
		// does not look at isHeader.
		optionAddrLv.setMode(Mode.PULL_FROM_END);
		refreshCompoment = new PullToRefreshCompoment2<ListView>(this, optionAddrLv);
		optionAddrLv.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> listRefreshView, boolean isHeader) {
				getStadiums(new OnResultListener() {

					@Override
					public void onSuccess(WebInteractionResult result, Object aim) {
						// Each outcome (success, empty or failure) is reported to
						// refreshCompoment, with the result on success and the code and message
						// otherwise.
						refreshCompoment.onResultBack(1, "", "", 0, result);
						Stadiums stadiums = (Stadiums) aim;
						// Appends rather than replaces, so the next getStadiums call starts after
						// these items.
						mainStadiumItems.addAll(stadiums.getStadium());
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onNull(int code, String msg) {
						refreshCompoment.onResultBack(1, "", "", code, msg);
					}

					@Override
					public void onFaile(int code, String msg) {
						refreshCompoment.onResultBack(1, "", "", code, msg);
					}
				});
			}
		});
		adapter = new AddrSelectAdapter(this);
		optionAddrLv.setAdapter(adapter);

		setActionBar();
		// For the initial load, an empty response shows the fail face with 2 and a failure shows
		// it with 1, both with reClickListener attached.
		showLoadingFace("");
		getStadiums(new OnResultListener() {
			@Override
			public void onSuccess(WebInteractionResult result, Object aim) {
				showNormalFace();
				Stadiums stadiums = (Stadiums) aim;
				mainStadiumItems.addAll(stadiums.getStadium());
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onNull(int code, String msg) {
				showLoadFailFace(reClickListener, 2, "加载信息为空");
			}

			@Override
			public void onFaile(int code, String msg) {
				showLoadFailFace(reClickListener, 1, "加载数据失败，点击重新加载");
			}
		});

	}

	private void setActionBar() {
		// 设置标题
		setTitle(getString(R.string.PKAddressPrompt));
		mRightIcon.setImageResource(R.drawable.selector_option_sure);
		mRightIcon.setVisibility(View.VISIBLE);
		mRightIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				if (currentSelect >= 0) {
					Intent data = new Intent();
					// The index stays valid because the list never shrinks and currentSelect is
					// only set from a position the adapter drew.
					StadiumItem stadiumItem = mainStadiumItems.get(currentSelect);
					// StadiumItem implements Serializable, which lets it travel as an Intent
					// extra.
					data.putExtra(RES_EXTRA_STADIUM, stadiumItem);
					setResult(RESULT_OK, data);
				}
				// Runs whether or not a row was marked.
				finish();
			}
		});

	}

	@Override
	public void iconClickEvent() {
		super.iconClickEvent();
		finish();
	}

	View.OnClickListener reClickListener = new OnClickListener() {

		@Override
		public void onClick(View paramView) {

		}
	};

	private void getStadiums(OnResultListener Listener) {
		Map<String, String> getParams = new HashMap<String, String>();
		// The offset is the count already loaded: after two full pages of 20, start is "40" and
		// limit is "20". The parsed response reaches the listener's onSuccess as the aim argument,
		// which callers cast to Stadiums.
		String st = String.valueOf(mainStadiumItems.size());
		getParams.put("start", st);
		getParams.put("limit", String.valueOf(DEFAULT_PAGE_COUNT));
		WebInteractionController.getInstance().executeWebTask2("v1.0/stadium/show", getParams, null, "jsonobject_t", Stadiums.class, Listener);
	}

	class AddrSelectAdapter extends BaseAdapter {
		private Context mContext;

		@Override
		public int getCount() {
			int size = mainStadiumItems.size();
			return size;
		}

		@Override
		public Object getItem(int pos) {
			return mainStadiumItems.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		public AddrSelectAdapter(Context mContext) {
			super();
			this.mContext = mContext;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(final int pos, View view, ViewGroup paramViewGroup) {
			final StadiumItem stadiumItem = (Stadiums.StadiumItem) mainStadiumItems.get(pos);
			ViewHolder holder;
			if (view == null) {
				// A row is inflated only when no recycled view is passed in; its child views are
				// then cached in a ViewHolder stored as the view's tag.
				view = LayoutInflater.from(mContext).inflate(R.layout.view_address_item, null);
				holder = new ViewHolder();
				holder.prmopt = (TextView) view.findViewById(R.id.addrSelectPrompt);
				holder.address = (TextView) view.findViewById(R.id.addrSelectSpec);
				holder.mark = (ImageView) view.findViewById(R.id.addrSelectMark);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Only the first row shows the prompt text.
			if (pos == 0) {
				holder.prmopt.setVisibility(View.VISIBLE);
				holder.mark.setVisibility(View.INVISIBLE);
			} else {
				holder.prmopt.setVisibility(View.INVISIBLE);
			}
			// Both branches set the mark, because a recycled row still carries the visibility left
			// by the row it last showed.
			if (currentSelect == pos) {
				holder.mark.setVisibility(View.VISIBLE);
			} else {
				holder.mark.setVisibility(View.INVISIBLE);
			}
			// A tap records this row's position and redraws the list, so exactly one row shows the
			// mark.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View paramView) {
					currentSelect = pos;
					adapter.notifyDataSetChanged();
				}
			});
			holder.address.setText(stadiumItem.getName());
			return view;
		}

		class ViewHolder {
			public TextView address;
			public ImageView mark;
			public TextView prmopt;
		}
	}

	/**
	 * Holds one page of the response; getStadium's list is added to mainStadiumItems as returned.
	 */
	public class Stadiums {
		private List<StadiumItem> stadium;

		public List<StadiumItem> getStadium() {
			return stadium;
		}

		public class StadiumItem implements Serializable {
			private static final long serialVersionUID = 1L;
			private int id;
			private String name;

			public int getId() {
				return id;
			}

			public String getName() {
				return name;
			}
		}
	}

}
