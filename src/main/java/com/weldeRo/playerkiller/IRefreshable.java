/*
 * Contract for refetching data, or redrawing from data already at hand.
 */
package com.weldeRo.playerkiller;

public interface IRefreshable {
    public void regetAndRefresh();
    public void refresh(Object data);
}
