/*
 * Lets competition states swap the current state or return to the previous one.
 */
package com.weldeRo.playerkiller;

import com.weldeRo.playerkiller.state.ICompetitionState;

/**
 * 类描述：可改变状态的接口
 */
public interface IChangeStateable {

    public void changeState(ICompetitionState state);
    public void backToPreState();
}
