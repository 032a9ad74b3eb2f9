/*
 * Shared configuration for the app. It holds the server address, read from system properties with
 * a fixed default, and the relative API paths in API_PAGE. It also hands the push client id to a
 * waiting callback, and it mirrors user settings from the default SharedPreferences into fields. A
 * single instance is built lazily by getInstance and registers itself as a preference listener, so
 * every preference change reloads all the mirrored fields. setClientIdCallback and setClientId
 * share static state and may be called in either order.
 */
package com.weldeRo.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.android.volley.toolbox.ImageLoader;
import com.weldeRo.Libmodel.UserInfoModel;
import com.weldeRo.Libtoolbox.TwoLevelCache;
import com.weldeRo.webcontroller.UploadQueue;
import com.weldeRo.webcontroller.WebInteractionController;

import java.io.File;

public class DBConfiguration implements SharedPreferences.OnSharedPreferenceChangeListener{
    /**
     * Each constructor overwrites this, so it refers to whichever instance was built most
     * recently.
     */
    private static DBConfiguration instance;
    public static boolean debug = false;

    /***** 与服务器的公共连接，仅修改此区域内容即可，尽量不要改动其他区域 */
    /** The server is the given address unless the system properties app.server.host and app.server.port name another. */
    public static String webCustomServer = System.getProperty("app.server.host", "203.0.113.10");
    /**
     * Read once when the class is loaded; changing the property later has no effect on apiServer.
     */
    public static String webCustomPost = System.getProperty("app.server.port", "8080");
	/**
	 * A fixed string, unaffected by the system properties.
	 */
	public static String formalApiServer = "http://203.0.113.10:8080/baoyu/";

	/**
	 * Not assigned anywhere in this class.
	 */
	public static String BASE_UPLOAD_API;
	/**
	 * Built once from host and port; with the default host and port it equals formalApiServer.
	 */
	public static String apiServer = "http://" + webCustomServer + ":" + webCustomPost + "/baoyu/";
	/**
	 * Relative endpoint paths, passed as the page argument of WebInteractionController calls, as
	 * ModuleCompFragment does with gameInfo and setStadium. Interface fields are implicitly static
	 * final, so each concatenation is a compile-time constant.
	 */
	public interface API_PAGE {
		/** 球场 **/
		String STADIUM_BASE = "v1.0/stadium/";
		String stadium_show = STADIUM_BASE + "show";

		String PLAYER_BASE = "v1.0/pk/player/";
		String monthWinRate = PLAYER_BASE + "monthWinRate";
		String latelyGameHistory = PLAYER_BASE + "latelyGameHistory";
		String gameVictory = PLAYER_BASE + "gameVictory";

		/** 组队相关 **/
		String infoWithoutJoin = "v1.0/team/infoWithoutJoin";
		String infoWithJoin = "v1.0/team/infoWithJoin";
		String teamCreate = "v1.0/team/create";
		String teamInfo = "v1.0/team/info";
		String TEAM_BASE = "v1.0/team/";
		String members = TEAM_BASE + "members";
		String teamEdit = TEAM_BASE + "edit";

		String teamDel = TEAM_BASE + "del";
		String teamAdd = TEAM_BASE + "member/add";
		String exit = TEAM_BASE + "member/exit";
		String teamRemove = TEAM_BASE + "member/remove";
		String memberEstablish = TEAM_BASE + "member/establish";
		/**
		 * Resolves to the same path as memberEstablish.
		 */
		String membersEstablish = TEAM_BASE + "member/establish";

		/** 约战记录 **/
		String challenge = TEAM_BASE + "chllenge";
		String stadium = TEAM_BASE + "challenge/stadium";

		String challengeInfoList = TEAM_BASE + "challenge/infolist";
		String challengeInfo = TEAM_BASE + "challenge/info";

		String challengeRequest = TEAM_BASE + "challenge/request"; //约战请求
		String challengeEstablish = TEAM_BASE + "challenge/establish"; //约战确定

		String challengeEndScore = TEAM_BASE + "challenge/endscore";
		String score = TEAM_BASE + "challenge/score";
		String delscore = TEAM_BASE + "challenge/delscore";
		String confirmscore = TEAM_BASE + "challenge/confirmscore";
		String setting = TEAM_BASE + "challenge/setting";

		/** 添加电话号码验证 **/
		String PAGE_BASE = "v1.0/phone/";
		String valificationCode = PAGE_BASE + "valificationCode";

		/** 用户相关 **/
		String register = "v1.0/user/register";
		String info = "v1.0/user/info";
		String reset = "v1.0/user/reset";
		String edit = "v1.0/user/edit";
		String grade = "v1.0/user/grade";  // 修改等级
		String msglist = "v1.0/user/msglist";
		String updMsgStatus = "v1.0/user/updMsgStatus";
		String news = "v1.0/user/news";


		/** 联系人相关 **/
		String show = "v1.0/friend/show";
		String CONTACT_BASE = "v1.0/friend/";
		String add = CONTACT_BASE + "add";
		String establish = CONTACT_BASE + "establish";
		String refuse = CONTACT_BASE + "refuse";
		String remove = CONTACT_BASE + "remove";

		/** pk相关 **/
		String PK_PAGE_BASE = "v1.0/pk/";
		String replySingled = PK_PAGE_BASE + "replySingled";
		String myIngGame = PK_PAGE_BASE + "myIngGame";
		String myCreatedGame = PK_PAGE_BASE + "myCreatedGame";

		String games = PK_PAGE_BASE + "nearby/games";
		String set = PK_PAGE_BASE + "nearby/set";
		String userGame = PK_PAGE_BASE + "userGame"; // 用户历史
		String requestSingled = PK_PAGE_BASE + "requestSingled";
		String userIngGame = PK_PAGE_BASE + "userIngGame";
		String userGameData = PK_PAGE_BASE + "userGameData";
		String data = PK_PAGE_BASE + "data";
		String ranking = PK_PAGE_BASE + "ranking";
		String userGameRecord = PK_PAGE_BASE + "userGameRecord";
		String addToMatch = PK_PAGE_BASE + "addToMathch";
		String friends = PK_PAGE_BASE + "friends";


		String create = PK_PAGE_BASE + "game/create";
		String setStadium = PK_PAGE_BASE + "game/setStadium";

		String gameInfo = PK_PAGE_BASE + "game/info";
		String start = PK_PAGE_BASE + "game/start";
		String close = PK_PAGE_BASE + "game/close";
		String divergence = PK_PAGE_BASE + "game/divergence";
		String deleteScore = PK_PAGE_BASE + "game/deleteScore";

		String updatePlayer = PK_PAGE_BASE + "game/updatePlayer";
		String addPlayer = PK_PAGE_BASE + "game/addPlayer";
		String deletePlayer = PK_PAGE_BASE + "game/deletePlayer";

		String qrcode = PK_PAGE_BASE + "game/qrcode";

		String requestConfirm = PK_PAGE_BASE + "game/requestConfirm";
		String replyAddGame = PK_PAGE_BASE + "game/replyAddGame";
		String requestAddGame = PK_PAGE_BASE + "game/requestAddGame";
		String replyAddSingleGame = PK_PAGE_BASE + "game/replyAddSingleGame";
		String replyAddDoubleGame = PK_PAGE_BASE + "game/replyAddDoubleGame";


		String iningScore = PK_PAGE_BASE + "game/iningScore";

		String requestAdd = PK_PAGE_BASE + "game/requestAdd";
		String uploadScore = PK_PAGE_BASE + "game/uploadScore";
		String requestAddSingleGame = PK_PAGE_BASE + "game/requestAddSingleGame";
		String requestAddDoubleGame = PK_PAGE_BASE + "game/requestAddDoubleGame";

		String end = PK_PAGE_BASE + "game/end"; // 终止
		String confirmGame = PK_PAGE_BASE + "game/confirmGame";

		String roundEnd = PK_PAGE_BASE + "game/roundEnd"; // 当前比赛局结束
		String endScore = PK_PAGE_BASE + "game/endScore";

	}

	/**
	 * Stays null until setClientId runs, which is how setClientIdCallback tells whether the id has
	 * already arrived.
	 */
	public static String PUSH_CLIENT_ID = null;
	/**
	 * Set to true when a callback has been served, either with the id or with the empty-string
	 * fallback.
	 */
	private static Boolean isTrsferClientId = false;

	private static WebInteractionController.Function ClientIdCallback;
	/**
	 * If the id is already known, the callback gets it at once and is cleared. Otherwise the
	 * callback waits, and after 30 s it gets "" unless setClientId has served it first. The
	 * Handler is bound to the calling thread's Looper, so this must be called on a thread that has
	 * one. Registering a second callback replaces the first, and a timeout scheduled by the
	 * earlier call can then fire the new callback with "" before its own 30 s have passed.
	 */
	public static void setClientIdCallback(WebInteractionController.Function callback){
		ClientIdCallback = callback;
		if(null != PUSH_CLIENT_ID && null != callback){
			callback.callback(PUSH_CLIENT_ID);
			isTrsferClientId = true;
			ClientIdCallback = null;
		} else {
			isTrsferClientId = false;
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// If setClientId delivered first, ClientIdCallback is already null and the
					// empty-string fallback is skipped.
					if(!isTrsferClientId && ClientIdCallback != null){
						ClientIdCallback.callback("");
						isTrsferClientId = true;
					}
				}
			}, 30 * 1000);
		}
	}

	/**
	 * 获取到平台Id后，通知等待中的回调
	 * @param clientId 平台方传过来的用来给单个推送的平台Id
     */
	public static void setClientId(String clientId){
		// The id is stored even when no callback is waiting, so a later setClientIdCallback
		// receives it at once.
		PUSH_CLIENT_ID = clientId;
		if(null != ClientIdCallback){
			ClientIdCallback.callback(PUSH_CLIENT_ID);
			ClientIdCallback = null;
		}
	}

	/** 头像url的基础地址 **/
	public static final String AVATAR_URL_BASE = DBConfiguration.apiServer;
	/** 这是与应用场景有关的，所以可以自己在这里面随便添加 **/
	public boolean completeUserInfo = false;
	public boolean completeUserLevel = false;
	public static int DB_VERSION = 2;
	/**
	 * One shared user model for the whole process, replaced or filled by code elsewhere.
	 */
	public static UserInfoModel selfInfo = new UserInfoModel();
	public static String loginFlag = "-1";
	private Context mContext;
	private final SharedPreferences prefs;

	
	ImageLoader.ImageCache mCache;

	public static String cityCode = "101";
	/** 是否是第一次运行 **/
	public static boolean FIRST_RUN;
	
	public String account = "";
	public String password = "";
	
	/**
	 * Main constructor: it keeps the context, creates a TwoLevelCache, registers for preference
	 * changes and then loads the current values. Registering before loading means no change can be
	 * missed in between.
	 */
	public DBConfiguration(Context context) {
		mContext = context;
		instance = this;
		mCache = new TwoLevelCache(2);
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.registerOnSharedPreferenceChangeListener(this);
		loadPrefs(prefs);
	}
	
	/**
	 * This constructor leaves mContext and mCache null, so getCache returns null and getCachePath
	 * throws NullPointerException on an instance built this way.
	 */
	public DBConfiguration(SharedPreferences _prefs) {
		prefs = _prefs;
		prefs.registerOnSharedPreferenceChangeListener(this);
		instance = this;
		loadPrefs(_prefs);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		loadPrefs(prefs);
	}

	/**
	 * The context argument is ignored; the cache created in the constructor is returned.
	 */
	public ImageLoader.ImageCache getCache(Context context){
		return mCache;
	}

	/**
	 * Builds the instance lazily. A null context falls back to the application context, which
	 * requires BaseApplication.onCreate to have run. Once an instance exists, the argument is
	 * ignored.
	 */
	public static DBConfiguration getInstance(Context context) {
		if (instance == null) {
			if (context == null)
				instance = new DBConfiguration(BaseApplication.getInstance().getApplicationContext());
			else
				instance = new DBConfiguration(context);
		}
		return instance;
	}
	
	public String getCachePath(){
		// For example, a cache dir of /data/app/cache gives "/data/app/cache/"; the trailing slash
		// lets callers append a file name directly.
		File cacheDir = mContext.getCacheDir();
		String cachePath = cacheDir.getPath();
		return cachePath + "/";
	}

	public UploadQueue getUploadQueue(Context context){
		return null;
	}

	/**
	 * Missing keys take these defaults: FIRST_RUN is true, account and password are empty, and
	 * both completion flags are false.
	 */
	private void loadPrefs(SharedPreferences prefs){
		FIRST_RUN = prefs.getBoolean(PREF_KEY_FIRST_RUN, true);
		account = prefs.getString(PREF_KEY_ACCOUNT, "");
		password = prefs.getString(PREF_KEY_PASSWORD, "");
		completeUserInfo = prefs.getBoolean(PREF_KEY_USER_INFO, false);
		completeUserLevel = prefs.getBoolean(PREF_KEY_USER_LEVEL, false);
	}
	
	// PREFERENCES KEYS

	public static final String PREF_KEY_FIRST_RUN = "FIRST";
	public static final String PREF_KEY_ACCOUNT = "ACCOUNT";
	public static final String PREF_KEY_PASSWORD = "PASSWORD";
	public static final String PREF_KEY_USER_INFO = "USERINFO";
	public static final String PREF_KEY_USER_LEVEL = "USERLEVEL";
}
