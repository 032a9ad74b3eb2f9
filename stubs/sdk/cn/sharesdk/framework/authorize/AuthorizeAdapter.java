package cn.sharesdk.framework.authorize;

/**
 * Stand-in for ShareSDK (not served): lets the app shape the authorisation page. The stand-in shows
 * no such page, so the settings are only kept.
 */
public abstract class AuthorizeAdapter {
	private boolean popUpAnimation = true;
	private boolean logoShown = true;

	public void onCreate() {
	}

	public void disablePopUpAnimation() {
		popUpAnimation = false;
	}

	public void hideShareSDKLogo() {
		logoShown = false;
	}
}
