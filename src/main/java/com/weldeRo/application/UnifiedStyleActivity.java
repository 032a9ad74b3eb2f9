/*
 * Provides a base activity that other screens extend. onCreate locks portrait mode, registers the
 * activity with AppManager, stores scale rates and screen size, and builds a custom action bar
 * whose title, progress bar, icon and refresh views the helper methods later drive. While resumed,
 * the activity is subscribed to EventBus, and a PushMessage is either kept in static fields to
 * replay on a later resume or shown in a dialog that counts messages and can open SelfWindow.
 * Subclasses override the empty hooks and must call setViews before the loading, failure and
 * normal view switching does anything.
 */
package com.weldeRo.application;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.weldeRo.Libtoolbox.MenuDialog;
import com.weldeRo.Libtoolbox.ProGressDialog;
import com.weldeRo.aboutSelf.SelfWindow;
import com.weldeRo.component.LoadFailCompoment;
import com.weldeRo.im.PushMessage;
import com.weldeRo.startup.RegistrationOrLoginWindow;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lint's NewApi check is suppressed for the whole class, so calls such as getActionBar compile
 * without lint errors on lower minimum SDK settings.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UnifiedStyleActivity extends ActionBarActivity {
	/**
	 * Pixel size of the default display, read once in onCreate, so these stay 0 until then;
	 * getWindowWidth and getWindowHeight read the display again on each call instead.
	 */
	protected int screenWidth, screenHeight;
	protected TextView titleTv;
	protected ProgressBar loadingPb;
	protected  ImageView iconView;
	protected ImageView refrshIv;
	protected ImageView mRightIcon;
    protected RelativeLayout increaseContainer;
	/**
	 * Created while the activity is constructed, so it posts to that thread's looper.
	 */
	protected Handler handler = new Handler();
	/**
	 * Built lazily by startProGressDialog and set back to null by stopProgressDialog, so the next
	 * start builds a new dialog with a new cancel listener.
	 */
	protected ProGressDialog proGressDialog = null;
	/**
	 * Subclasses assign this; defaultCancelListener cancels it when a progress dialog is
	 * cancelled.
	 */
	protected Request<?> mCurrentRequest;//当前执行的异步请求。
	//系统成功
	public final static  String RESULT_OK_CODE = "0";
	//系统无数据
	public final static  String RESULT_NULL_CODE = "303";
	//不符合加入比赛的要求
	public final static  String RESULT_PK_NOT_CONFORM_REQUIR = "310";
	//不能添加记录对手
	public final static  String RESULT_RECORD_RIVAL_ERROR = "311";
	/**
	 * 选手不在比赛中
	 */
	public final static String RESULT_NOTIN_CODE = "305";
	/**
	 * 该比赛不存在
	 */
	public static final String RESULT_GAME_NOT_EXIST_CODE = "303";
	/**
	 * 消息推送失败
	 */
	public final static String RESULT_PUSH_FAIL = "511";
	/**
	 * Created in onCreate and reused for every push notification this activity shows.
	 */
	MenuDialog dialog;
    static List<UnifiedStyleActivity> activityStack = new ArrayList<UnifiedStyleActivity>();
    /**
     * Static, so every activity shares one map; it stays null until the first setEvent call.
     */
    protected static Map<String, Object> mEvent = null;
	//网络错误
	public final static int T_NET_ERROR = 1;
		
	//APP错误
	public final static int T_APP_ERROR = 2;
		
	//服务器错误
	public final static int T_SERVER_ERROR = 3;

	//单打比赛
	public final static int T_SINGLE_GAME = 0;

	//双打比赛
	public final static int T_DOUBLE_GAME = 1;
	protected View loadingView;
	
	protected View loadingFailView;
	protected View normalView;
	//数据加载情况的展示的所需的成员定义
	protected AnimationDrawable mLoadAnim;//加载动画
	protected LoadFailCompoment loadFailCompoment; //加载失败的面板
	
    /**
     * The first value stored for a key wins: setEvent("a", 1) then setEvent("a", 2) leaves "a"
     * mapped to 1, because the second put is skipped.
     */
    public static void setEvent(String key, Object val){
    	if(mEvent ==null){
    		mEvent = new HashMap<String, Object>();
    	}
    	if(!mEvent.containsKey(key)){
    		mEvent.put(key, val);
    	}
    }
    
   /**
    * Pass this to startProGressDialog so that cancelling the dialog (back key) also cancels the
    * running request; a null mCurrentRequest makes it a no-op.
    */
   protected  DialogInterface.OnCancelListener defaultCancelListener = new OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			if(mCurrentRequest != null){
				mCurrentRequest.cancel();
			}
		}
	};
	
 
    /**
     * Static, so a message stored by one activity is replayed by whichever activity resumes next,
     * not only by the one that stored it.
     */
    static PushMessage interceptPushMsg;
    protected static boolean isIterceptPushMsg = false;

    /**
     * customActionBar must run here before any title, icon or loading helper, since they all use
     * the views it looks up.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		AppManager.getAppManager().addActivity(this);
		// Scale rates are the display size divided by fixed bases; a 1286-pixel-wide display gives
		// widthRate 1286 / 643 = 2.0.
		BaseApplication.widthRate = getWindowManager().getDefaultDisplay().getWidth() / 643f;
		BaseApplication.heightRate = getWindowManager().getDefaultDisplay().getHeight() / 1136f;

		customActionBar();
		
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        dialog = new MenuDialog(this);
    }

    /**
     * Registering first lets the replayed message reach this activity's own onEventMainThread,
     * which then either keeps it stored or clears it and shows the dialog.
     */
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        MobclickAgent.onResume(this);
        if(interceptPushMsg != null && isIterceptPushMsg){
            EventBus.getDefault().post(interceptPushMsg);
        }
    }

    /**
     * Unregistering on pause means only resumed activities receive push messages, so a
     * backgrounded screen never opens the dialog.
     */
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        MobclickAgent.onPause(this);
    }
    /**
     * Counts messages received while the dialog stays open; reset to 1 each time a new dialog is
     * built.
     */
    private int msgCounter = 1;
    /**
     * Runs on the main thread for each posted PushMessage; RegistrationOrLoginWindow ignores them
     * all. If a subclass asks to intercept, the message is stored for replay; otherwise the stored
     * one is cleared and the dialog is updated or shown. Example: dialog open, two more messages
     * arrive, msgCounter goes 1→2→3 and the content text is rebuilt each time.
     */
    public void onEventMainThread(PushMessage msg){
        if(!(this instanceof RegistrationOrLoginWindow)){
            if(isNeedInterceptAndPassEvent(msg)){
                interceptPushMsg = msg;
                isIterceptPushMsg = true;
            }else{
                interceptPushMsg = null;
                isIterceptPushMsg = false;
                // An open dialog only gets its text refreshed; the click and dismiss listeners
                // from when it was first shown stay in place.
                if(dialog.isDialogShowing()){
                    msgCounter ++;
                    dialog.reInitDialogContent(getString(R.string.PushMsgNotifyContent , msgCounter));
                }else{
                    msgCounter = 1;
                    // A SelfWindow already on page 3 refreshes that page directly instead of
                    // asking the user.
                    if(this instanceof SelfWindow &&((SelfWindow)this).getCurrentPage() ==3){
                        ((SelfWindow)this).showSpecPage(3);
                    }else{
                        dialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // button2 leads to page 3 of SelfWindow, either in place or by
                                // starting it; button1 just closes the dialog.
                                if (v.getId() == R.id.button2) {
                                    if(UnifiedStyleActivity.this instanceof SelfWindow){
                                        ((SelfWindow)UnifiedStyleActivity.this).showSpecPage(3);
                                        dialog.dismiss();
                                    }else{
                                        Map<String,Object> switchParams = new HashMap<String, Object>();
                                        // Passed as an Integer extra under "showDetails" by
                                        // switchActivity.
                                        switchParams.put("showDetails",3);
                                        switchActivity(SelfWindow.class,switchParams);
                                        dialog.dismiss();
                                        // The current activity finishes after switching only when
                                        // the subclass opts in through isFinishSelfOnToMsg.
                                        if(isFinishSelfOnToMsg()){
                                            finish();
                                        }
                                    }
                                } else if (v.getId() == R.id.button1) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        dialog.initUI(getString(R.string.PushMsgNotifyTitle), getString(R.string.PushMsgNotifyContent,msgCounter), getString(R.string.PushMsgOptionSure), getString(R.string.PushMsgOptionCancel));
                        // Reports false on dismiss to pair with the true passed just before
                        // showing, so subclasses can track when the dialog is visible.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                msgDialogActivity(false);
                            }
                        });
                        msgDialogActivity(true);
                        dialog.showDialog(false);
                    }
                }
            }
        }
    }
    /**
     * Empty hook called with true before the push dialog is shown and false when it is dismissed.
     */
    protected void msgDialogActivity(boolean isShow) {

    }

    /**
     * Default false means no message is ever stored for replay unless a subclass overrides this.
     */
    protected  boolean isNeedInterceptAndPassEvent(PushMessage msg){
        return false;
    }
    protected boolean isFinishSelfOnToMsg(){
        return false;
    }
    /**
     * Replaces the action bar content with an inflated layout; inflating with a null parent means
     * the layout's root layout parameters are not applied. Overriding this without looking up the
     * same views leaves the fields null for the helpers below.
     */
    @SuppressLint({ "InflateParams", "NewApi" })
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void customActionBar(){
		View customView = LayoutInflater.from(this).inflate(R.layout.service_action_title, null);
		getActionBar().setCustomView(customView);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        titleTv = (TextView) customView.findViewById(R.id.action_bar_service_title);
		loadingPb = (ProgressBar) customView.findViewById(R.id.action_bar_wait_progressbar);
		// INVISIBLE keeps the progress bar's space in the bar until invokeLoading shows it.
		loadingPb.setVisibility(View.INVISIBLE);
		iconView = (ImageView) customView.findViewById(R.id.action_bar_icon);
		iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iconClickEvent();
			}
		});
		refrshIv = (ImageView) customView.findViewById(R.id.action_bar_refresh_iv);
        increaseContainer = (RelativeLayout) customView.findViewById(R.id.increaseable_view_container);
		refrshIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnClickEvent();
			}
		});

		mRightIcon = (ImageView)findViewById(R.id.actionBar_rightIcon);

	}

    /**
     * Each call appends another view; nothing removes earlier ones.
     */
    protected void addActionMenuOnRight(View add){
        increaseContainer.addView(add);
    }
    /**
     * Overloads Activity.setTitle with a String parameter, so String arguments pick this version
     * and update the custom title view; it returns this for chaining.
     */
    protected UnifiedStyleActivity setTitle(String meg){
        titleTv.setText(meg);
		return this;
    }

	public void customTitle(String msg){
		setTitle(msg);
	}

	/**
	 * INVISIBLE rather than GONE keeps the icon's space, so the title does not shift.
	 */
	public void showBackIcon(boolean isShow){
		iconView.setVisibility(isShow?View.VISIBLE:View.INVISIBLE);
	}

	public  void setMenu(int redId,View.OnClickListener ls){
		mRightIcon.setVisibility(View.VISIBLE);
		mRightIcon.setImageResource(redId);
		mRightIcon.setOnClickListener(ls);
	}

    /**
     * Pairs with the addActivity call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

	protected void update(){}
	
	/**
	 * Hook fired by the refresh icon in the action bar.
	 */
	protected void btnClickEvent(){
	}
	public UnifiedStyleActivity setIcon(int resId){
		iconView.setImageResource(resId);
		return this;
	}
	/**
	 * Uses a two-digit year and the default time zone; 0 ms in a UTC zone gives "70-01-01
	 * 00:00:00". A new formatter per call avoids sharing formatter state between callers.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDateString(long milliSeconds){
		SimpleDateFormat dateFormater = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		Date date = new Date(milliSeconds);
		return dateFormater.format(date);	
	}
	
	/**
	 * The progress bar and refresh icon swap places; stopLoading reverses this.
	 */
	protected void invokeLoading(){
        loadingPb.setVisibility(View.VISIBLE);
        refrshIv.setVisibility(View.GONE);
	}
	protected void stopLoading(){
        loadingPb.setVisibility(View.GONE);
		refrshIv.setVisibility(View.VISIBLE);
	}
	/**
	 * The order of checks matters: String, Boolean and Integer are also Serializable, so they are
	 * tested first to use their specific putExtra overloads. Values of other types, and null
	 * values, fail every instanceof test and are not added.
	 */
	public void switchActivity(Class<?> to,Map<String,Object> pars){
		Intent intent = new Intent(this,to);
		if(pars !=null ){
			Set<String> keys = pars.keySet();
			for(String key : keys){
				if(pars.get(key) instanceof String){
					intent.putExtra(key, (String)pars.get(key));
				}else if(pars.get(key) instanceof Boolean){
					intent.putExtra(key, (Boolean)pars.get(key));
				}else if(pars.get(key) instanceof Integer){
					intent.putExtra(key, (Integer)pars.get(key));
				}else if(pars.get(key) instanceof Serializable){
					intent.putExtra(key, (Serializable)pars.get(key));
				}
			}
		}
		startActivity(intent);
	}
	
	/**
	 * Same mapping as above, but the started activity's result comes back through onActivityResult
	 * with requestCode.
	 */
	public void switchActivity(Class<?> to,Map<String,Object> pars,int requestCode){
		Intent intent = new Intent(this,to);
		if(pars !=null ){
			Set<String> keys = pars.keySet();
			for(String key : keys){
				if(pars.get(key) instanceof String){
					intent.putExtra(key, (String)pars.get(key));
				}else if(pars.get(key) instanceof Boolean){
					intent.putExtra(key, (Boolean)pars.get(key));
				}else if(pars.get(key) instanceof Integer){
					intent.putExtra(key, (Integer)pars.get(key));
				}else if(pars.get(key) instanceof  Serializable){
					intent.putExtra(key,(Serializable)pars.get(key));
				}else if(pars.get(key) instanceof int[]){
					intent.putExtra(key,(int[])pars.get(key));
				}
			}
		}
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Every value is put as a Parcelable with no type checks.
	 */
	public void switchActivity2(Class<?> to,Map<String,Parcelable> pars){
		Intent intent = new Intent(this,to);
		if(pars !=null ){
			Set<String> keys = pars.keySet();
			for(String key : keys){
				intent.putExtra(key, pars.get(key));
			}
		}
		startActivity(intent);
	}
	
	/**
	 * Every value is put as a Serializable with no type checks.
	 */
	public void switchActivity3(Class<?> to, Map<String, Serializable> pars){
		Intent intent = new Intent(this, to);
		if(pars != null){
			Set<String> keys = pars.keySet();
			for(String key : keys){
				intent.putExtra(key, pars.get(key));
			}
		}
		startActivity(intent);
	}
	
	/**
	 * The cancel listener and dialog settings are applied only when the dialog is created; while
	 * one exists, later calls change only the message, so a new listener passed then is ignored.
	 */
	public void startProGressDialog(String message, OnCancelListener listener){
		if(proGressDialog == null){
			proGressDialog = ProGressDialog.createDialog(this);
			proGressDialog.setCancelable(true);
			proGressDialog.setCanceledOnTouchOutside(false);
			proGressDialog.setOnCancelListener(listener);
		}
		proGressDialog.setMessage(message);
		proGressDialog.show();
	}
	
	public OnCancelListener getDefaultCancelListener(){
		return defaultCancelListener;
	}
	
	/**
	 * Setting the field to null makes the next startProGressDialog build a new dialog; any
	 * exception thrown while dismissing is ignored.
	 */
	public void stopProgressDialog(){
		try {
			if(proGressDialog != null){
				if(proGressDialog.isShowing()){
					proGressDialog.dismiss();
				}
				proGressDialog = null;
			}
		} catch (Exception e) {
		}
		
	}
	/**
	 * Shows the same short toast as toastMsg.
	 */
	protected void toastMessage(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	//自定义功能
	public void  iconClickEvent(){
		
	}

	public  int getWindowWidth(){
		return getWindowManager().getDefaultDisplay().getWidth();
	}

	public  int getWindowHeight(){
		return getWindowManager().getDefaultDisplay().getHeight();
	}

	/**
	 * Network and app errors show fixed text and return; every other errType, T_SERVER_ERROR
	 * included, falls through to the code mapping below.
	 */
	public  void dealResultCode(int errType,String errCode){
		if(T_NET_ERROR==errType){
			toastMsg("网络错误或服务器错误");
			return;
		}else	if(T_APP_ERROR==errType){
			toastMessage("APP内部错误");
			return;
		}
		dealResultCode(errCode);
	}

	/**
	 * A null or non-numeric result leaves code at -1; "abc" shows the unknown-code toast with -1.
	 * Codes with no case, such as 311, 405 or 0, also reach the default branch.
	 */
	public void dealResultCode(String result){
		int code = -1;
		try {
			code = Integer.parseInt(result);
		} catch (Exception e) {
		}
		switch (code) {
		case 201:
			toastMessage("验证码错误或过期");
			break;
		case 202:
			toastMessage("用户不存在或密码错误");
			break;
		case 203:
			toastMessage("用户不存在");
			break;
		case 204:
			toastMessage("用户已存在");
			break;
		case 205:
			toastMessage("用户未登陆");
			break;
		case 206:
			toastMessage("用户图片过大");
			break;
			/************好友**************/
		case 211:
			toastMessage("好友不存在");
			break;
		case 221:
			toastMessage("更新消息状态失败");
			break;

		/*************比赛*************/
		case 303:
			toastMessage("比赛不存在");
			break;
		case 304:
			toastMessage("比赛已经存在");
			break;
		case 305:
			toastMessage("选手不在比赛中");
			break;
		case 306:
			toastMessage("好友已在比赛中,不能重复添加");
			break;
		case 307:
			toastMessage("该比赛的此位置已经有人");
			break;
		case 308:
			toastMessage("选手不能退出比赛");
			break;
		case 309:
			toastMessage("该比赛没有分享到附近");
			break;
		case 310:
			toastMessage("不符合加入比赛的要求");
			break;
		case 312:
			toastMessage("上传比分失败，存在上几轮或者上几局没有比分");
			break;
		case 313:
			toastMessage("比赛已经确认，或者队友已经确认");
			break;
		case 314:
			toastMessage("比赛成绩上传不能为空");
			break;
		case 315:
			toastMessage("不存在该比分");
			break;
		case 316:
			toastMessage("用户存在正在进行的比赛");
			break;
		case 317:
			toastMessage("我存在正在进行的比赛");
			break;
		case 318:
			toastMessage("对手存在正在进行的比赛");
			break;
		case 319:
			toastMessage("比赛的该位置没有人");
			break;
		case 320:
			toastMessage("只能创建者才能结束比赛");
			break;
		case 321:
			toastMessage("比分已经确认完毕");
			break;
		case 322:
			toastMessage("比分格式不正确");
			break;
		case 323:
			toastMessage("人数不够,选手已经退出比赛");
			break;
		/***********战队*************/
		case 401:
			toastMessage("战队参数错误");
			break;
		case 402:
			toastMessage("战队不存在");
			break;
		case 403:
			toastMessage("不是战队创建者");
			break;
		case 404:
			toastMessage("不能移除创建者");
			break;

		case 406:
			toastMessage("战队头像过大");
			break;
		/************战队挑战***************/
		case 411:
			toastMessage("战队挑战记录不存在");
			break;
		case 412:
			toastMessage("无权操作挑战记录");
			break;
		case 413:
			toastMessage("战队布阵双方队伍数量不一致");
			break;
		case 414:
			toastMessage("不处于布阵阶段");
			break;
		case 415:
			toastMessage("处于布阵阶段");
			break;
		case 420:
			toastMessage("战队比分上传流程错误");
			break;
		/************短信*************/
		case 501:
			toastMessage("验证码发送失败");
			break;
		case 511:
			toastMessage("消息推送失败");
			break;
		default:
			toastMessage("未知错误码  " + code + " 请升级到最新版本");
			break;
		}
	}
	public void toastMsg(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The error's details are not examined; every VolleyError gives the same toast.
	 */
	public  void handInternalError(VolleyError error){
		toastMsg("网络错误");
	}
	/**
	 * Values other than T_NET_ERROR and T_APP_ERROR show nothing.
	 */
	public  void handError(int errCode){
		switch (errCode) {
			case T_NET_ERROR:
				toastMsg("网络错误或服务器错误");
				break;
			case T_APP_ERROR:
				toastMessage("APP内部错误");
				break;
		}
	}

	/**
	 * The Pair flags choose which sides to change: Pair(true, false) sets only the width and keeps
	 * the current height. The view must already have layout parameters.
	 */
	public static void customViewLayoutParams(View container,int w,int h,  Pair<Boolean,Boolean> isCustom){
		ViewGroup.LayoutParams viewParams = container.getLayoutParams();
		if(isCustom.first){
			viewParams.width = w;
		}
		if(isCustom.second){
			viewParams.height = h;
		}
		container.setLayoutParams(viewParams);

	}

	/**
	 * 以像素为单位测量view的宽高
	 * @param container
	 * @return 返回的是<宽，高>
	 */

	public static Pair<Integer,Integer> measureView(View container) {
		// UNSPECIFIED specs let the view report its wanted size with no limit; measure overwrites
		// the view's previously measured size.
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		container.measure(width, height);
		int h = container.getMeasuredHeight();
		int w = container.getMeasuredWidth();
		return new Pair<Integer,Integer>(w,h);
	}

	public static int measureViewHeight(View container) {
		// AT_MOST with size 0 limits the width to at most 0 pixels, and the height is measured
		// under that limit with no height bound.
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST);
		int height = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		container.measure(width, height);
		int h = container.getMeasuredHeight();

		return h;
	}

	/**
	 * The result is cast to int, so fractions are dropped: 3 dp at density 1.5 gives 4.5, returned
	 * as 4.
	 */
	public int dp2px(int  dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, getResources().getDisplayMetrics());
	}

	/**
	 * The loading view must contain R.id.loading_icon with an AnimationDrawable background, or the
	 * cast here fails. Until this runs, the three show methods do nothing, since each checks that
	 * all three views are set.
	 */
	protected void setViews(View loading,View loadingFail,View normal){
		this.loadingView = loading;
		mLoadAnim = (AnimationDrawable)loadingView.findViewById(R.id.loading_icon).getBackground();
		this.loadingFailView = loadingFail;
		loadFailCompoment = new LoadFailCompoment(loadingFailView);
		this.normalView = normal;
	}

	/**
	 * Leaves normalView's visibility unchanged and restarts the loading animation.
	 */
	protected void showLoadingFace(String loadingInfo){
		if(loadingFailView !=null && loadingView!=null && normalView !=null){
			loadingFailView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			mLoadAnim.start();
			TextView infoTv = (TextView)loadingView.findViewById(R.id.id_tv_loadingmsg);
			infoTv.setText(loadingInfo);
		}
	}

	/**
	 * 展示加载失败的界面
	 * @param listener
	 * @param faileType
	 * @param failInfo
     */
	protected void showLoadFailFace(View.OnClickListener listener,int faileType,String failInfo){
		// The click listener is attached only when faileType is 1; other types show the text
		// without this call setting a listener.
		if(loadingFailView !=null && loadingView!=null && normalView !=null){
			loadFailCompoment.setShowFailInfo(failInfo);
			loadingFailView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			normalView.setVisibility(View.GONE);
			if(faileType == 1){
				loadFailCompoment.setOnScreenClikListener(listener,false);
			}
		}
	}

	protected void showNormalFace(){
		if(loadingFailView !=null && loadingView!=null && normalView !=null){
			loadingFailView.setVisibility(View.GONE);
			normalView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * An empty or null URL shows the default avatar at once. Otherwise the image is loaded from
	 * the API server, and the callback reads objects[0] as the error code and objects[1] as the
	 * bitmap. The bitmap is applied only if the view's tag still equals relativeUrl, so callers
	 * must set that tag; a view reused for another URL before the load ends keeps its newer image.
	 */
	public static void loadUserAvatar(final String relativeUrl, final ImageView aimIv){
		if(aimIv !=null){
			if(TextUtils.isEmpty(relativeUrl)){
				aimIv.setImageResource(R.drawable.ic_default_avatarpic);
			}else{
				String selfUrl  = DBConfiguration.apiServer + relativeUrl;
				WebInteractionController.getInstance().loadImgae(selfUrl,new WebInteractionController.Function() {
					@Override
					public void callback(Object... objects) {
						int errCode = (Integer)objects[0];
						if(errCode ==0){
							Bitmap bm = (Bitmap)objects[1];
							if(aimIv.getTag() instanceof String && ((String)aimIv.getTag()).equals(relativeUrl)){
								aimIv.setImageBitmap(bm);
							}
						}
					}
				});
			}
		}
	}
	/**
	 * Downloads from realUrl but matches the view's tag against url, so the tag must be set to
	 * url.
	 */
	public static void loadUserAvatar(final String realUrl,final String url, final ImageView aimIv){
		if(aimIv !=null){
			if(TextUtils.isEmpty(realUrl)){
				aimIv.setImageResource(R.drawable.ic_default_avatarpic);
			}else{
				String selfUrl  = DBConfiguration.apiServer + realUrl;
				WebInteractionController.getInstance().loadImgae(selfUrl,new WebInteractionController.Function() {
					@Override
					public void callback(Object... objects) {
						int errCode = (Integer)objects[0];
						if(errCode ==0){
							Bitmap bm = (Bitmap)objects[1];
							if(aimIv.getTag() instanceof String && ((String)aimIv.getTag()).equals(url)){
								aimIv.setImageBitmap(bm);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Holds the int given at construction; getActionType returns it unchanged.
	 */
	public static  class GameStatusChangeTransaction{

		private int  gameType;

		public GameStatusChangeTransaction(int gameType){
			this.gameType = gameType;
		}

		public int getActionType(){
			return gameType;
		}
	}

	/**
	 * Holds the int given at construction, exposed unchanged through getActionType.
	 */
	public static  class FinishGameSuccessTransaction{

		private int gameType;

		public FinishGameSuccessTransaction(int gameType){
				this.gameType = gameType;
		}

		public int getActionType(){
			return  gameType;
		}
	}
}
