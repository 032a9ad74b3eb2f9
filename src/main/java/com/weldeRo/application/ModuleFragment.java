/*
 * Base fragment for the app's modules. It keeps the host activity from onAttach and lets
 * subclasses register three views, then switch between a loading, a failure and a normal face. It
 * passes progress dialogs, result codes and action bar titles to the host when the host is of a
 * known type. A static map of keys, shared by every instance, acts as a set of refresh flags.
 * Helpers start activities with extras, load avatars checked against the image view's tag, and set
 * up pull-to-refresh lists; the face methods return silently until setViews has run.
 */
package com.weldeRo.application;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.weldeRo.Libtoolbox.MenuDialog;
import com.weldeRo.aboutSelf.SelfWindow;
import com.weldeRo.component.LoadFailCompoment;
import com.weldeRo.component.PullToRefreshCompoment2;
import com.weldeRo.playerkiller.DataDetailWindow;
import com.weldeRo.team.TeamMoreWindow;
import com.weldeRo.toolBox.pulltorefresh.IPullToRefresh;
import com.weldeRo.toolBox.pulltorefresh.LoadingLayout;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshBase;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshFooter;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshHeader;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class ModuleFragment extends Fragment {

	/**
	 * Set in onAttach and null before it, so the launch, toast, dialog and action bar helpers need
	 * the fragment attached.
	 */
	protected Activity mAttachActivity;

	private static final String TAG = "ModuleFragment";

	protected static final String ARGUMENT = "argument";

	protected int DEFAULT_REQUIR_PAGE = 10;
	
	/**
	 * Built by defaultCustomPullRefresh; it stays null until a subclass calls that method.
	 */
	protected PullToRefreshCompoment2<ListView> defaultRefreshCompoment;

	protected View loadingView, loadingFailView, normalView;

	protected AnimationDrawable mLoadAnim;

	protected LoadFailCompoment loadFailCompoment;

	/**
	 * Cancelled by defaultCancelListener when the user cancels the dialog from showProGress;
	 * subclasses assign it when they send a request.
	 */
	protected Request<?> currentRequest = null;
	/**
	 * Title text: onResume hands it to the action bar of known hosts, and the multi-fragment
	 * activity uses it as the window title.
	 */
	public abstract String getTheme();

	public abstract View getMainFace();

	public void refresh() {
	}
	
	public abstract void onModuleStart();

	public void onStateResume() {
	}

	public void onStatePause() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAttachActivity = activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Log.v(TAG, "onResume()");
		// Only these three host types get their action bar retitled; any other host keeps its
		// current title.
		if (mAttachActivity instanceof SelfWindow) {
			((SelfWindow) mAttachActivity).customActionbar(getTheme());
		}else if(mAttachActivity instanceof DataDetailWindow){
			((DataDetailWindow) mAttachActivity).customActionbar(getTheme());
		}else if(mAttachActivity instanceof TeamMoreWindow){
			((TeamMoreWindow) mAttachActivity).customActionbar(getTheme());
		}
	}

	protected DialogInterface.OnCancelListener defaultCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			if (currentRequest != null) {
				currentRequest.cancel();
			}
		}
	};

	/**
	 * Shared by every instance and kept for the life of the process: a key stays set until
	 * delRefreshEvent removes it.
	 */
	public static Map<String, Object> refreshEvent = new HashMap<String, Object>();

	/**
	 * The first value for a key wins: setRefreshEvent("a", 1) followed by setRefreshEvent("a", 2)
	 * still holds 1.
	 */
	public static void setRefreshEvent(String key, Object object) {
		if (!refreshEvent.containsKey(key)) {
			refreshEvent.put(key, object);
		}
	}

	public static boolean checkRefreshEvent(String key) {
		return refreshEvent.containsKey(key);
	}

	/**
	 * Removing a key that is absent does nothing.
	 */
	public static void delRefreshEvent(String key) {
		if (refreshEvent.containsKey(key)) {
			refreshEvent.remove(key);
		}
	}

	/**
	 * The loading view must contain a child with id loading_icon whose background is an
	 * AnimationDrawable, otherwise the lookup or the cast throws. Call this before any of the face
	 * methods.
	 */
	protected void setViews(View loading, View loadingFail, View normal) {
		loadingView = loading;
		mLoadAnim = (AnimationDrawable) loadingView.findViewById(
				R.id.loading_icon).getBackground();
		loadingFailView = loadingFail;
		loadFailCompoment = new LoadFailCompoment(loadingFailView);
		normalView = normal;
	}

	/**
	 * After each face method exactly one of the three views is visible; this one also starts the
	 * loading animation.
	 */
	protected void showLoadingFace(String showWords) {
		if (loadingFailView == null || loadingView == null || normalView == null) {
			return;
		}

		mLoadAnim.start();
		loadingFailView.setVisibility(View.GONE);
		normalView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	protected boolean isMsgDialogShowing = false;

	/**
	 * Only failType 1 passes the listener to the failure component; other types show the message
	 * and leave the click handling as it was.
	 */
	protected void showLoadFailFace(View.OnClickListener listener,
			int failType, String info) {
		if (loadingFailView == null || loadingView == null || normalView == null) {
			return;
		}

		loadingFailView.setVisibility(View.VISIBLE);
		normalView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);

		loadFailCompoment.setShowFailInfo(info);

		if (failType == 1) {
			loadFailCompoment.setOnScreenClikListener(listener, false);
		}
	}

	/**
	 * Works like the String variant, but resolves the text only while the fragment is added,
	 * because getString throws when it is detached; in that case the previous message stays.
	 */
	protected void showLoadFailFace(View.OnClickListener listener,
			int failType, int strRsId) {
		if (loadingFailView == null || loadingView == null || normalView == null) {
			return;
		}

		loadingFailView.setVisibility(View.VISIBLE);
		normalView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);

		if(isAdded()){
			loadFailCompoment.setShowFailInfo(getString(strRsId));
		}
		

		if (failType == 1) {
			loadFailCompoment.setOnScreenClikListener(listener, false);
		}
	}

	protected void showNormalFace() {
		if (loadingFailView == null || loadingView == null || normalView == null) {
			return;
		}

		loadingFailView.setVisibility(View.GONE);
		normalView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}

	/********************************************** Activity Sructure *****************************************/
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void switchActivity(Class<?> to, Map<String, Object> pars) {
		// Each value is put by its runtime type, checked in the order String, Boolean, Integer,
		// then Serializable; null values and values of any other type are dropped without notice.
		// For example {"id": 5, "name": "x"} gives an int extra and a String extra.
		Intent intent = new Intent(mAttachActivity, to);
		if (pars != null) {
			Set<String> keys = pars.keySet();
			for (String key : keys) {
				if (pars.get(key) instanceof String) {
					intent.putExtra(key, (String) pars.get(key));
				} else if (pars.get(key) instanceof Boolean) {
					intent.putExtra(key, (Boolean) pars.get(key));
				} else if (pars.get(key) instanceof Integer) {
					intent.putExtra(key, (Integer) pars.get(key));
				} else if (pars.get(key) instanceof Serializable) {
					intent.putExtra(key, (Serializable) pars.get(key));
				}
			}
		}
		startActivity(intent);
	}

	@SuppressWarnings("rawtypes")
	public void switchActivity2(Class<?> to, Map<String, Parcelable> pars) {
		Intent intent = new Intent(mAttachActivity, to);
		if (pars != null) {
			Set<String> keys = pars.keySet();
			for (String key : keys) {
				intent.putExtra(key, pars.get(key));
			}
		}
		startActivity(intent);
	}

	@SuppressWarnings("rawtypes")
	public void switchActivity3(Class<?> to, Map<String, Serializable> pars) {
		Intent intent = new Intent(mAttachActivity, to);
		if (pars != null) {
			Set<String> keys = pars.keySet();
			for (String key : keys) {
				intent.putExtra(key, pars.get(key));
			}
		}
		startActivity(intent);
	}

	protected void toastMsg(String message) {
		Toast.makeText(mAttachActivity, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only a UnifiedStyleActivity host shows a dialog; cancelling it runs defaultCancelListener,
	 * which cancels currentRequest.
	 */
	protected void showProGress(String message) {
		if (mAttachActivity instanceof UnifiedStyleActivity) {
			((UnifiedStyleActivity) mAttachActivity).startProGressDialog(
					message, defaultCancelListener);
		}
	}

	protected void hideProGress() {
		if (mAttachActivity instanceof UnifiedStyleActivity) {
			((UnifiedStyleActivity) mAttachActivity).stopProgressDialog();
		}
	}

	/**
	 * Static, so it works without a fragment instance. A null or empty path shows the default
	 * avatar at once; otherwise the path is appended to DBConfiguration.apiServer and fetched. The
	 * caller must set the view's tag to relativeUrl beforehand, or the loaded bitmap is never
	 * applied.
	 */
	public static void loadUserAvatar(final String relativeUrl,
			final ImageView aimIv) {
		if (TextUtils.isEmpty(relativeUrl)) {
			aimIv.setImageResource(R.drawable.ic_default_avatarpic);
			return;
		}

		String selfUrl = new StringBuilder(String.valueOf(DBConfiguration.apiServer)).append(
				relativeUrl).toString();
		WebInteractionController.getInstance().loadImgae(selfUrl,
				new WebInteractionController.Function() {

					@Override
					public void callback(Object... objects) {
						// objects[0] is an error code and 0 means success, with objects[1] holding
						// the Bitmap; on any other code the view keeps its current image.
						int errCode = (Integer) objects[0];
						if (errCode == 0) {
							Bitmap bm = (Bitmap) objects[1];
							// Only apply if the view still expects this avatar
							if (aimIv.getTag() != null
									&& aimIv.getTag() instanceof String
									&& ((String) aimIv.getTag())
											.equals(relativeUrl)) {
								aimIv.setImageBitmap(bm);
							}
						}
					}
				});
	}

	/**
	 * Hides the action bar, then runs a zero-distance 10 ms animation on the root view only as a
	 * delay, so that actionBehindForeplay runs when it ends on a later frame. actionBackFromSearch
	 * shows the bar again.
	 */
	protected void toSearchFragmentForeplay(View rootView) {
		mAttachActivity.getActionBar().hide();
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 0);
		animation.setDuration(10);
		animation.setFillAfter(true);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				actionBehindForeplay();
			}
		});

		// Unlike startAnimation, setAnimation starts the animation only when the view is next
		// drawn.
		rootView.setAnimation(animation);
	}
	/**
	 * Hook for subclasses, called when the delay animation ends; it does nothing here.
	 */
	protected void actionBehindForeplay() {

	}

	protected void actionBackFromSearch() {
		mAttachActivity.getActionBar().show();
	}

	/**
	 * The cast truncates the result: 10 dp at density 2.0 gives 20 px, and 1 dp at density 1.5
	 * gives 1 px. getResources needs the fragment to be attached.
	 */
	public int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Headers use PullToRefreshHeader and footers use PullToRefreshFooter in the EMPTY_NO_MORE
	 * style. The view must wrap a ListView for the cast below to hold. Each call replaces the
	 * earlier defaultRefreshCompoment.
	 */
	protected void defaultCustomPullRefresh(PullToRefreshBase<?> aimPullView,
			IPullToRefresh.Mode mode) {
		aimPullView
				.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {
					@Override
					public LoadingLayout create(Context context,
							boolean headerOrFooter, PullToRefreshBase.Orientation orientation) {
						return headerOrFooter ? new PullToRefreshHeader(
								context) : new PullToRefreshFooter(context,
								PullToRefreshFooter.Style.EMPTY_NO_MORE);
					}
				});
		aimPullView.setMode(mode);
		defaultRefreshCompoment = new PullToRefreshCompoment2<ListView>(
				mAttachActivity, (PullToRefreshBase<ListView>) aimPullView);
		
	}

	/**
	 * button2 runs clickListener and then dismisses the dialog; button1 only dismisses it, and
	 * other ids do nothing. clickListener must be non-null, since button2 calls it without a
	 * check.
	 */
	protected void showPromptDialog(String title, String context,
			String noText, String yesText, final View.OnClickListener clickListener) {
		final MenuDialog dialog = new MenuDialog(mAttachActivity);
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (view.getId() == R.id.button2) {
					clickListener.onClick(view);
					dialog.dismiss();
				} else if (view.getId() == R.id.button1) {
					dialog.dismiss();
				}
			}
		};
		dialog.setOnClickListener(listener);
		dialog.initUI(title, context, yesText, noText);
		dialog.showDialog();
	}
	/**
	 * Ignored when the host is not a UnifiedStyleActivity.
	 */
	protected void dealResultCode(int errType,String errCode) {
		if (mAttachActivity instanceof UnifiedStyleActivity) {
			((UnifiedStyleActivity) mAttachActivity).dealResultCode(errType,errCode);
		}
	}

	/**
	 * Records whether the host shows a message dialog, for subclasses to consult.
	 */
	public void msgDialogActivity(boolean isShow){
		Log.v(TAG, "msgDialogActivity : "+isShow);
		this.isMsgDialogShowing = isShow;
	}
	public static ModuleFragment newInstance(Object params) {
		return null;
	};
	
	/**
	 * Returns "" when the fragment is detached instead of letting getString throw, so callers
	 * cannot tell this apart from an empty resource.
	 */
	protected String selfGetString(int strResId) {
		if(!isAdded()){
			return "";
		}
		return getString(strResId);
	}
}
