package com.gitonway.lee.niftynotification.lib;

/** Replacement for NiftyNotification (not served): how the banner comes in. */
public enum Effects {
	/** Fades in and out. */
	standard
}
