/*
 * Drives the screen for a doubles match that has been created but not yet started. Four court
 * slots, each indexed as field*2+position, show who has joined, and the user fills an empty or
 * occupied slot by picking a contact. The constructor inflates and lays out the view once, and
 * onStartup must then wire the slot-to-index map and the click handlers before slot taps work.
 * Game data is fetched with updateGameInfo from pull-to-refresh and from a timer that runs between
 * onResume and onPause/onStop; onUpdateGameInfo redraws the slots through sureFixedPlaceholder.
 * Start and close post to the server, and a "0" result code hands the fragment a new state.
 */
package com.weldeRo.playerkiller.state;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.weldeRo.Libtoolbox.CustomScrollView;
import com.weldeRo.Libtoolbox.JsonUtil;
import com.weldeRo.Libtoolbox.MenuDialog;
import com.weldeRo.Libtoolbox.PersonInfoDialog;
import com.weldeRo.Libtoolbox.PullToRefreshCustomScrollView;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.PullToRefreshCompoment2;
import com.weldeRo.component.QRCodeShowerComponent;
import com.weldeRo.contactBook.ContactBookItem;
import com.weldeRo.playerkiller.CreateDoublesCompetitionView;
import com.weldeRo.playerkiller.DataFragment;
import com.weldeRo.playerkiller.IChangeStateable;
import com.weldeRo.playerkiller.ISelectContactable;
import com.weldeRo.playerkiller.PlayerKillerWindow;
import com.weldeRo.playerkiller.SetupNearWindow;
import com.weldeRo.toolBox.pulltorefresh.IPullToRefresh;
import com.weldeRo.toolBox.pulltorefresh.LoadingLayout;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshBase;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshFooter;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshHeader;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 类描述：管理"已建立"情况下的双打赛  
 */
public class CompEstablishedDoubleState extends CompetitionState implements ICompetitionState,View.OnClickListener
{
	/**本类名**/
	private final static String TAG = "CompEstablishedDoubleState";
	/**关键的场上的ImageView**/
    private ImageView[] ivs;
    /**关键的场上的ImageView附带的名字TextView**/
    private TextView[] tvs;
    /**是否是固定的占位图**/
    private boolean isFixedPlaceholder2[] = new boolean[4];
    /**是否已加入**/
    private boolean[] isJoined = new boolean[4];
    /**根据ImageView对应TextView的映射**/
    private Map<ImageView,Pair<Integer, TextView>> orderMap = new HashMap<ImageView,Pair<Integer, TextView>>();
    /**自更新许可**/
    private Boolean isAutoUpdateAllow = true;
    /**
     * Periodic refresh task. It is null whenever no timer is scheduled, which is how startTimer
     * knows it must build and schedule a new one.
     */
    private TimerTask updateTimerTask;
    /**所用到的Fragment**/
    private Fragment mAttachFragment;
    /**主界面视图**/
    private View establishedFace;
    private PullToRefreshCustomScrollView pullToRefreshCustomScrollView;
    /**
     * Entry to the QR-code popup. It is shown while slots are still open and hidden once all four
     * are joined.
     */
    private TextView QRCodeShowTv;
    private LinearLayout bottomLayout;
    /**
     * Button with id shareCompBtn. Clicks on it go to startComp, and it is visible and enabled
     * only while all four slots are joined.
     */
    private Button startBtn;
    private Button closeBtn;
    /**
     * Receives each pull-to-refresh result through onResultBack, which ends the refresh animation
     * cycle for the scroll view.
     */
    private PullToRefreshCompoment2<?> refreshCompoment;
    /**四个位置的图**/
    private CreateDoublesCompetitionView doublesCompetitionView;
    /*二维码弹窗器*/
    private QRCodeShowerComponent qrCodeShowerComponent;
	
	/**
	 * The views are bound before layoutWidget and sureFixedPlaceholder run, because both read the
	 * bound fields.
	 */
	@SuppressWarnings("unchecked")
	@SuppressLint("InflateParams") public CompEstablishedDoubleState(Context context,DataFragment.CompBean info){	
		super(context,info);
		
		/**视图绑定初始化**/
		establishedFace = LayoutInflater.from(context).inflate(R.layout.fragment_createcompe_layout,null);
		pullToRefreshCustomScrollView = (PullToRefreshCustomScrollView) establishedFace.findViewById(R.id.establishOutterView);
		QRCodeShowTv = (TextView) establishedFace.findViewById(R.id.QRCodeTv);
		bottomLayout = (LinearLayout) establishedFace.findViewById(R.id.bottomBtn_llayout);
		startBtn = (Button) establishedFace.findViewById(R.id.shareCompBtn);
		closeBtn = (Button) establishedFace.findViewById(R.id.closeCompBtn);
		
        /**初始化下拉刷新**/
        pullToRefreshCustomScrollView.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {
            @Override
            public LoadingLayout create(Context context, boolean headerOrFooter, PullToRefreshBase.Orientation orientation) {
                // The header is used for pulling down; the footer is created with a style that
                // shows no "load more" content.
                return headerOrFooter ? new PullToRefreshHeader(context) : new PullToRefreshFooter(context, PullToRefreshFooter.Style.EMPTY_NO_MORE);
            }
        });
        // Only pulling from the top triggers a refresh; there is no paging from the bottom.
        pullToRefreshCustomScrollView.setMode(IPullToRefresh.Mode.PULL_FROM_START);
        this.refreshCompoment = new PullToRefreshCompoment2<CustomScrollView>(context,pullToRefreshCustomScrollView);
        pullToRefreshCustomScrollView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<CustomScrollView>(){
			@Override @SuppressWarnings("unchecked")
			public void onRefresh(PullToRefreshBase<CustomScrollView> refreshView,boolean headerOrfooter) {
		    	  // The refresh is completed by the callback, not on return, so the spinner stays
		    	  // visible until the server answers.
		    	  updateGameInfo(new WebInteractionController.Function(){
		    		  @Override
		    		  public void callback(Object... o) {
		    			  refreshCompoment.onResultBack(0, "", "", o);				
		    		  }}); 
			  }});
        
        /**设置界面布局**/
        doublesCompetitionView = (CreateDoublesCompetitionView) establishedFace.findViewById(R.id.createCompetitionView);
    	// tvs and ivs are parallel arrays indexed by slot, so tvs[i] is the name label under
    	// ivs[i].
    	tvs = doublesCompetitionView.getAllTextView();
    	ivs = doublesCompetitionView.getAllImageView();
    	layoutWidget();
    	
    	/**默认无占位图**/ 
    	for(int i=0;i<4;i++)
    	{
    		isFixedPlaceholder2[i] = false;
    		isJoined[i] = false;
    	}   	
    	// When the creator is already known, the slots can be drawn from the data at hand. When
    	// only a game id exists, the data is fetched first. With neither, the slots stay blank
    	// until a refresh.
    	if(gameInfo != null && gameInfo.getCreatorId() != -1)
    		sureFixedPlaceholder();
    	else if(gameInfo != null && gameInfo.getGameId() != -1)
    		updateGameInfo(null);
	}
	
	/**
	 * 函数功能描述：确定固定占位图，用以标记本人所在位置
	 */
	@Override
	protected void sureFixedPlaceholder() {
		// Every redraw starts from a blank board: flags are cleared, labels emptied and click
		// handlers dropped, and every image shows the join icon, so a player who left no longer
		// appears.
		for(int i=0;i<4;i++)
			isFixedPlaceholder2[i] = false;
		for(int i=0;i<4;i++)
			isJoined[i] = false;
		for(TextView tv : tvs)
		{
			tv.setText(null);
			tv.setOnClickListener(null);
		}
		for(ImageView iv : ivs)
		{
			iv.setImageResource(R.drawable.ic_joincomp);
		}
		/**分别判断哪些位置已加入**/
		Iterator<DataFragment.Player> iter = this.gameInfo.getPlayers().iterator();
		while(iter.hasNext())
		{
			DataFragment.Player player = iter.next();
			// The slot index is field*2+position. For example, field 1 and position 0 give slot 2,
			// and field 0 and position 1 give slot 1.
			isJoined[player.getField()*2+player.getPostion()] = true;
			
			/**判断是否本人**/
			if(player.getPlayerId() == Integer.valueOf(DBConfiguration.selfInfo.getUserId()).intValue())
			{
				// The user's own slot is marked fixed, so onClick ignores taps on it and the user
				// cannot replace themselves.
				isFixedPlaceholder2[player.getField()*2+player.getPostion()] = true;
				// Only the user's own label visibility is changed here, following
				// isShowSelfNickname; other labels keep whatever visibility they already had.
				tvs[player.getField()*2+player.getPostion()].setVisibility(isShowSelfNickname?View.VISIBLE:View.INVISIBLE);
			}
		}

		/**下面的按钮锁定**/
		int k;
		// k stops at the first slot that is not joined, or reaches 4 when all are joined. For
		// example, with slots 0, 1 and 3 joined, k is 2, so the board counts as not full.
		for(k=0;k<isJoined.length;k++)
			if(isJoined[k])
				continue;
			else
				break;
		
		/**四个位置都已加入时才允许开始比赛**/
		if(k == isJoined.length)
		{
			// The start button is enabled only in the full case, and shown there too, so a partial
			// board can never start the match.
			this.actionOnJoinerIsFull();
			startBtn.setEnabled(true);
		}
		else if(k < isJoined.length)
		{
			this.actionOnJoinerIsNotFull();
			startBtn.setEnabled(false);
		}	
		
        /**分别标注某位玩家**/
        List<DataFragment.Player> players = this.gameInfo.getPlayers();
        // This second pass over the players fills in names and avatars after the full/not-full
        // decision, on the slots cleared above.
        for (final DataFragment.Player player : players) { 	
			tvs[player.getField() * 2 + player.getPostion()].setText(String.valueOf(player.getNickName()));
			// Tapping a joined player's name opens that player's profile dialog, keyed by player
			// id.
			tvs[player.getField() * 2 + player.getPostion()].setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					final PersonInfoDialog dialog = 
							new PersonInfoDialog(CompEstablishedDoubleState.this.context,
									String.valueOf(player.getPlayerId()),false,null);
					dialog.showDialog();
				}});
			// The default avatar is shown while the player's real avatar loads from their URL.
			ivs[player.getField() * 2 + player.getPostion()].setImageResource(R.drawable.ic_default_avatarpic);	
			loadUserAvatar2(player.getAvatarUrl(),ivs[player.getField() * 2 + player.getPostion()]);
        }
	}
	
	/**
	 * 函数功能描述：当加入人员已满时调用
	 */
	private void actionOnJoinerIsFull()
	{
		// When the board is full, the bottom buttons get narrower side margins, 42 instead of 105
		// scaled units. With widthRate 1.0 that is 42px on each side, leaving room for both
		// buttons.
		LinearLayout.LayoutParams bottomLayoutParam = (LinearLayout.LayoutParams)bottomLayout.getLayoutParams();
		bottomLayoutParam.setMargins((int)(42.0f*BaseApplication.widthRate),(int)(51.0f*BaseApplication.heightRate), (int)(42.0f*BaseApplication.widthRate), bottomLayoutParam.bottomMargin);
		bottomLayout.setLayoutParams(bottomLayoutParam);		
		/**隐藏二维码入口，显示开始按钮**/
		QRCodeShowTv.setVisibility(View.GONE);
		startBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 函数功能描述：当加入人员不足时调用
	 */
	private void actionOnJoinerIsNotFull()
	{
		// This restores the 105-unit side margins that layoutWidget sets at construction, and
		// swaps the start button back for the QR-code entry.
		LinearLayout.LayoutParams bottomLayoutParam = (LinearLayout.LayoutParams)bottomLayout.getLayoutParams();
		bottomLayoutParam.setMargins((int)(105.0f*BaseApplication.widthRate),(int)(51.0f*BaseApplication.heightRate), (int)(105.0f*BaseApplication.widthRate), bottomLayoutParam.bottomMargin);
		bottomLayout.setLayoutParams(bottomLayoutParam);
		QRCodeShowTv.setVisibility(View.VISIBLE);
		startBtn.setVisibility(View.GONE);
	}
	
	
	@Override
	protected void onUpdateGameInfo() {
		super.onUpdateGameInfo();
		// The slots are redrawn only while the state is active, so views are not touched after
		// onPause or onStop.
		if(this.mCurrentStatus != Status.DIE && this.mCurrentStatus != Status.PAUSE)
			sureFixedPlaceholder();
	}

	@SuppressLint("InflateParams") @Override
	public void customActionbar(final Context context, android.app.ActionBar actionBar)
	{
		// The action bar is customised only when hosted by PlayerKillerWindow, because the
		// share-local calls exist on that class.
		if (context instanceof PlayerKillerWindow)
		{
			TextView themeTv = (TextView) actionBar.getCustomView().findViewById(R.id.actionBar_theme);
			themeTv.setText(context.getString(R.string.PKDoublesComp));	
			((PlayerKillerWindow)context).showShareLocal();
			((PlayerKillerWindow)context).setShareLocalClickListener(new View.OnClickListener(){

				@Override @SuppressLint("NewApi")
				public void onClick(View v) {
					// The target window receives the game as an object, together with its id as a
					// string and a "share_local" style flag.
					Map<String,Object> switchparams = new HashMap<String,Object>();
					switchparams.put("style", "share_local");
					switchparams.put("game_id", String.valueOf(gameInfo.getGameId()));
					switchparams.put("game", gameInfo);
					((UnifiedStyleActivity)context).switchActivity(SetupNearWindow.class,switchparams);	
				}});	
		}		
	}


	@SuppressLint("InflateParams") @Override
	public void onStartup(LayoutInflater inflator,ModuleFragment fragment) {
		// The fragment is kept so that closeComp and startComp can cast it to IChangeStateable and
		// swap states.
		this.mAttachFragment = fragment;
        int k = 0;
        for (ImageView iv : ivs)
        {
            iv.setOnClickListener(this);
            // Each ImageView maps to its slot index and its label; onClick relies on this map to
            // find the slot of a tapped image.
            orderMap.put(iv, new Pair<Integer, TextView>(k,tvs[k]));
             k++;
        }
        startBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        QRCodeShowTv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The popup is built for this game's id and is shown over this state's own main
				// view.
				qrCodeShowerComponent = new QRCodeShowerComponent(context,gameInfo.getGameId(),1);
				View shower  = getMainFace(LayoutInflater.from(context));
				qrCodeShowerComponent.shower(shower);				
			}});
	}
	
	@Override
	public void onResume() {
		// The state is marked ALIVE before the timer starts, because onUpdateTaskExecute only
		// fetches data while ALIVE.
		mCurrentStatus = Status.ALIVE;
		Log.v(TAG,"onResume : startTimer()");
		startTimer();
	}
	
	@Override
	public void onPause() {
		mCurrentStatus = Status.PAUSE;
		Log.v(TAG,"onPause : stopTimer()");
		stopTimer();
	}

	@Override
	public void onStop(ModuleFragment fragment) {
		mCurrentStatus = Status.DIE;
		this.stopTimer();
	}
	
	/**
	 * A java.util.Timer cannot be reused once cancelled, which is why stopTimer nulls it and this
	 * method creates a new one.
	 */
	private void startTimer()
	{
		if(mTimer == null)
			mTimer = new Timer();
		
		if(this.updateTimerTask == null)
		{
			// Each tick only posts message 1 to mHandler, so the update work leaves the timer
			// thread. Ticks are skipped while a previous fetch is still running.
			updateTimerTask = new TimerTask(){
				@Override public void run() {
					if(isAutoUpdateAllow)
					{
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				}};
				
			if(mTimer != null && updateTimerTask != null )
				mTimer.schedule(updateTimerTask, 1000, 10000);
		}	
	}
	
	private void stopTimer()
	{
		if(mTimer != null)
		{
			// Both the timer and the task are nulled, because a cancelled TimerTask cannot be
			// scheduled again; the next startTimer builds new ones.
			mTimer.cancel();
			mTimer = null;
		}
		
		if(updateTimerTask != null){
			updateTimerTask.cancel();
			updateTimerTask = null;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onUpdateTaskExecute()
	{
		super.onUpdateTaskExecute();
		if(mCurrentStatus == Status.ALIVE)
		{
			// The flag is cleared before the request and set again only in its callback, so at
			// most one timer-driven fetch is in flight.
			this.isAutoUpdateAllow = false;
			updateGameInfo(new WebInteractionController.Function(){
				@Override
				public void callback(Object... o) {
					isAutoUpdateAllow = true;			
				}});
		}
	}
	
	/**
	 * 函数功能描述：布局参数设定
	 */
	private void layoutWidget()
	{
		/**CompetitionView高度**/
		LinearLayout.LayoutParams createCompetitionViewParam = (LinearLayout.LayoutParams)doublesCompetitionView.getLayoutParams();
		// Sizes come from design units multiplied by the screen rate. For example, with heightRate
		// 0.5 the court view becomes 325px tall.
		createCompetitionViewParam.height = (int)(650.0f*BaseApplication.heightRate);
		doublesCompetitionView.setLayoutParams(createCompetitionViewParam);
		
		/**QRCodeShow**/
		LinearLayout.LayoutParams QRCodeShowLayoutParams = (LinearLayout.LayoutParams)QRCodeShowTv.getLayoutParams();
		QRCodeShowLayoutParams.setMargins(QRCodeShowLayoutParams.leftMargin, (int)(28.0f*BaseApplication.heightRate),QRCodeShowLayoutParams.rightMargin, QRCodeShowLayoutParams.bottomMargin);
		QRCodeShowTv.setLayoutParams(QRCodeShowLayoutParams);
		
		/**下方**/
		LinearLayout.LayoutParams bottomLayoutParam = (LinearLayout.LayoutParams)bottomLayout.getLayoutParams();
		bottomLayoutParam.setMargins((int)(105.0f*BaseApplication.widthRate),(int)(51.0f*BaseApplication.heightRate), (int)(105.0f*BaseApplication.widthRate), bottomLayoutParam.bottomMargin);
		bottomLayout.setLayoutParams(bottomLayoutParam);
		
		// Both bottom buttons get the same scaled height of 88 units.
		UnifiedStyleActivity.customViewLayoutParams(closeBtn, 0, (int)(88.0f*BaseApplication.heightRate),new Pair<Boolean, Boolean>(false,true));
		UnifiedStyleActivity.customViewLayoutParams(startBtn, 0, (int)(88.0f*BaseApplication.heightRate),new Pair<Boolean, Boolean>(false,true));	
	}
	
	@Override
	public View getMainFace(LayoutInflater inflator) {
		return establishedFace;
	}
	
	@SuppressWarnings( "unchecked")
	@Override
	public void onClick(final View view) {
		// The button ids are handled first. Image taps are then checked separately, and button
		// views do not pass the ImageView test.
		switch(view.getId())
		{
			case R.id.closeCompBtn:
				closeComp();
				break;
			case R.id.shareCompBtn:
				startComp();
				break;
		}
		
		// A contact picker opens only for a mapped slot image that is not the user's own fixed
		// slot, and only when the context can select contacts. The ids of players already in the
		// game are passed along to it.
		if(view instanceof ImageView)
			if(orderMap.containsKey((ImageView)view))
				if(isFixedPlaceholder2[orderMap.get(view).first] == false)
					if(context instanceof ISelectContactable)
						((ISelectContactable)context).selectContact(new PlayerKillerWindow.ContactSelectListener(){
							@Override
							public void onSelectFinish(ContactBookItem item) 
							{
								/**再次恢复onResume自动刷新模式**/
								if(mCurrentStatus == Status.PAUSE)
									CompEstablishedDoubleState.this.onResume();
								
								((ImageView)view).setImageResource(R.drawable.ic_default_avatarpic);
								((TextView)orderMap.get(view).second).setText(item.getFullNickName());
								// The tapped slot is shown with the chosen contact's name and a
								// default avatar before the server call finishes.
								isFixedPlaceholder2[orderMap.get(view).first] = false;
							
								// The switch gives the same field and position as order/2 and
								// order%2. For example, order 3 gives field "1" and position "1".
								int order = (int)orderMap.get(view).first;
								String field = "",postion = "";
								switch(order)
								{
									case 0: field = "0"; postion = "0"; break;
									case 1: field = "0";postion = "1"; break;
									case 2: field = "1"; postion = "0"; break;
									case 3: field = "1";postion = "1";break;
								}
							
								// An occupied slot is replaced in place, while an empty slot is
								// filled through a new add request carrying the game id, field,
								// position and player id.
								if(isJoined[orderMap.get(view).first])
								{
									DataFragment.Player toAdd = new DataFragment.Player(order/2, order%2, item.getUserId(),item.getAvatarUrl(),item.getNickName());
									replacePlayer(order/2,order%2,"0",toAdd);
								}
								else 
								{
									Map<String,String> params = new HashMap<String,String>();
									params.put("gameId", String.valueOf(gameInfo.getGameId()));
									params.put("field", field);
									params.put("position", postion);
									params.put("playerId", String.valueOf(item.getUserId()));
									// Both the add here and the replace above send the value "0"
									// as their type.
									params.put("type", "0");
									addPlayer(params,new DataFragment.Player(order / 2,order % 2,item.getUserId(),item.getAvatarUrl(),item.getNickName()));
								}
							}}, getExistPlayersIds());
	}
	
	/**
	 * 函数功能描述：关闭比赛
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	private void closeComp()
	{
		// button2 confirms the close and button1 cancels it.
		final MenuDialog dialog = new MenuDialog(context);
		dialog.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if(view.getId() ==R.id.button2)
				{
					dialog.dismiss();
					Map<String,String> params = new HashMap<String,String>();
					params.put("gameId", String.valueOf(gameInfo.getGameId()));
					// A progress indicator is shown during the request and hidden first thing in
					// the callback, whatever the outcome.
					showProGress(context.getString(R.string.PKGameClosing));				
					WebInteractionController.getInstance().executePostWebTask("v1.0/pk/game/close", params, new WebInteractionController.Function(){
						@Override
						public void callback(Object... o) {
							hideProGress();
							// o[0] is the transport error code, and o[1] holds the response body
							// only when it is 0.
							int errCode = (Integer) o[0];
							dialog.dismiss();
							if(errCode == 0)
							{
								String resStr = (String) o[1];
								try {
									JSONObject resJson = new JSONObject(resStr);
									WebInteractionController.WebInteractionResult res = (WebInteractionController.WebInteractionResult) JsonUtil.jsonToObject(resJson, WebInteractionController.WebInteractionResult.class);
									// On result code "0", the fragment switches to the waiting
									// state, with no game info passed along.
									if(("0").equals(res.getResultCode()))
										((IChangeStateable)mAttachFragment).changeState(new CompWaitDoubleState(context,null));
									else
										dealResultCodeFromServer(res.getResultCode());
									// Returning here skips the internal-error handler below. That
									// handler is therefore reached only on a transport error or a
									// JSON parse failure.
									return;
								} catch (JSONException e) {
									e.printStackTrace();	
								}		
							}
							handInternalError(new VolleyError());
						}});
				}
				else if(view.getId() == R.id.button1)
					dialog.dismiss();				
			}});
		// The dialog is given its title, message and two button captions as literal strings.
		dialog.initUI("\u8b66\u544a","\u4f60\u786e\u5b9a\u8981\u5173\u95ed\u8be5\u573a\u6bd4\u8d5b\uff1f", "\u786e\u5b9a", "\u53d6\u6d88");
		dialog.showDialog();
	}
	
	/**
	 * 函数功能描述：开始比赛
	 */
	@SuppressWarnings({ "unchecked"})
	private void startComp()
	{
		Map<String,String> params = new HashMap<String,String>();
		params.put("gameId", String.valueOf(gameInfo.getGameId()));
		this.showProGress(context.getString(R.string.PKGameBegining));
		// The request is kept in mCurrentRequest, unlike in closeComp.
		mCurrentRequest = WebInteractionController.getInstance().executePostWebTask("v1.0/pk/game/start", params, new WebInteractionController.Function() {
			@Override
			public void callback(Object... o) {
				hideProGress();
				int errCode = (Integer) o[0];
				if(errCode == 0)
				{
					String resStr = (String) o[1];
					try {
						JSONObject resJson = new JSONObject(resStr);
						// On result code "0", the fragment moves to the started state and reuses
						// the current gameInfo.
						if(("0").equals(resJson.getString("resultCode")))
						{
							((IChangeStateable)mAttachFragment).changeState(new CompHasStartState(context,gameInfo));
							return;
						}
						else
							dealResultCode(3,resJson.getString("resultCode"));	
					} catch (JSONException e) {
						e.printStackTrace();
						// The first argument of dealResultCode separates the failure kinds: 1 is a
						// transport error, 2 is a parse error and 3 is a server result code.
						dealResultCode(2, e.toString());
					}
				}		
		        else
		        	dealResultCode(1, "");
			}
		});
	}

	@Override
	public int getStateFlag() {
		// This state always reports flag 2.
		return 2;
	}
}
