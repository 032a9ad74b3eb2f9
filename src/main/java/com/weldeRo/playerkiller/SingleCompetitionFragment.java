/*
 * Hosts the single-match progress page, a MultiViewSwitchLayout whose visible child is produced by
 * the current ICompetitionState. The fragment asks GameQueryHelper.myIngGame for the user's
 * current type-0 match, stores it in gameInfo, and maps its status and the user's creator role to
 * a state. changeState installs that state after stopping the previous one. EventBus events, a
 * pending score change on resume, and explicit refresh or reLoad calls all re-run the query, and
 * refresh shows a loading state first. The host's page-lifecycle calls are forwarded to the
 * current state, and a venue picker result is handed to the listener given to switchToAddrSelect.
 */
package com.weldeRo.playerkiller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldeRo.Libtoolbox.CompBeanParase;
import com.weldeRo.Libtoolbox.ScoreChangeSaver;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.playerkiller.state.CompEstablishedSingleState;
import com.weldeRo.playerkiller.state.CompHasStartState;
import com.weldeRo.playerkiller.state.CompJoinedSingleState;
import com.weldeRo.playerkiller.state.CompWaitSingleState;
import com.weldeRo.playerkiller.state.GetSingleCompInfoFailState;
import com.weldeRo.playerkiller.state.ICompetitionState;
import com.weldeRo.playerkiller.state.LoadingState;
import com.weldeRo.webcontroller.WebInteractionController;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 此界面应为比赛的进度状态显示,通过查询自己参与进来的比赛,根据当前比赛状态的不同而切换各个
 * 子界面;
 *
 *  赛程界面判断状态的途径有:
 *   1. 通过 {@link DataFragment.CompBean} 对象的比赛状态字段判别;
 *   2. 通过GameQueryHelper#myIngGame查询当前用户正在进行的比赛;
 */
public class SingleCompetitionFragment extends ModuleFragment implements IChangeStateable {
    private static final String TAG = "SingleCompetitionFragment" ;

    /**
     * Stays true until the first query is actually sent, and decides whether a null gameInfo shows
     * the loading state or the failure state.
     */
    private boolean isFirstEnter = true ;

    /**
     * Holds only the listener from the latest switchToAddrSelect call, and it is used when the
     * picker returns.
     */
    private DoubleCompetitionFragment.OnAddrSelectListener addrSelectListener ;
    //界面切换状态监听,主界面未创建时暂存
    private MultiViewSwitchLayout.ViewSwitchChangeListener tempListener ;

    private DataFragment.CompBean gameInfo ;
    //用于展示不同状态的主界面布局
    private MultiViewSwitchLayout mainFace ;

    private ICompetitionState mCurrentState ;

    public static final int TO_SELECTADDR_REQUEST_CODE = 4 ;

    /**
     *  通过EventBus发送该事件,触发{@link #onEventMainThread(RequirRefreshByStatusChange)}
     *  通知该界面发起UI刷新
     */
    public static class RequirRefreshByStatusChange {}

    @Override
    public String getTheme() {
        return null;
    }

    @Override
    public void onModuleStart() {
        // A listener registered before the view existed is attached to mainFace now.
        if(tempListener != null) {
            mainFace.addViewSwitchChangeListener(tempListener);
        }

        // The state customises the action bar only while the host, cast to PlayerKillerWindow,
        // shows page index 1.
        if(((PlayerKillerWindow)mAttachActivity).getCurrentPageIndex() == 1) {
            if(mCurrentState != null && mAttachActivity != null)
                mCurrentState.customActionbar(mAttachActivity, mAttachActivity.getActionBar());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null ;

        // On view re-creation the existing mainFace is reused, and it must first leave its old
        // parent because Android refuses to add a view that already has one.
        if(mainFace != null) {
            if(mainFace.getParent() instanceof ViewGroup)
                ((ViewGroup) mainFace.getParent()).removeView(mainFace);
            view = mainFace ;
        }else {
            List<View> childs = new ArrayList<>();
            // First creation starts with no children; addViewByGameStatus then installs the
            // loading state, because gameInfo is null and isFirstEnter is still true.
            mainFace = new MultiViewSwitchLayout(mAttachActivity, childs) ;

            //先按已有数据构建界面(首次为加载中的布局)
            addViewByGameStatus();
            //发起一次比赛状态查询的网络请求,获取实时数据后替换加载中的布局
            getUserCompHistoryRecord();

            view = mainFace ;
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy unregisters it, so the three onEventMainThread
        // handlers can fire at any point in between.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG,"onResume");

        //存在未处理的分数变化时重新查询比赛状态
        ScoreChangeSaver.ScoreChangeEvent existChange = ScoreChangeSaver.existScoreChangeEvent ;
        // A pending score change for game type 0 always triggers a re-query and is consumed. Other
        // changes are handled only when their game id, parsed as an int, equals gameInfo's id; for
        // example, "42" against id 42 re-queries and clears the event. A non-numeric id is
        // swallowed by the catch and the event stays pending.
        if(existChange != null && existChange.getGameType() == 0) {
            getUserCompHistoryRecord();
            ScoreChangeSaver.existScoreChangeEvent = null ;
        }
        else if(existChange != null && gameInfo != null){
            gameInfo.getGameId() ;
            try {
                int currentChangeId = Integer.valueOf(existChange.getGameId());
                if(currentChangeId == gameInfo.getGameId())
                {
                    getUserCompHistoryRecord();
                    ScoreChangeSaver.existScoreChangeEvent = null ;
                }
            }catch (Exception ex) {
            }
        }
    }

    @Override
    public void onStateResume() {
        Log.v(TAG,"onStateResume");
        super.onStateResume();
        // Page-level resume and pause from the host reach only the current state; states replaced
        // earlier already got onStop.
        if(mCurrentState != null)
            mCurrentState.onResume();
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        Log.v(TAG,"onStatePause");
        if(mCurrentState != null)
            mCurrentState.onPause();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(TAG,"onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The last state is stopped here, since changeState only stops a state when replacing it.
        if(mCurrentState != null)
            mCurrentState.onStop(this);
    }

    /**
     * 监听分数上报后的确认事件, 根据状态的不同动态刷新主界面
     *
     * @param action
     */
    public void onEventMainThread(final UnifiedStyleActivity.FinishGameSuccessTransaction action) {
        //判断是哪个业务界面在活动
        if (action.getActionType() == 0) {
            refresh();
        }
    }

    /**
     * 比赛状态切换时要求刷新
     *
     * @param requir
     */
    public void onEventMainThread(final RequirRefreshByStatusChange requir) {
        refresh();
    }

    /**
     * 比赛状态变化触发界面刷新
     * @param transaction
     */
    public void onEventMainThread(UnifiedStyleActivity.GameStatusChangeTransaction transaction) {
        if (transaction.getActionType() == 0) {
            refresh();
        }
    }

    @Override
    public View getMainFace() {
        return mainFace;
    }

    @Override
    public void refresh() {
        super.refresh();
        // The loading face covers the page until the query callback installs a real state; if
        // selfInfo is null no query is sent and loading remains.
        changeState(new LoadingState(mAttachActivity,null));
        getUserCompHistoryRecord();
    }

    @Override
    public void changeState(ICompetitionState state) {
        // Order matters here: the old state is stopped, then the new one is started, resumed and
        // given the action bar before its face is shown. The face is appended as the last child
        // and switched to by that index together with the state's flag. A state whose getMainFace
        // returns null leaves the previous face on screen.
        if(mCurrentState != null)
            mCurrentState.onStop(this);

        mCurrentState = state ;

        mCurrentState.onStartup(LayoutInflater.from(mAttachActivity),this);
        mCurrentState.onResume();
        if(((PlayerKillerWindow)mAttachActivity).getCurrentPageIndex() == 1)
            mCurrentState.customActionbar(mAttachActivity, mAttachActivity.getActionBar());

        if(mCurrentState.getMainFace(LayoutInflater.from(mAttachActivity)) != null) {
            mainFace.getChilds().add(mCurrentState.getMainFace(LayoutInflater.from(mAttachActivity)));
            mainFace.switchToOtherWithClear(mainFace.getChilds().size() - 1, state.getStateFlag());

            mainFace.refresh();
        }
    }

    /**
     * 查询自己当前参与的比赛,并根据比赛状态切换对应界面
     */
    private void getUserCompHistoryRecord()
    {
        // Without selfInfo nothing is sent and isFirstEnter stays true, so the current state is
        // left as it is.
        if(DBConfiguration.selfInfo != null) {
            //已发起过查询,之后不再是首次进入
            isFirstEnter = false ;

            //查询一次自己的比赛状态
            GameQueryHelper.myIngGame(new WebInteractionController.Function() {
                @Override
                public void callback(Object... objects) {
                    int code = (int) objects[0];

                    // Code -1 rebuilds from the current gameInfo, which shows the failure state
                    // when none is stored. Code 0 shows the waiting state. Code 1 carries the game
                    // type in slot 1 and the CompBean in slot 2. Any other code leaves the page
                    // unchanged.
                    switch (code) {
                        case -1:
                            addViewByGameStatus();
                            break;
                        case 0:
                            changeState(new CompWaitSingleState(mAttachActivity,null));
                            break;
                        case 1:
                            //只处理gameType为0的比赛
                            int gameType = (int) objects[1];
                            if (0 == gameType) {
                                gameInfo = (DataFragment.CompBean)objects[2] ;
                                addViewByGameStatus();
                            } else //比赛类型不一致的，归为等待中
                            changeState(new CompWaitSingleState(mAttachActivity,null));
                            break;
                        default:
                            break;
                    }
                }
            }, String.valueOf(0));
        }
    }

    /**
     * Unlike getUserCompHistoryRecord, only code 1 with game type 0 changes anything, and
     * isFirstEnter is not touched, so every other result keeps the current screen.
     */
    public void pollingTask() {
        if(DBConfiguration.selfInfo != null) {
            //查询一次自己的比赛状态
            GameQueryHelper.myIngGame(new WebInteractionController.Function() {
                @Override
                public void callback(Object... objects) {
                    int code = (int) objects[0];
                    switch (code) {
                        case 1:
                            //只处理gameType为0的比赛
                            int gameType = (int) objects[1];
                            if (0 == gameType) {
                                gameInfo = (DataFragment.CompBean) objects[2];
                                addViewByGameStatus();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }, String.valueOf(0));
        }
    }

    private void addViewByGameStatus() {
        // No match is stored: before the first query this shows loading, and afterwards it shows
        // the failure state with an empty message.
        if(gameInfo == null) {
            if(isFirstEnter)
                changeState(new LoadingState(mAttachActivity,null));
            else {
                changeState(new GetSingleCompInfoFailState(mAttachActivity, null, ""));
            }
        }else {
            // waitStart picks the established or joined state by comparing creatorId with the user
            // id parsed as an int. start and waitRecord pick the started state for the creator, as
            // judged by CompBeanParase.getSelfIsCreator, and the waiting state otherwise. Any
            // other status shows the waiting state with no game.
            switch (DataFragment.CompeType.fromString(gameInfo.getStatus())) {
                case waitStart:
                    if(gameInfo.getCreatorId() == Integer.valueOf(DBConfiguration.selfInfo.getUserId()))
                        changeState(new CompEstablishedSingleState(mAttachActivity,gameInfo));
                    else
                        changeState(new CompJoinedSingleState(mAttachActivity,gameInfo));
                    break;
                case start:
                case waitRecord:
                    if(CompBeanParase.getSelfIsCreator(gameInfo))
                        changeState(new CompHasStartState(mAttachActivity,gameInfo));
                    else
                        changeState(new CompWaitSingleState(mAttachActivity,gameInfo));
                    break;
                default:
                    changeState(new CompWaitSingleState(mAttachActivity,null));
                    break;
            }
        }
    }

    /**
     * Re-queries without first switching to the loading state, so the current face stays visible
     * until the result arrives.
     */
    public void reLoad()
    {
        getUserCompHistoryRecord();
    }

    public void addViewSwitchChangeListener(MultiViewSwitchLayout.ViewSwitchChangeListener listener)
    {
        // Before the view exists only one listener is kept, and a second call replaces the first.
        if(mainFace == null)
            tempListener = listener ;
        else
            mainFace.addViewSwitchChangeListener(listener);
    }

    /**
     * 跳转到场馆选择界面
     */
    public void switchToAddrSelect(DoubleCompetitionFragment.OnAddrSelectListener listener)
    {
        addrSelectListener = listener ;
        Intent intent = new Intent(mAttachActivity,AddressSelectWindow.class);
        startActivityForResult(intent,TO_SELECTADDR_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case TO_SELECTADDR_REQUEST_CODE:
                // Only RESULT_OK with data delivers the venue, read from the "extra_stadium"
                // extra; a cancelled picker calls no listener.
                if(resultCode == Activity.RESULT_OK && data != null) {
                    AddressSelectWindow.Stadiums.StadiumItem item = (AddressSelectWindow.Stadiums.StadiumItem) data.getSerializableExtra("extra_stadium");
                    //通知选择的场馆
                    if(addrSelectListener != null)
                        addrSelectListener.onAddrSelect(item);
                }
                break;
        }
    }

    @Override
    public void backToPreState() {

    }
}
