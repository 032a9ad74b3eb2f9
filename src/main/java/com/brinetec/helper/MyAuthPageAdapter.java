/*
 * On creation, disables the ShareSDK authorize page's pop-up animation and hides its logo.
 */
package com.brinetec.helper;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class MyAuthPageAdapter extends AuthorizeAdapter{

	@Override
	public void onCreate() {
		disablePopUpAnimation();
		hideShareSDKLogo();
	}
	
}
