package com.weldeRo.application;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * The stack of open activities, so that the app can be left from any screen.
 */
public class AppManager {
	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void finishActivity(Activity activity) {
		if (activity != null && activityStack.remove(activity) && !activity.isFinishing()) {
			activity.finish();
		}
	}

	/** Finishes every open activity. */
	public void AppExit(Context context) {
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
