/*
 * Runs a small state machine for a double competition's detail screen, with each state supplying
 * its own view and action bar. onCreateView builds a MultiViewSwitchLayout and picks the first
 * state from the game status and from whether the logged-in user created the game. changeState
 * stops the old state, then either hands off to another fragment, finishes the activity, or starts
 * the new state and shows its view in the layout. The fragment's resume, pause and destroy
 * callbacks are forwarded to whichever state is current. setCurrentCompInfo must be called before
 * the view is created, because choosing the first state reads gameInfo.
 */
package com.weldeRo.playerkiller.state;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldeRo.application.DBConfiguration;
import com.weldeRo.application.IChangeFragment;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.playerkiller.DataFragment;
import com.weldeRo.playerkiller.IChangeStateable;
import com.weldeRo.playerkiller.MultiViewSwitchLayout;
import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.List;

public class DataDetailDoubleFragment extends ModuleFragment implements IChangeStateable {
    /**
     * The state that receives lifecycle calls; null before the first changeState and after a
     * change that hands off or finishes instead of starting a state.
     */
    private ICompetitionState mCurrentState;
    private MultiViewSwitchLayout mainFace;
    /**
     * Handed to each new MultiViewSwitchLayout and cleared before a rebuild, so a rebuilt layout
     * starts with no state views.
     */
    List<View> childs = new ArrayList<>();
    private DataFragment.CompBean gameInfo;

    /**
     * Each state that changeState actually starts is appended here in order; handed-off or
     * finishing states are not added.
     */
    private List<ICompetitionState> historyStates = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A retained layout still attached to an old parent is detached and reused, since Android
        // will not add a view that already has a parent; a layout with no parent falls through and
        // is rebuilt.
        if (mainFace != null && mainFace.getParent() instanceof ViewGroup) {
            ((ViewGroup)mainFace.getParent()).removeView(mainFace);
            return mainFace;
        } else {
            childs.clear();
            mainFace = new MultiViewSwitchLayout(mAttachActivity,childs);
            addViewByGameStatus();
            return mainFace;
        }
    }

    @Override
    public String getTheme() {
        return getString(R.string.DataDetailDouble);
    }

    @Override
    public void onModuleStart() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if(mCurrentState != null) {
            mCurrentState.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mCurrentState != null) {
            mCurrentState.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mCurrentState != null) {
            mCurrentState.onStop(this);
        }
    }

    public void setCurrentCompInfo(DataFragment.CompBean gameInfo) {
        this.gameInfo = gameInfo;
    }

    @Override
    public View getMainFace() {
        return mainFace;
    }


    private void addViewByGameStatus() {
        // Only waitStart, start and waitRecord choose a state; any other status leaves the layout
        // with no child view.
        switch (DataFragment.CompeType.fromString(gameInfo.getStatus())) {
            case waitStart:
                // The creator sees the established state and everyone else the joined state.
                if (gameInfo.getCreatorId() == Integer.valueOf(DBConfiguration.selfInfo.getUserId())) {
                    changeState(new CompEstablishedDoubleState(mAttachActivity, gameInfo));
                } else {
                    changeState(new CompJoinedDoubleState(mAttachActivity, gameInfo,false));
                }
                return;
            case start:
            case waitRecord:
                changeState(new CompHasStartState(mAttachActivity,gameInfo));
                return;
            default:

                break;
        }
    }

    @Override
    public void changeState(ICompetitionState nextState) {

        // The old state is stopped and cleared first, so a handoff or finish below leaves no state
        // for onResume, onPause or onDestroy to forward to.
        if(mCurrentState != null) {
            mCurrentState.onStop(this);
            mCurrentState = null;
        }

        // A started game is never run as a state here: the activity swaps in a
        // DataDetailWaitRecordFragment carrying the same gameInfo, and nothing happens if the
        // activity is not an IChangeFragment.
        if(nextState instanceof CompHasStartState) {
            if(mAttachActivity instanceof IChangeFragment) {
                DataDetailWaitRecordFragment fragment = new DataDetailWaitRecordFragment();
                fragment.setCurrentCompInfo(gameInfo);
                ((IChangeFragment)mAttachActivity).changeFragment(fragment);
            }
            return;
        }

        // Reaching the wait state ends the screen and reports result code 33 to the caller.
        if(nextState instanceof CompWaitDoubleState) {
            mAttachActivity.setResult(33);
            mAttachActivity.finish();
            return;
        }

        historyStates.add(nextState);
        mCurrentState = nextState;
        // onStartup runs before onResume, so the state has built its content before it is resumed
        // and before getMainFace is asked for its view.
        mCurrentState.onStartup(LayoutInflater.from(mAttachActivity),this);
        mCurrentState.onResume();

        // A state with no view still becomes current; otherwise its view is appended and shown as
        // the last child, tagged with the state's flag.
        if(nextState.getMainFace(LayoutInflater.from(mAttachActivity)) != null) {
            mainFace.getChilds().add(nextState.getMainFace(LayoutInflater.from(mAttachActivity)));
            mainFace.switchToOther(mainFace.getChilds().size() -1,nextState.getStateFlag());
            mainFace.refresh();
        }

        // The action bar is customised last, after the new state's view is in place.
        mCurrentState.customActionbar(mAttachActivity,mAttachActivity.getActionBar());
    }

    @Override
    public void backToPreState() {

    }


}
