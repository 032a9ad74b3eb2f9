/*
 * Runs the competition screen: a ViewPager of four fragments (doubles, singles, scores, nearby)
 * tied to a bottom RadioGroup, plus a custom action bar with a back icon, a QR scan button and a
 * share-location button. Checking a radio button moves the pager. A page selection checks the
 * matching button, resumes the new fragment, pauses the old one, and sets the action-bar buttons
 * from the sub-view index the doubles and singles fragments last reported. onActivityResult routes
 * QR scans, contact picks and game-status results by request code to the fragments or to page
 * switches.
 */
package com.weldeRo.playerkiller;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldeRo.Libtoolbox.PersonInfoDialog;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.contactBook.ContactBookItem;
import com.weldeRo.contactBook.ContactChooseWindow;
import com.weldeRo.playerkiller.state.CompJoiningDoubleState;
import com.weldeRo.playerkiller.state.CompetitionState;
import com.weldeRo.playerkiller.state.ICompetitionState;
import com.weldeRo.playerkiller.state.event.CompStatatusChangeEvent;
import com.weldeRo.toolBox.QRCodeScan2.CaptureActivity;
import com.drateRen.application.R;
import com.gitonway.lee.niftynotification.lib.Configuration;
import com.gitonway.lee.niftynotification.lib.Effects;
import com.gitonway.lee.niftynotification.lib.NiftyNotificationView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <b>描述</b>
 * <p>比赛主窗口，分为单人参加、双人参加分别创建</p>
 * 
 */
@SuppressLint("ResourceAsColor") 
public class PlayerKillerWindow extends UnifiedStyleActivity  implements ISelectContactable,IPageSwitchable{	
	 

	/**
	 * Values of the "bytype" parameter read from a scanned QR code, compared in
	 * switchToSelectPosByQRResult.
	 */
	public static final String SINGLE_COMP_FLAG="0";//单人参加
	public static final String DOUBLE_COMP_FLAG="1";//双人参赛
	/**
	 * Set by selectContact and called from onActivityResult only on a successful result that
	 * carries data.
	 */
	public interface ContactSelectListener{
		public abstract  void onSelectFinish(ContactBookItem contact);
	}
	private static final String TAG="PlayerKillerWindow";
	/**
	 * Serves the fixed fragment list to the pager; the titles argument is accepted but not kept,
	 * and getItem returns null when the list is null or empty.
	 */
	public static class CustomFragmentPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> mFragments;

		public CustomFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) { 
			super(fm);
			mFragments = fragments;
		}
 

		@Override
		public Fragment getItem(int position) {
			return mFragments != null && mFragments.size() != 0 ? mFragments.get(position) : null;
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}

	private static final int SCANNIN_GREQUEST_CODE = 0X1 ;	//二维码扫描请求码
	/**
	 * <b>描述</b>
	 * <p>默认返回监听，关闭窗口</p>
	  */
	public View.OnClickListener mDefaultClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	private RadioButton doubleCompSel;
	private RadioButton singleCompSel;
	private RadioButton dataSel;
	private RadioButton nearSel;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playerkiller_layout);
		
		doubleCompSel = (RadioButton)findViewById(R.id.doublesPlayRb);
		singleCompSel = (RadioButton) findViewById(R.id.singlePlayRb);
		dataSel = (RadioButton)findViewById(R.id.scoreRb);
		nearSel = (RadioButton)findViewById(R.id.nearRb);
		// radioResIds holds button ids by page offset so onPageSelected can check the button for a
		// page index; this order must match the order fragments are added to mFragments below.
		radioResIds[0]=R.id.doublesPlayRb;
		radioResIds[1]=R.id.singlePlayRb;
		radioResIds[2]=R.id.scoreRb;
		radioResIds[3]=R.id.nearRb;
		for(int i=0;i<radioResIds.length;i++){
			idOffsetMaps.put(radioResIds[i], i);
		}
		bottomRg  = (RadioGroup) findViewById(R.id.bottomRGroup);
		// Checked before the listener is attached, so this initial selection does not try to move
		// mFragmentPager, which is still null here; the highlight color is therefore set by hand
		// on the next line.
		bottomRg.check(doubleCompSel.getId());
		doubleCompSel.setTextColor(Color.parseColor("#f15e4e"));
		bottomRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// All four labels are reset to gray first, then the checked one is highlighted.
				doubleCompSel.setTextColor(Color.GRAY);
				singleCompSel.setTextColor(Color.GRAY);
				dataSel.setTextColor(Color.GRAY);
				nearSel.setTextColor(Color.GRAY );
				switch (checkedId) {
				case R.id.doublesPlayRb:
					mFragmentPager.setCurrentItem(0,true);
					doubleCompSel.setTextColor(Color.parseColor("#f15e4e"));
					break;
				case R.id.singlePlayRb:
					mFragmentPager.setCurrentItem(1,true);
					singleCompSel.setTextColor(Color.parseColor("#f15e4e"));
					break;
				case R.id.scoreRb:
					mFragmentPager.setCurrentItem(2,true);
					dataSel.setTextColor(Color.parseColor("#f15e4e"));
					break;
				case R.id.nearRb:
					mFragmentPager.setCurrentItem(3,true);
					// The nearby page also gets onModuleStart here, which sets the action-bar
					// title; onPageSelected calls it as well.
					localFragment.onModuleStart();
					nearSel.setTextColor(Color.parseColor("#f15e4e"));
					break;

				default:
					break;
				}
			}
		});
		// Must run before any page or sub-view callback, because those callbacks change the
		// visibility of the buttons this method looks up.
		customActionbar();
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		mFragmentPager = (ViewPager) findViewById(R.id.fragment_viewpager);  
		mFragmentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override 
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if(positionOffset==0){//页面跳转完成或开始跳转
				}
				if(!isAnim)
					return;
			}

			@Override
			public void onPageScrollStateChanged(int arg0) { 
			}
			private boolean isAnim=false;
			@Override
			public void onPageSelected(int position) {	
				// If the button is not already checked, checking it fires onCheckedChanged, which
				// asks the pager for the page it is already on; this keeps tabs and pages in step
				// whether the change came from a swipe or a tap.
				Log.v(TAG, "onPageSelected : position = "+position );
				((RadioButton)bottomRg.findViewById(radioResIds[position])).setChecked(true);
				// Selecting the page that is already current skips the lifecycle calls; otherwise
				// the new page resumes before the old one pauses.
				if(position!=currentPage){					
					setFragmentsToResume(position);
					setFragmentsToPause(currentPage);
				}
				currentPage = position;
				switch(currentPage){
				// Restores the button for the doubles sub-view last reported: index 1 shows the QR
				// button, 2 the share button, and 0 or 3 leave both buttons as they are.
				case 0:
					doubleCompFragment.onModuleStart();
					if(doubleCompPageIndex==1){
						showQRScaner();//设置选择页面为二维码扫描
					}else if(doubleCompPageIndex==2){
						showShareLocal();//设置选择页面为寻找附近人
					}else if(doubleCompPageIndex==0||doubleCompPageIndex==3){//选择布局，则表示不需要任何动作条动作
						
					}
					break;
				case 1:
					singleCompFragment.onModuleStart();
					switch(singleCompPageIndex){
					case 2:
						showShareLocal();//设置选择页面为寻找附近人
						break;
					}
					break;
				case 2:
					dataFragment.onModuleStart();
					// INVISIBLE keeps the QR button's space in the action bar, while GONE removes
					// the share button from the layout.
					QRCodeScanerIb.setVisibility(View.INVISIBLE);
					shareLocalBtn.setVisibility(View.GONE);
					break;
				case 3:
					localFragment.onModuleStart();
					QRCodeScanerIb.setVisibility(View.INVISIBLE );
					shareLocalBtn.setVisibility(View.GONE);
					break;
				}
			}

		});
		doubleCompFragment = new DoubleCompetitionFragment();
		((DoubleCompetitionFragment) doubleCompFragment).addViewSwitchChangeListener(new MultiViewSwitchLayout.ViewSwitchChangeListener() {
			
			@Override
			public void onSwitchChange(int code) {
				// Recorded whatever page is showing, so returning to page 0 can restore the right
				// button; codes 0 and 1 show the QR button, every other code the share button.
				doubleCompPageIndex = code;
				switch(doubleCompPageIndex){
				case 1:
				case 0:
					QRCodeScanerIb.setVisibility(View.VISIBLE); 
					shareLocalBtn.setVisibility(View.GONE ); 
					break;
				case 2:
				default:
					QRCodeScanerIb.setVisibility(View.GONE);
					shareLocalBtn.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		singleCompFragment = new SingleCompetitionFragment(); 
		((SingleCompetitionFragment) singleCompFragment).addViewSwitchChangeListener(new MultiViewSwitchLayout.ViewSwitchChangeListener() {
			
			@Override
			public void onSwitchChange(int code) {
				// Unlike the doubles listener, switches reported while another page is showing are
				// not recorded.
				if(currentPage==1){
					singleCompPageIndex =code;
					switch(singleCompPageIndex){
					case 2:
						showShareLocal();//设置选择页面为寻找附近人
						break;
					}
				}
					
				
			}
		});
		dataFragment = new DataFragment();
		localFragment =new  NearFragment();

		mFragments.add(doubleCompFragment);
		mFragments.add(singleCompFragment);
		mFragments.add(dataFragment);
		mFragments.add(localFragment);

		mFragmentPager.setAdapter(viewPagerAdapter = new CustomFragmentPagerAdapter(getSupportFragmentManager(), mFragments,titles));
		// currentPage starts at 0 and onPageSelected only resumes a page it moves to, so the first
		// page is resumed here.
		setFragmentsToResume(0);
		layoutWidget();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("intercept event","PlayerKillerWindow : onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("intercept event","PlayerKillerWindow : onPause");
	}

	public void onEventMainThread(CompStatatusChangeEvent event) {
		customNiftyNotification(event.getShowTitle());

	}
	
	private void setFragmentsToResume(int toOffset) {
		if(mFragments.get(toOffset) instanceof ModuleFragment )
			((ModuleFragment) mFragments.get(toOffset)).onStateResume();
		
	}
	
	private void setFragmentsToPause(int toOffset) {
		if(mFragments.get(toOffset) instanceof ModuleFragment )
			((ModuleFragment) mFragments.get(toOffset)).onStatePause();
		 
	}
	
	private int[] radioResIds=new int[4];
	private Map<Integer,Integer> idOffsetMaps = new HashMap<Integer,Integer>();
	
	/**
	 * <b>描述</b>
	 * <p>客户化自定义一个NiftyNotification</p>
	 *     
	 * 
	 */
	public void customNiftyNotification(String title) {
		// The banner animates in over 700 ms and stays for 1800 ms, with up to two centered lines
		// of white text on the same red used for the selected tab, inside the
		// niftyNotificationBaseLayout container.
		Effects effects = Effects.standard;
		Configuration cfg = new Configuration.Builder()
		.setAnimDuration(700L)
		.setDispalyDuration(1800L)
		.setBackgroundColor("#f15e4e")
		.setTextColor("#ffffff")
		.setIconBackgroundColor("#FFFFFFFF")
		.setTextPadding(5)
		.setViewHeight(48)
		.setTextLines(2)
		.setTextGravity(android.view.Gravity.CENTER)
		.build();
		NiftyNotificationView.build(this, title, effects, R.id.niftyNotificationBaseLayout,cfg).show();


	}
	private RadioGroup bottomRg;
	private ImageButton QRCodeScanerIb;
	private void layoutWidget(){
		
		// Unspecified specs let the radio group report its natural height, independent of the
		// layout around it.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		bottomRg.measure(w, h);
		int actionBarHeight=0;
		TypedValue tv = new TypedValue();
        // Action-bar height stays 0 if the theme defines no actionBarSize.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
		int measureHeight = bottomRg.getMeasuredHeight();   
		Log.v("PlayerKillerWindow : layoutWidget", "width = "+bottomRg.getMeasuredWidth()+" height = "+measureHeight);
		RelativeLayout.LayoutParams viewPagerParams = (RelativeLayout.LayoutParams) mFragmentPager.getLayoutParams();
		// The pager gets what is left of the display; e.g. a 1920 px display with a 150 px button
		// bar, a 168 px action bar and the 75 px status-bar fallback gives 1920-150-168-75 = 1527
		// px.
		viewPagerParams.height= this.getWindowManager().getDefaultDisplay().getHeight()-measureHeight-actionBarHeight-getStatusBarHeight();    
		mFragmentPager.setLayoutParams(viewPagerParams);
	}
	
	/**
	 * <b>描述</b>
	 * <p>显示二维码扫描ImageButton</p>
	 *     
	 * 
	 */
	public void showQRScaner(){
		QRCodeScanerIb.setVisibility(View.VISIBLE);
		shareLocalBtn.setVisibility(View.GONE);
	}
	/**
	 * <b>描述</b>
	 * <p>显示局域配置配置ImageButton</p>
	 *     
	 * 
	 */
	public void showShareLocal(){
		QRCodeScanerIb.setVisibility(View.GONE);
		shareLocalBtn.setVisibility(View.VISIBLE);
	}
	/**
	 * <b>描述</b>
	 * <p>隐藏二维码扫描与局域配置按钮</p>
	 *     
	 * 
	 */
	public void showNothing(){
		QRCodeScanerIb.setVisibility(View.GONE);
		shareLocalBtn.setVisibility(View.INVISIBLE);
	}
	
	ImageView leftIv;
	/**
	 * One-shot override: the given listener runs on the next back click only. After that, the
	 * default listener, which finishes the activity, is put back.
	 */
	public void setOnBackClickListener(final View.OnClickListener listener){
		leftIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				leftIv.setOnClickListener(mDefaultClickListener);
			}
		})  ;
	}
	@SuppressLint("InflateParams")
	private void customActionbar() {
		View customView = LayoutInflater.from(this).inflate(R.layout.actionbar_playerkiller_layout, null);
		getActionBar().setCustomView(customView);
		// DISPLAY_SHOW_CUSTOM alone drops the default title and home icon, so only the inflated
		// view is shown.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		leftIv = (ImageView)customView.findViewById(R.id.actionBar_leftIcon);
		leftIv.setOnClickListener(mDefaultClickListener);
		shareLocalBtn = (ImageView) customView.findViewById(R.id.actionBar_rightIcon2);
		
		QRCodeScanerIb = (ImageButton) customView.findViewById(R.id.actionBar_rightIcon);
		// Scan results return to onActivityResult under SCANNIN_GREQUEST_CODE.
		QRCodeScanerIb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PlayerKillerWindow.this,CaptureActivity.class); 
				startActivityForResult(intent,SCANNIN_GREQUEST_CODE);
			}
		});
		TextView themeTv = (TextView)customView.findViewById(R.id.actionBar_theme);
		themeTv.setText(getString(R.string.homePage_aboutWar_paper));
	}
	
	public void customActionbarTitle(String title){
		// Needs customActionbar to have run, since it reads the custom view installed there.
		TextView themeTv = (TextView)getActionBar().getCustomView().findViewById(R.id.actionBar_theme);
		themeTv.setText(title);
	}
	
	/**
	 * Request codes 0x1 to 0x5 in this class are all distinct, which onActivityResult relies on to
	 * tell results apart.
	 */
	private static final int SELECT_CONTACT_REQUEST_CODE = 0X2; //选择联系人回调码
	public static final int REQUEST_GAME_STATUS_CHANGE_DOUBLE_CODE = 0X3;
	public static final int REQUEST_GAME_STATUS_CHANGE_SINGLE_CODE = 0X4;//单人PK状态改变请求码
	public static final int REQUEST_WAIT_CREATOR_UPLOAD_CODE = 0X5;	//等待创建者上传请求码
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if(resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				switchToSelectPosByQRResult(bundle.getString("result")); 
			}
			break;
		case SELECT_CONTACT_REQUEST_CODE:
			if (resultCode == RESULT_OK && data != null) {
	        	  if(listener!=null){
	        		  ContactBookItem contact = (ContactBookItem) data.getSerializableExtra("finish_action");
	        		  listener.onSelectFinish(contact);	
	        	  }
			}
			break;
		case REQUEST_GAME_STATUS_CHANGE_DOUBLE_CODE:
			if ( RESULT_OK == resultCode) {
				doubleCompFragment.refresh();
			}
			break;
		case REQUEST_GAME_STATUS_CHANGE_SINGLE_CODE:
			if ( RESULT_OK == resultCode) {
				singleCompFragment.refresh();
			}
			break;
		case REQUEST_WAIT_CREATOR_UPLOAD_CODE :
			 	// Result code 35 moves to the doubles page and 36 to the singles page, both with
			 	// the same notice; any other code does nothing.
			 	switch(resultCode){
			 	case 35:
			 		switchToPage(0);
			 		customNiftyNotification("该场比赛已经结束，请进入到PK状\n态界面进行比分确认!");
			 		break;
			 	case 36:
			 		switchToPage(1);
			 		customNiftyNotification("该场比赛已经结束，请进入到PK状\n态界面进行比分确认!");
			 		break;
			 	}
			break;
	 
		}
	}
	
	/**
	 * <b>描述</b>
	 * <p>通过二维码扫描结果切换至正确布局,自动打开选择位置布局，并自动完成一些操作</p>
	 * @param resultData：二维码分析后的String
	 * 
	 */
	private void switchToSelectPosByQRResult(String resultData){
		try {
			 
			// A null map or an unknown "bytype" does nothing. Any exception, such as a non-numeric
			// gameId, is printed and stops the remaining steps, though a page switch already made
			// stays.
			Map<String, String> params = CompetitionState.extractCompInfoFromUrl(resultData);
			if(params!=null){
				if(SINGLE_COMP_FLAG.equals(params.get("bytype"))){//单人赛
					mFragmentPager.setCurrentItem(1,true);
					// For a singles code, a PersonInfoDialog for the creator and game opens over
					// the singles page.
					PersonInfoDialog dialog = new PersonInfoDialog(this, params.get("creatorId"), true, params.get("gameId"));
					dialog.showDialog();
				}else if(DOUBLE_COMP_FLAG.equals(params.get("bytype"))){//双人赛
					mFragmentPager.setCurrentItem(0,true);
					DataFragment.CompBean compInfoParams = new DataFragment.CompBean(); 
					compInfoParams.setGameId(Integer.valueOf(params.get("gameId")));
					// For a doubles code, the doubles fragment moves straight into the joining
					// state for the scanned game id.
					ICompetitionState toSwitch = new CompJoiningDoubleState(this,compInfoParams);
					((DoubleCompetitionFragment)doubleCompFragment).changeState(toSwitch);
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
	}
	
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private List<String> titles = new ArrayList<String>();
	private CustomFragmentPagerAdapter viewPagerAdapter;
	private ViewPager mFragmentPager; 
	private int currentPage=0;
	private ImageView shareLocalBtn;
	private ContactSelectListener listener;
	private ModuleFragment doubleCompFragment; 
	private ModuleFragment singleCompFragment;
	private ModuleFragment localFragment;
	private ModuleFragment dataFragment;
	/**
	 * Last sub-view indexes reported by the doubles and singles fragments, read by onPageSelected
	 * to restore the action-bar buttons.
	 */
	private int doubleCompPageIndex;//双人比赛页面切换索引
	private int singleCompPageIndex;//单人比赛页面切换索引
	@Override
	public void selectContact(ContactSelectListener listener,Object filter){
		this.listener = listener;
		Intent intent = new Intent(this,ContactChooseWindow.class);
		// filter must be an ArrayList<Integer> or null, otherwise the cast throws
		// ClassCastException.
		intent.putIntegerArrayListExtra("chooseFilter", (ArrayList<Integer>)(filter));
		startActivityForResult(intent, SELECT_CONTACT_REQUEST_CODE);
	}
	private int getStatusBarHeight(){
		
		Class<?>c;
		int statusBarHeight=75;//Default height
		try {
			// Reads the status_bar_height resource id from the platform's internal dimension class
			// by reflection, then converts that dimension to pixels; any failure keeps the 75 px
			// default.
			c= Class.forName("com.android.internal.R$dimen");

			Object obj= c.newInstance();
			Field field= c.getField("status_bar_height");
			int x= Integer.parseInt(field.get(obj).toString());
			statusBarHeight =getResources().getDimensionPixelSize( x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
	
		return statusBarHeight;
	}
	public void setShareLocalClickListener(android.view.View.OnClickListener onClickListener) {
		shareLocalBtn.setOnClickListener(onClickListener);
	}
	
	/**
	 * <b>描述</b>
	 * <p>获取当前页面索引</p>
	 * @return int 页面索引
	 */
	public int getCurrentPageIndex(){
		return currentPage;
	}
	
	@Override
	public void switchToPage(int offset) {
		// Offsets outside 0..3 are ignored, and the jump is made without animation.
		if(offset>=0&&offset<4){
			mFragmentPager.setCurrentItem(offset,false);
		}
	}
}
