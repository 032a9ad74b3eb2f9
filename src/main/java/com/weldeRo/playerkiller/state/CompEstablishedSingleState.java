/*
 * Shows and runs a two-player competition that has been created but not yet started. It lets the
 * creator fill seats from contacts, share a QR code, close the game or start it. The constructor
 * builds the view and loads game data in one of three ways. onStartup must run before any click
 * handling, because it stores the fragment used for state changes and fills orderMap. While
 * resumed, a Timer posts a message every ten seconds; pull-to-refresh also updates gameInfo.
 * onUpdateGameInfo then either redraws the seats through sureFixedPlaceholder or switches to the
 * waiting or started state.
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
import com.weldeRo.playerkiller.DataFragment;
import com.weldeRo.playerkiller.DoubleCompetitionFragment;
import com.weldeRo.playerkiller.IChangeStateable;
import com.weldeRo.playerkiller.ISelectContactable;
import com.weldeRo.playerkiller.PlayerKillerWindow;
import com.weldeRo.playerkiller.SetupNearWindow;
import com.weldeRo.playerkiller.SingleCompetitionView;
import com.weldeRo.toolBox.pulltorefresh.IPullToRefresh;
import com.weldeRo.toolBox.pulltorefresh.LoadingLayout;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshBase;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshFooter;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshHeader;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CompEstablishedSingleState extends CompetitionState implements ICompetitionState,View.OnClickListener{

    /**
     * Per-seat flag, true only for the seat held by the signed-in user; that seat's avatar cannot
     * be tapped to swap players.
     */
    private boolean[] fixedPlaceholder=new boolean[2];
    /**
     * Per-seat flag, true when any player occupies that seat; it decides whether a picked contact
     * is replaced or added.
     */
    private boolean[] isJoin=new boolean[2];//代表在两个人中，确实有某个位置已经加入比赛
    /**
     * Maps each avatar ImageView to its seat index and the name TextView of the same index; filled
     * in onStartup, so avatar clicks before that find no entry.
     */
    private Map<ImageView,Pair<Integer,TextView>> orderMap=new HashMap<>();
    private TimerTask updateTimerTask;
    /**
     * Cleared while a manual or timed refresh request is in flight, so timer ticks post no message
     * until the callback sets it back.
     */
    private Boolean isAutoUpdateAllow=true;
    private View mainFace;
    /**
     * Set in onStartup and cast to IChangeStateable for every state transition.
     */
    private Fragment mAttachFragment;
    private SingleCompetitionView singleCompetitionView;
    private ImageView[] ivs;
    private TextView[] tvs;
    private TextView qrCodeTv;
    private LinearLayout bottomLayout;
    private Button closeCompBtn;
    private Button startCompBtn;
    /**
     * Found by the same id as singleCompetitionView; layoutWidget sizes it through this field.
     */
    SingleCompetitionView sCompetitionView;
    /**
     * Created only when the QR text is tapped, so it stays null until then; actionOnJoinerIsFull
     * checks for null before dismissing it.
     */
    private QRCodeShowerComponent qrCodeShowerComponent;
    //下面代码用于实现刷新组件
    private PullToRefreshCustomScrollView mPullToRefreshCustomScrollView;
    private PullToRefreshCompoment2<?> refreshCompoment;

    private static final String TAG="CompEstablishedSingleState";
    //下面的构造函数用于在进入界面时指定gameInfo
    @SuppressLint({"CutPasteId", "InflateParams"})
    public CompEstablishedSingleState(Context context, DataFragment.CompBean info) {
        // The super constructor runs first and stores context and gameInfo, which the code below
        // reads.
        super(context, info);
        for(int i=0;i<2;i++){
            fixedPlaceholder[i]=false;
        }

        mainFace = LayoutInflater.from(context).inflate(R.layout.fragment_singlecompetitioning_layout,null);
        singleCompetitionView = (SingleCompetitionView) mainFace.findViewById(R.id.singleComView);
        ivs = singleCompetitionView.getAllIv();
        tvs = singleCompetitionView.getAllTv();
        qrCodeTv=(TextView) mainFace.findViewById(R.id.qrcodeTv);
        bottomLayout=(LinearLayout)mainFace.findViewById(R.id.bottomLayout);
        closeCompBtn=(Button)mainFace.findViewById(R.id.closeCompBtn);
        startCompBtn=(Button)mainFace.findViewById(R.id.startCompBtn);
        sCompetitionView=(SingleCompetitionView)mainFace.findViewById(R.id.singleComView);
        // The scroll container is the pull-to-refresh target; the seat view sits inside it.
        mPullToRefreshCustomScrollView=(PullToRefreshCustomScrollView)mainFace.findViewById(R.id.singleEstablishOutterLayout);
        // Must run after all the views above are found, since it rewrites their layout params.
        layoutWidget();
        mPullToRefreshCustomScrollView.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {
            @Override
            public LoadingLayout create(Context context, boolean headerOrFooter, PullToRefreshBase.Orientation orientation) {
                // A false flag gets a footer in the no-more style and a true flag gets a header;
                // with PULL_FROM_START set below, only the header is pulled in practice.
                return !headerOrFooter ? new PullToRefreshFooter(context, PullToRefreshFooter.Style.EMPTY_NO_MORE) :new
                        PullToRefreshHeader(context);
            }
        });
        mPullToRefreshCustomScrollView.setMode(IPullToRefresh.Mode.PULL_FROM_START);
        refreshCompoment=new PullToRefreshCompoment2<>(
                context, mPullToRefreshCustomScrollView);
        mPullToRefreshCustomScrollView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<CustomScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<CustomScrollView> refreshView, boolean headerOrFooter) {
                // Blocks timer-driven updates until this refresh returns, so two requests do not
                // overlap.
                isAutoUpdateAllow=false;
                updateGameInfo(new WebInteractionController.Function() {
                    @Override
                    public void callback(Object... objects) {
                        isAutoUpdateAllow=true;
                        // Passes the raw callback arguments to the refresh component with code 0
                        // and empty strings, which ends the header animation.
                        refreshCompoment.onResultBack(0,"","",objects);
                    }
                });
            }
        });



        closeCompBtn.setOnClickListener(this);
        startCompBtn.setOnClickListener(this);
        // Three start paths: a known creator means the bean is complete and is drawn at once; a
        // known game id alone triggers a fetch by id; otherwise the user's latest created game is
        // loaded.
        if(gameInfo!=null&&gameInfo.getCreatorId()!=-1){
            sureFixedPlaceholder();
        }
        else{
            if(gameInfo!=null&&gameInfo.getGameId()!=-1)
                updateGameInfo(null);
            else
                getGameInfo();
        }


    }

    @Override
    protected void onUpdateGameInfo(){
        super.onUpdateGameInfo();
        // Results that arrive after onPause or onStop are ignored, so a stopped state never swaps
        // the fragment's state.
        if(mCurrentStatus == Status.DIE||mCurrentStatus == Status.PAUSE)
            return;
        switch(DataFragment.CompeType.fromString(gameInfo.getStatus())){
            case invalid:{
                ((IChangeStateable)mAttachFragment).changeState(new CompWaitSingleState(context,null));
                break;
            }
            case start:{
                ((IChangeStateable)mAttachFragment).changeState(new CompHasStartState(context,gameInfo));
                break;
            }
            default:
                sureFixedPlaceholder();
                break;
        }
    }

    /** 即使CompWaitState及其子类的固定站位的逻辑是不唯一的，但大体上应该在sureFixedPlaceholder里面去处理*/
    @Override
    protected void sureFixedPlaceholder(){
        //首先默认未加入
        for(int i=0;i<2;i++){
            // Every redraw starts with both seats empty and unowned; flags are set again from the
            // player list below.
            isJoin[i]=fixedPlaceholder[i]=false;
        }
        //清空所有已有选手
        for(TextView tv:tvs){
            tv.setText(null);
            tv.setOnClickListener(null);
        }
        for(ImageView iv:ivs){
            // Empty seats show the join icon; filled seats get a default avatar later in this
            // method.
            iv.setImageResource(R.drawable.ic_joincomp);
        }
        try {
            // Seat index is field*1 + position; for example field 0, position 1 gives seat 1. Any
            // exception in this block, such as a non-numeric user id from Integer.valueOf, ends
            // the redraw at that point.
            for (DataFragment.Player p:gameInfo.getPlayers()) {
                isJoin[p.getField()*1+p.getPostion()]=true;
                if(p.getPlayerId()==Integer.valueOf(DBConfiguration.selfInfo.getUserId())) {
                    fixedPlaceholder[p.getField() * 1 + p.getPostion()] = true;
                    // Only the user's own name label has its visibility switched, by
                    // isShowSelfNickname.
                    tvs[p.getField()*1+p.getPostion()].setVisibility(isShowSelfNickname ?View.VISIBLE:View.INVISIBLE);
                }
            }
            //比赛人员填充完毕后根据现在已加入的人数确定界面
            if(gameInfo.getPlayers().size()==2){
                startCompBtn.setEnabled(true);
                actionOnJoinerIsFull();
            }
            else if(gameInfo.getPlayers().size()<2){
                actionOnJoinerIsNotFull();
            }
            for (final DataFragment.Player player:gameInfo.getPlayers()) {
                tvs[player.getField() * 1 + player.getPostion()].setText(String.valueOf(player.getNickName()));
                tvs[player.getField() * 1 + player.getPostion()].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a filled seat's name opens that player's profile dialog by
                        // player id.
                        PersonInfoDialog personInfoDialog=new PersonInfoDialog(context,String.valueOf(player.getPlayerId()),false,null);
                        personInfoDialog.showDialog();
                    }
                });
                // The default avatar is shown at once, and loadUserAvatar2 then loads the URL into
                // the same view.
                ivs[player.getField() * 1 + player.getPostion()].setImageResource(R.drawable.ic_default_avatarpic);
                loadUserAvatar2(player.getAvatarUrl(), ivs[player.getField() * 1 + player.getPostion()]);
            }
        }catch(Exception e){
        }
    }

    private void actionOnJoinerIsFull(){
        LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
        // Margins scale by screen rate; with widthRate 1.5 the side margins become
        // (int)(42*1.5)=63 px, narrower than the 105-based margins used while a seat is free.
        params.setMargins((int)(42f* BaseApplication.widthRate), (int)(51f*BaseApplication.heightRate),(int)(42f*BaseApplication.widthRate),params.bottomMargin);
        bottomLayout.setLayoutParams(params);
        qrCodeTv.setVisibility(View.GONE);
        // An open QR window is closed because no seat is left to join by scanning.
        if(qrCodeShowerComponent!=null&&qrCodeShowerComponent.getIsWindowShow())
            qrCodeShowerComponent.dismiss();
        startCompBtn.setVisibility(View.VISIBLE);

    }

    private void actionOnJoinerIsNotFull(){
        LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
        // Restores the same margins layoutWidget sets initially, because a filled game may lose a
        // player on refresh.
        params.setMargins((int)(105f* BaseApplication.widthRate), (int)(51f*BaseApplication.heightRate),(int)(105f*BaseApplication.widthRate),params.bottomMargin);
        bottomLayout.setLayoutParams(params);
        qrCodeTv.setVisibility(View.VISIBLE);
        startCompBtn.setVisibility(View.GONE);
    }

    private void getGameInfo(){
        Map<String,String> params=new HashMap<>();
        // Asks for games of type "0" created by this user; the result arrives as a JSON object.
        params.put("gameType","0");
        WebInteractionController.getInstance().executeWebTask("v1.0/pk/myCreatedGame", params,null, "jsonobject_t", new WebInteractionController.Function() {
            @Override
            public void callback(Object... objects) {
                int errorCode=(int)objects[0];
                if(errorCode==0){
                    WebInteractionController.WebInteractionResult result=(WebInteractionController.WebInteractionResult)objects[1];
                    // Only result code "0" is parsed; any other code leaves gameInfo unchanged and
                    // shows nothing.
                    if("0".equals(result.getResultCode())){
                        try {
                            DoubleCompetitionFragment.SelfCreatedComp games= (DoubleCompetitionFragment.SelfCreatedComp) JsonUtil.jsonToObject(result.getResultBody(), DoubleCompetitionFragment.SelfCreatedComp.class);
                            //取最后创建的一场比赛
                            if (games!=null&&games.getGames().size()>0){
                                // Takes the last game in the list, for example index 2 of 3, as
                                // the most recently created.
                                gameInfo=(DataFragment.CompBean) games.getGames().get(games.getGames().size()-1);
                                sureFixedPlaceholder();
                            }
                        } catch (JSONException e) {
                            // A parse failure is reported through dealResultCode with code 20 and
                            // the exception text.
                            dealResultCode(20,e.toString());
                            e.printStackTrace();
                        }
                    }
                }
                else{
                    ((UnifiedStyleActivity)context).handInternalError(new VolleyError());
                }
            }
        });
    }


    @SuppressLint("InflateParams")
    @Override
    public void onStartup(LayoutInflater inflater, ModuleFragment moduleFragment) {
        // Stored before any state change, since onUpdateGameInfo and the buttons cast it to
        // IChangeStateable.
        mAttachFragment=moduleFragment;
        int i=0;
        for(ImageView iv:ivs){
            iv.setOnClickListener(this);
            // Seat i pairs avatar ivs[i] with tvs[i]; tvs must be at least as long as ivs.
            orderMap.put(iv,new Pair<Integer, TextView>(i,tvs[i]));
            i++;
        }
        qrCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new QR component is built on every tap, using the current game id and 0, and
                // shown over this state's main view.
                qrCodeShowerComponent =new QRCodeShowerComponent(context,gameInfo.getGameId(),0);
                qrCodeShowerComponent.shower(getMainFace(LayoutInflater.from(context)));
            }
        });
    }

    @Override
    public void onResume() {
       // ALIVE lets onUpdateTaskExecute and onUpdateGameInfo act again.
       mCurrentStatus=Status.ALIVE;
        startTimer();
    }

    @Override
    public void onPause() {
        mCurrentStatus=Status.PAUSE;
        stopTimer();
    }

    private void startTimer(){
        Log.v(TAG,"startTimer");
        // A fresh Timer is needed after stopTimer, because a cancelled java.util.Timer cannot
        // schedule new tasks.
        if (mTimer == null)
            mTimer = new Timer();

        if (updateTimerTask == null) {
            updateTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (isAutoUpdateAllow) {
                        Message message=new Message();
                        message.what=1;
                        // Posts message 1 to mHandler instead of updating views here, because
                        // TimerTask runs on the timer thread.
                        mHandler.sendMessage(message);
                    }

                }
            };

            if (mTimer != null && updateTimerTask != null)
                //本界面负责自动轮询刷新所需要轮询的数据达到实时跟新的目的
                mTimer.schedule(updateTimerTask, 1000,10000);
        }
    }

    private void stopTimer(){
        Log.v(TAG,"stopTimer");
        if (mTimer != null) {
            mTimer.cancel();
            // Both references are cleared so the next startTimer builds new ones instead of
            // reusing cancelled objects.
            mTimer = null;
        }

        if (updateTimerTask != null) {
            updateTimerTask.cancel();
            updateTimerTask = null;
        }
    }

    @Override
    protected void onUpdateTaskExecute() {
        super.onUpdateTaskExecute();
        // Runs only while ALIVE, so a message still queued after pause or stop makes no request.
        if(mCurrentStatus==Status.ALIVE){
            Log.v(TAG,"onUpdateTaskExecute");
            isAutoUpdateAllow=false;
            updateGameInfo(new WebInteractionController.Function() {
                @Override
                public void callback(Object... objects) {
                    isAutoUpdateAllow=true;
                }
            });
        }
    }

    private void layoutWidget(){
        LinearLayout.LayoutParams params;
        params= (LinearLayout.LayoutParams) sCompetitionView.getLayoutParams();
        // The seat view height scales with screen height; heightRate 2 gives 1300 px.
        params.height=(int)(650*BaseApplication.heightRate);
        sCompetitionView.setLayoutParams(params);
        //qrcode
        params = (LinearLayout.LayoutParams) qrCodeTv.getLayoutParams();
        params.setMargins(params.leftMargin, (int)(28* BaseApplication.heightRate),params.rightMargin, params.bottomMargin);
        qrCodeTv.setLayoutParams(params);
        //bottomLayout
        params = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
        params.setMargins((int)(105f* BaseApplication.widthRate), (int)(51f*BaseApplication.heightRate),(int)(105f*BaseApplication.widthRate), params.bottomMargin);
        bottomLayout.setLayoutParams(params);
        //底部的按钮
        UnifiedStyleActivity.customViewLayoutParams(closeCompBtn, 0, (int)(88* BaseApplication.heightRate),new Pair<>(false,true));
        UnifiedStyleActivity.customViewLayoutParams(startCompBtn, 0, (int)(88* BaseApplication.heightRate),new Pair<>(false,true));
    }

    @Override
    public void onStop(ModuleFragment moduleFragment) {
        // DIE makes onUpdateGameInfo drop any reply that comes back after stopping.
        mCurrentStatus=Status.DIE;
        stopTimer();
    }

    @Override
    public void customActionbar(final Context context, ActionBar actionBar) {
        TextView actionbarTv = (TextView) actionBar.getCustomView().findViewById(R.id.actionBar_theme);
        // Sets the bar title; the share button exists only when the host is a PlayerKillerWindow.
        actionbarTv.setText(context.getString(R.string.PKSingleComp));
        if (context instanceof PlayerKillerWindow) {
            ((PlayerKillerWindow) context).showShareLocal();
            ((PlayerKillerWindow) context).setShareLocalClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String,Object> paramsMap=new HashMap<>();
                    // Opens the nearby setup screen in local-setting style for this game id.
                    paramsMap.put("style", "local_setting");
                    paramsMap.put("game_id",String.valueOf (gameInfo.getGameId()));
                    ((UnifiedStyleActivity)context).switchActivity(SetupNearWindow.class,paramsMap);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.closeCompBtn:{
                // The empty id argument is not read by closeComp.
                closeComp("");
                break;
            }
            case R.id.startCompBtn:{
                startComp();
                break;
            }
            default:{
                // Only avatar views registered in onStartup are handled; other ids fall through
                // with no action.
                if(view instanceof ImageView&&orderMap.containsKey(view)){
                    //点击选手后：点击非自己站位头像无反应；点击他人站位头像可以更换站位选手；点击未加入头像和名字被赋上其他选手后，头像名字不再相应触摸事件
                    //这里是根据加入位置动态换人
                    if(!fixedPlaceholder[orderMap.get(view).first])
                        if(context instanceof ISelectContactable){
                            ((ISelectContactable) this.context).selectContact(new PlayerKillerWindow.ContactSelectListener() {
                                @Override
                                public void onSelectFinish( ContactBookItem item) {

                                    // A paused state is resumed on return from the contact picker,
                                    // which sets ALIVE and restarts the timer.
                                    if (mCurrentStatus==Status.PAUSE) onResume();
                                    ((ImageView)view).setImageResource(R.drawable.ic_default_avatarpic);
                                    ((TextView)(orderMap.get(view).second)).setText(item.getFullNickName());
                                    // Name and default avatar are updated locally before the
                                    // server request, so the seat shows the choice at once.
                                    int order=orderMap.get(view).first;
                                    // An occupied seat is replaced: order/1 equals order and
                                    // order%1 is 0, so seat 1 calls replacePlayer(1, 0, "0",
                                    // player).
                                    if(isJoin[orderMap.get(view).first]){
                                        // The new player is built with field 1 and position 0.
                                        DataFragment.Player toAdd = new DataFragment.Player(1, 0, item.getUserId(), item.getAvatarUrl(), item.getNickName());
                                        replacePlayer(order/1, order%1, "0", toAdd);
                                    }
                                    else{
                                        // For an empty seat, the "field" key gets "1" and the
                                        // "position" key gets "0", matching the Player built with
                                        // (1, 0, ...).
                                        String postionState="1";
                                        String fieldState="0";
                                        Map<String,String> params = new HashMap<>();
                                        params.put("gameId",String.valueOf(gameInfo.getGameId()));
                                        params.put("field",postionState);
                                        params.put("position",fieldState);
                                        params.put("playerId",String.valueOf(item.getUserId()));
                                        // Type "0" is the same game type used when loading created
                                        // games.
                                        params.put("type","0");
                                        addPlayer(params,new DataFragment.Player(Integer.valueOf(postionState),Integer.valueOf(fieldState),item.getUserId(), item.getAvatarUrl(), item.getNickName()));
                                    }


                                }
                            },getExistPlayersIds());

                        }
                }
                break;
            }
        }
    }

    @Override
    public View getMainFace(LayoutInflater inflater) {
        return mainFace;
    }

    private void closeComp(String id){
        final MenuDialog menuDialog=new MenuDialog(context);
        menuDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // button2 confirms closing and button1 only dismisses; other views in the dialog
                // do nothing.
                if(view.getId()==R.id.button2){
                    menuDialog.dismiss();
                    Map<String,String> params=new HashMap<>();
                    params.put("gameId",String.valueOf(gameInfo.getGameId()));
                    // The progress indicator shown here is hidden as the first step of the
                    // callback, on success or failure.
                    showProGress(context.getString(R.string.PKGameClosing));
                    WebInteractionController.getInstance().executePostWebTask("v1.0/pk/game/close", params, new WebInteractionController.Function() {
                        @Override
                        public void callback(Object... objects) {
                            hideProGress();
                            int errorCode=(int)objects[0];

                            menuDialog.dismiss();
                            if(errorCode==0){
                                // The reply is a JSON string here, parsed into a result object,
                                // unlike the typed result in getGameInfo.
                                String result=(String)objects[1];
                                try {
                                    JSONObject object=new JSONObject(result);
                                    WebInteractionController.WebInteractionResult r=(WebInteractionController.WebInteractionResult)JsonUtil.jsonToObject(object, WebInteractionController.WebInteractionResult.class);
                                    // Code "0" means the game is closed and the state returns to
                                    // waiting with no game info; other codes go to the activity's
                                    // result handler.
                                    if("0".equals(r.getResultCode())){
                                        ((IChangeStateable) mAttachFragment).changeState(new CompWaitSingleState(context,null));
                                    }
                                    else{
                                        ((UnifiedStyleActivity)context).dealResultCode(r.getResultCode());
                                    }
                                } catch (JSONException e) {
                                    // A parse failure is only logged; the progress is already
                                    // hidden and the state is kept.
                                    e.printStackTrace();
                                }

                            }
                            else{
                                ((UnifiedStyleActivity)context).handInternalError(new VolleyError());
                            }
                        }
                    });
                }
                else if(view.getId()==R.id.button1){
                    menuDialog.dismiss();
                }
            }
        });
        // Title, message and the two button labels are given as escaped literals; the dialog shows
        // them in that order.
        menuDialog.initUI("\u8b66\u544a", "\u4f60\u786e\u5b9a\u8981\u5173\u95ed\u8be5\u573a\u6bd4\u8d5b\uff1f", "\u786e\u5b9a", "\u53d6\u6d88");
        menuDialog.showDialog();
    }

    private void startComp(){
       showProGress(context.getString(R.string.PKGameBegining));
        Map<String,String> params=new HashMap<>();
        params.put("gameId",String.valueOf(gameInfo.getGameId()));
        // The request is stored in mCurrentRequest, which the base class holds.
        mCurrentRequest=WebInteractionController.getInstance().executePostWebTask("v1.0/pk/game/start", params, new WebInteractionController.Function() {
            @Override
            public void callback(Object... objects) {
                hideProGress();
                int errorCode=(int)objects[0];
                if(errorCode==0){
                    String result=(String)objects[1];
                    try {
                        JSONObject object=new JSONObject(result);
                        // Code "0" moves to the started state with the current gameInfo, not
                        // waiting for a timed refresh.
                        if("0".equals(object.getString("resultCode"))){
                            ((IChangeStateable) mAttachFragment).changeState(new CompHasStartState(context,gameInfo));
                        }
                        else{
                            ((UnifiedStyleActivity)context).dealResultCode(object.getString("resultCode"));
                        }
                    } catch (JSONException e) {
                        // A malformed reply is reported with code 20 and the exception text.
                        dealResultCode(20,e.toString());
                        e.printStackTrace();
                    }

                }
                else{
                    ((UnifiedStyleActivity)context).handInternalError(new VolleyError());
                }
            }
        });
    }


    @Override
    public int getStateFlag() {
        return 2;
    }

}
