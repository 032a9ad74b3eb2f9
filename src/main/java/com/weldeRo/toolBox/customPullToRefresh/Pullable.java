package com.weldeRo.toolBox.customPullToRefresh;

/**
 * 下拉刷新接口
 */
public interface Pullable {
	/**
	 * 判断是否可以下拉，如果不需要下拉功能可以直接return false
	 * 
	 * @return true如果可以下拉否则返回false
	 */
	boolean canPullDown();

    /**
     * Every Pullable must implement this, even one whose canPullDown returns false.
     */
    void finishLoading();

}
