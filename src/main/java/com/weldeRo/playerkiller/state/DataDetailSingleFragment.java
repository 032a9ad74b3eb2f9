/*
 * Runs a state machine for a single competition's detail screen, choosing the first state from the
 * game status and whether the logged-in user created the game. changeState hands a started game to
 * DataDetailWaitRecordFragment, finishes the activity for the wait state, and otherwise makes the
 * new state current and shows its view in a MultiViewSwitchLayout. The fragment's resume, pause
 * and destroy callbacks are forwarded to the current state. setCurrentCompInfo must be called
 * before the view is created, because addViewByGameStatus reads gameInfo.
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

public class DataDetailSingleFragment extends ModuleFragment implements IChangeStateable {
    private ICompetitionState mCurrentState;
    private MultiViewSwitchLayout mainFace;
    private DataFragment.CompBean gameInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A retained layout is detached from its old parent and reused; only when there is none,
        // or it has no parent, is a new layout built and a state chosen.
        if (mainFace != null && mainFace.getParent() instanceof ViewGroup) {
            ((ViewGroup) mainFace.getParent()).removeView(mainFace);
            return mainFace;
        } else {
            // Each rebuild gets its own empty child list.
            List<View> childs = new ArrayList<>();
            mainFace = new MultiViewSwitchLayout(mAttachActivity, childs);
            addViewByGameStatus();
            return mainFace;
        }
    }

    @Override
    public String getTheme() {
        return getString(R.string.DataDetailSingle);
    }

    @Override
    public void onModuleStart() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCurrentState != null) {
            mCurrentState.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCurrentState != null) {
            mCurrentState.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCurrentState != null) {
            mCurrentState.onStop(this);
        }
    }

    public void setCurrentCompInfo(DataFragment.CompBean gameInfo) {
        this.gameInfo = gameInfo;
    }

    @Override
    public View getMainFace() {
        // Returns null even though the displayed layout is mainFace.
        return null;
    }

    @Override
    public void changeState(ICompetitionState nextState) {
        // A started game gets a new DataDetailWaitRecordFragment with the same gameInfo through
        // the activity; an activity that is not an IChangeFragment leaves the screen as it is.
        if (nextState instanceof CompHasStartState) {
            if (mAttachActivity instanceof IChangeFragment) {
                DataDetailWaitRecordFragment fragment = new DataDetailWaitRecordFragment();
                fragment.setCurrentCompInfo(gameInfo);
                ((IChangeFragment) mAttachActivity).changeFragment(fragment);
            }
            return;
        }

        // The wait state is never started: the screen finishes with result code 34.
        if (nextState instanceof CompWaitSingleState) {
            mAttachActivity.setResult(34);
            mAttachActivity.finish();
            return;
        }

        // Only onStartup is called here; on first creation the state's onResume arrives later,
        // through this fragment's own onResume.
        mCurrentState = nextState;
        mCurrentState.onStartup(LayoutInflater.from(mAttachActivity), this);

        // A state that returns no view becomes current but leaves the layout unchanged.
        if (mCurrentState.getMainFace(LayoutInflater.from(mAttachActivity)) != null) {
            mainFace.getChilds().add(mCurrentState.getMainFace(LayoutInflater.from(mAttachActivity)));
            // The new view is the last child, so its index is size minus one.
            mainFace.switchToOther(mainFace.getChilds().size() - 1, nextState.getStateFlag());
            mainFace.refresh();
        }
    }

    @Override
    public void backToPreState() {

    }


    private void addViewByGameStatus() {
        switch (DataFragment.CompeType.fromString(gameInfo.getStatus())) {
            case waitStart:
                // The creator gets the established state and any other user the joined state.
                if (gameInfo.getCreatorId() == Integer.valueOf(DBConfiguration.selfInfo.getUserId())) {
                    changeState(new CompEstablishedSingleState(mAttachActivity, gameInfo));
                } else {
                    changeState(new CompJoinedSingleState(mAttachActivity, gameInfo));
                }
                return;
            case start:
            case waitRecord:
                changeState(new CompHasStartState(mAttachActivity, gameInfo));
                return;
            default:
                // Any other status creates a wait state with null game info, which changeState
                // turns into result code 34 and finishes the activity without starting it.
                changeState(new CompWaitSingleState(mAttachActivity, null));
                return;
        }
    }
}
