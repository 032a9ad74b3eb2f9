package com.weldeRo.webcontroller;

import android.content.Context;

import com.weldeRo.application.BaseApplication;

/**
 * Base of the controllers: gives them the application context, set before the subclass's field
 * initializers run.
 */
public class BaseController {
	protected Context mContext;

	public BaseController() {
		mContext = BaseApplication.getInstance().getApplicationContext();
	}
}
