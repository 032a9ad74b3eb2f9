package com.weldeRo.playerkiller;

/**
 * Implemented by screens that can jump to a page by its id.
 */
public interface IPageSwitchable {
    /**
     * 跳转接口
     * @param currId
     */
    public void switchToPage(int currId);
}
