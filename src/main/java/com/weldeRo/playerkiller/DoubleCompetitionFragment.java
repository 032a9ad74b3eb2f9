/*
 * Drives the double-competition screen as a state machine: it asks the server for the signed-in
 * user's game in progress of type F_DOUBLE, then picks an ICompetitionState from that game's
 * status and creator. changeState stops the old state, starts the new one and makes the new
 * state's view the only child of mainFace, a MultiViewSwitchLayout that shares the childs list. A
 * refetch comes from refresh, reLoad, EventBus events with action type 1, a matching pending score
 * change in onResume, and any CompNeedRefreshState passed to changeState; pollingTask updates only
 * when a double game comes back. onCreateView must run before changeState, since changeState adds
 * views through mainFace.
 */
package com.weldeRo.playerkiller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldeRo.Libtoolbox.CompBeanParase;
import com.weldeRo.Libtoolbox.ScoreChangeSaver;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.home.HomePageWindow;
import com.weldeRo.playerkiller.state.CompEstablishedDoubleState;
import com.weldeRo.playerkiller.state.CompHasStartState;
import com.weldeRo.playerkiller.state.CompJoinedDoubleState;
import com.weldeRo.playerkiller.state.CompNeedRefreshState;
import com.weldeRo.playerkiller.state.CompWaitDoubleState;
import com.weldeRo.playerkiller.state.GetDoubleCompInfoFailState;
import com.weldeRo.playerkiller.state.ICompetitionState;
import com.weldeRo.playerkiller.state.LoadingState;
import com.weldeRo.webcontroller.WebInteractionController;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DoubleCompetitionFragment extends ModuleFragment implements IChangeStateable{

    public static final String TAG = "DoubleCompetitionFragment";
    /**
     * Request code for AddressSelectWindow; onActivityResult only handles results carrying this
     * code.
     */
    public static final int TO_SELECTADDR_REQUEST_CODE = 3;

    /**
     * Handed to MultiViewSwitchLayout as its own list, so mainFace.getChilds() returns this same
     * list and the views changeState adds land here.
     */
    List<View> childs = new ArrayList<>();

    private MultiViewSwitchLayout mainFace;
    /**
     * Holds a listener registered before mainFace exists; only the latest one is kept, and
     * onCreateView attaches it.
     */
    private MultiViewSwitchLayout.ViewSwitchChangeListener tempListener;

    /**
     * The last double game fetched; null until a query answers, or a placeholder with status -1
     * when no double game is in progress.
     */
    private DataFragment.CompBean gameInfo;
    /**
     * Stays true until getUserCompHistoryRecord reaches the server query; while gameInfo is null
     * it makes addViewByGameStatus show LoadingState instead of GetDoubleCompInfoFailState.
     */
    private boolean isFirstEnter = true;
    private ICompetitionState mCurrentState; //当前状态
    /**
     * Every state passed to changeState is appended here, except a CompNeedRefreshState.
     * backToPreState takes off the last two and restores the second to last one.
     */
    private List<ICompetitionState> historyStates = new ArrayList<>(); //历史状态
    private OnAddrSelectListener addrSelectListener;

    /**
     * Read in the default status branch: when false, one more query runs and the flag is set so
     * the query is not repeated.
     */
    boolean hasQuerySelfHis = true;

    @Override
    public String getTheme() {
        return null;
    }

    @Override
    public void onModuleStart() {
        if (mCurrentState != null && mAttachActivity != null) mCurrentState.customActionbar(mAttachActivity, mAttachActivity.getActionBar());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On a later onCreateView the existing layout is taken out of its old parent and reused,
        // keeping the current state and skipping a new query; a layout with no parent is rebuilt
        // from childs instead.
        if (mainFace != null && mainFace.getParent() instanceof ViewGroup) {
            ((ViewGroup)mainFace.getParent()).removeView(mainFace);
            return mainFace;
        }

        mainFace = new MultiViewSwitchLayout(mAttachActivity, childs);
        if (tempListener != null) {
            mainFace.addViewSwitchChangeListener(tempListener);
        }

        //判定当前的界面
        addViewByGameStatus();
        // With gameInfo null and isFirstEnter true, the call above shows LoadingState; this query
        // then replaces it with the real state.
        getUserCompHistoryRecord();
        return mainFace;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the onEventMainThread handlers; onDestroy unregisters them.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pending change is a static shared field: a game type 1 change reloads at once, any
        // other reloads only when its id string parses to this game's id, e.g. "42" against game
        // 42. A consumed change is cleared so it reloads once; if the id is not a number the
        // exception is swallowed and the change stays pending.
        ScoreChangeSaver.ScoreChangeEvent existChange = ScoreChangeSaver.existScoreChangeEvent;
        if (existChange != null && 1 == existChange.getGameType()) {
            reLoad();
            ScoreChangeSaver.existScoreChangeEvent = null;
        }else if (existChange != null && gameInfo != null) {
            gameInfo.getGameId();
            try {
                int currentChangeId = Integer.valueOf(existChange.getGameId());
                if (currentChangeId == gameInfo.getGameId()) {
                    reLoad();
                    ScoreChangeSaver.existScoreChangeEvent = null;
                }
            }catch (Exception exception) {

            }
        }
    }

    @Override
    public void onStateResume() {
        super.onStateResume();
        // Forwarded to whichever state is current, if one has been set.
        if (mCurrentState != null) mCurrentState.onResume();
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        if (mCurrentState != null) mCurrentState.onPause();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Gives the current state its onStop, as changeState does on every swap.
        if (mCurrentState != null) mCurrentState.onStop(this);
    }

    /**
     * Only events with action type 1 refetch; other types are ignored.
     */
    public void onEventMainThread(UnifiedStyleActivity.FinishGameSuccessTransaction action) {
        if (1 == action.getActionType()) {
            refresh();
        }
    }

    public void onEventMainThread(UnifiedStyleActivity.GameStatusChangeTransaction transaction) {
        if (1 == transaction.getActionType()) {
            refresh();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Shows LoadingState before the query so the old state's view is not left on screen while
        // it runs.
        changeState(new LoadingState(mAttachActivity, null));
        getUserCompHistoryRecord();
    }

    private void setGameResultIsError() {
        // A non-null placeholder with status -1 sends addViewByGameStatus into the status switch
        // rather than its null path, so the chosen state follows from how fromString maps -1.
        gameInfo = new DataFragment.CompBean();
        gameInfo.setStatus(-1);
        addViewByGameStatus();
    }

    public void reLoad() {
        getUserCompHistoryRecord();
    }

    /**
     * Chooses the state: a null gameInfo gives LoadingState on first entry and
     * GetDoubleCompInfoFailState afterwards; waitStart splits on whether the user created the
     * game, start and waitRecord split on CompBeanParase.getSelfIsCreator, and every other status
     * shows CompWaitDoubleState unless a requery is due.
     */
    private void addViewByGameStatus() {
        if (gameInfo == null) {
            if (isFirstEnter) {
                changeState(new LoadingState(mAttachActivity, null));
            } else {
                changeState(new GetDoubleCompInfoFailState(mAttachActivity, null, ""));
            }
            return;
        } else {
            switch (DataFragment.CompeType.fromString(gameInfo.getStatus())) { //处理竞赛状态
                // Here the creator id is compared with the user's id parsed by Integer.valueOf, so
                // a non-numeric user id throws NumberFormatException.
                case waitStart: //未开始，准备中
                    //竞赛可加人，依据创建人是否自己显示不同的布局
                    if (gameInfo.getCreatorId() == Integer.valueOf(DBConfiguration.selfInfo.getUserId())) {//是创建人
                        changeState(new CompEstablishedDoubleState(mAttachActivity, gameInfo));
                    } else {
                        changeState(new CompJoinedDoubleState(mAttachActivity, gameInfo, false));
                    }
                    return;
                case start: //已开始
                case waitRecord: //等待补录
                    if (CompBeanParase.getSelfIsCreator(gameInfo)) {
                       changeState(new CompHasStartState(mAttachActivity, gameInfo));
                    } else {
                       changeState(new CompWaitDoubleState(mAttachActivity, null));
                    }
                    return;
                default:
                    // With hasQuerySelfHis false, query once more and set it, so the next pass
                    // through this branch shows CompWaitDoubleState.
                    if (!hasQuerySelfHis) {
                        getUserCompHistoryRecord();
                        hasQuerySelfHis = true;
                    } else {
                        changeState(new CompWaitDoubleState(mAttachActivity, null));
                    }
                    return;
            }
        }
    }


    //查询进行中的双人比赛并刷新状态
    private void getUserCompHistoryRecord() {
        // Without the user's info there is no id to query, so it is fetched first and this method
        // retries on code 0; any other code leaves the screen in its current state.
        if (DBConfiguration.selfInfo == null) {
            HomePageWindow.getSelfInfo(new WebInteractionController.Function() {
                @Override
                public void callback(Object... objects) {
                    int errCode = (int)objects[0];
                    switch (errCode) {
                        case 0 : {//成功
                            getUserCompHistoryRecord();
                            break;
                        }
                    }

                }
            });
        } else {
            // Cleared before the reply arrives, so a failed reply with no game fetched yet shows
            // the failure state, not loading.
            isFirstEnter = false;
            GameQueryHelper.myIngGame(new WebInteractionController.Function() {
                @Override
                public void callback(Object... objects) {
                    int code = (int)objects[0];
                    switch (code) {
                        // A failed query keeps the last gameInfo; when none was ever fetched this
                        // shows GetDoubleCompInfoFailState.
                        case GameQueryHelper.T_INGGAME_ERROR: { //失败
                            addViewByGameStatus(); //重新显示未进入比赛的状态
                            break;
                        }

                        case GameQueryHelper.T_INGGAME_NO: { //无进行中比赛
                            setGameResultIsError(); //重新显示未设置比赛状态
                            break;
                        }

                        case GameQueryHelper.T_INGGAME_HAS: { //有进行中比赛
                            // objects[1] is the game's match type; only type 1 is taken as the
                            // double game, any other is handled like no game.
                            int gameType = (int)objects[1];
                            if (gameType == 1) {
                                gameInfo = (DataFragment.CompBean) objects[2];
                                addViewByGameStatus(); //刷新当前状态
                            } else {
                                setGameResultIsError(); //重新显示未设置比赛状态
                            }
                            break;
                        }
                    }
                }
            }, String.valueOf(NearCompDataModel.F_DOUBLE));
        }
    }

    /**
     * Polls quietly: skipped while the user's info is missing, and only a type 1 game updates the
     * screen; errors and no-game replies leave the current state untouched.
     */
    public void pollingTask() {
        if (DBConfiguration.selfInfo != null) {
            GameQueryHelper.myIngGame(new WebInteractionController.Function() {
                @Override
                public void callback(Object... objects) {
                    int code = (int)objects[0];
                    switch (code) {
                        case GameQueryHelper.T_INGGAME_HAS: { //有进行中比赛
                            int gameType = (int)objects[1];
                            if (gameType == 1) {
                                gameInfo = (DataFragment.CompBean) objects[2];
                                addViewByGameStatus(); //刷新当前状态
                            }
                            break;
                        }
                    }
                }
            }, String.valueOf(NearCompDataModel.F_DOUBLE));
        }
    }

    public void addViewSwitchChangeListener(MultiViewSwitchLayout.ViewSwitchChangeListener listener) {
        // Queued until onCreateView builds the layout; afterwards added straight to it.
        if (mainFace == null) tempListener = listener;
        else mainFace.addViewSwitchChangeListener(listener);
    }

    @Override
    public View getMainFace() {
        return mainFace;
    }

    /**
     * Order: stop the old state, then start and resume the new one before showing its view. A
     * CompNeedRefreshState is never kept: mCurrentState is nulled so the nested LoadingState call
     * does not stop the old state twice, then a refetch runs. For other states the view joins the
     * shared child list at the last index, switchToOtherWithClear drops every other entry, and
     * refresh re-adds the survivor to the layout, since the clear removed all views.
     */
    @Override
    public void changeState(ICompetitionState state) {
        if (mCurrentState != null) mCurrentState.onStop(this);
        //重新获取比赛信息
        if (state instanceof CompNeedRefreshState) {
            mCurrentState = null;
            changeState(new LoadingState(mAttachActivity, null));
            reLoad();
        } else {
            historyStates.add(state);
            mCurrentState = state;

            mCurrentState.onStartup(LayoutInflater.from(mAttachActivity), this);
            mCurrentState.onResume();
            if (state.getMainFace(LayoutInflater.from(mAttachActivity)) != null) {
                mainFace.getChilds().add(state.getMainFace(LayoutInflater.from(mAttachActivity)));
                mainFace.switchToOtherWithClear(mainFace.getChilds().size()-1, state.getStateFlag());
                mainFace.refresh();
            }
            mCurrentState.customActionbar(mAttachActivity, mAttachActivity.getActionBar());
        }
    }

    @Override
    public void backToPreState() {
        // Needs at least two history entries. The current and previous entries are taken off; the
        // restored state passes through changeState, so it is appended to history again.
        historyStates.remove(historyStates.size()-1);
        // Example: history [Loading, Joined, Wait] loses Wait, then Joined is taken off and passed
        // to changeState, leaving [Loading, Joined] with Joined current.
        ICompetitionState preState = historyStates.remove(historyStates.size()-1);
        changeState(preState);
    }

    public void switchToAddrSelect(OnAddrSelectListener listener) {
        // The listener is kept until the next call; onActivityResult hands it the chosen stadium.
        addrSelectListener = listener;
        Intent intent = new Intent(mAttachActivity, AddressSelectWindow.class);
        startActivityForResult(intent, TO_SELECTADDR_REQUEST_CODE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TO_SELECTADDR_REQUEST_CODE : {
                // Cancelled or empty results are ignored; the stadium is read from the
                // "extra_stadium" extra.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    AddressSelectWindow.Stadiums.StadiumItem item  = (AddressSelectWindow.Stadiums.StadiumItem)data.getSerializableExtra(
                            "extra_stadium");
                    if (addrSelectListener != null) addrSelectListener.onAddrSelect(item);
                }
                break;
            }
        }
    }


    public interface OnAddrSelectListener {
        public void onAddrSelect(AddressSelectWindow.Stadiums.StadiumItem item);
    }

    public static class SelfCreatedComp {
        List<DataFragment.CompBean> games;

        public List<DataFragment.CompBean> getGames() {
            return games;
        }
    }
}
