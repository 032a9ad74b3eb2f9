/*
 * Declares a single no-argument init hook for fragments, called whenever the host decides.
 */
package com.weldeRo.application;

public interface InitFragment {
	void init();
}
/** 创建一个这样的万有接口，是为了应对自由控制activity里面fragment状态的情况而用的。
 * 就是说这个东西是在什么时候执行实际上并不确定，视情况而定 */
