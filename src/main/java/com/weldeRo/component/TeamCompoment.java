/*
 * Static helpers for team, stadium, member and challenge requests. Each builds a parameter map
 * from its arguments and hands it to the WebInteractionController singleton as a GET or POST task
 * on a v1.0 path. Reads pass a nested or model class, such as TeamListResult or TeamMembers, as
 * the result type, and many methods return the Request. Member lists arrive as comma-separated ID
 * strings that getPostParWithArr splits into repeated members[] entries, which is why those maps
 * are IdentityHashMaps.
 */
package com.weldeRo.component;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.contactBook.ContactBookItem;
import com.weldeRo.team.Libmodel.ChallengeResultBody;
import com.weldeRo.team.Libmodel.StadiumModel;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.webcontroller.WebInteractionController;

import java.io.Serializable;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * 球队组件
 * 
 */
public class TeamCompoment {

	/**
	 * 创建球队返回结果
	 * 
	 */
	public static class CreateTeamResult {
		public int getTeamId() {
			return teamId;
		}

		private int teamId;
	}

	/**
	 * 挑战回复内容
	 * 
	 */
	public static class ChallengeDetailResultBody {
		/**
		 * 球队
		 */
		private ChallengeResultBody.TeamBody team;

		/**
		 * 字典
		 */
		private ChallengeResultBody.Dictionary dictionary;

		public ChallengeResultBody.TeamBody getTeamBody() {
			return team;
		}

		public ChallengeResultBody.Dictionary getDictionary() {
			return dictionary;
		}
	}

	/**
	 * 球队列表返回体
	 * 
	 */
	public static class TeamListResult {
		/**
		 * 球队列表
		 */
		private List<TeamInfoModel> teams;

		/**
		 * An int flag, not a boolean; only the server's values give it meaning.
		 */
		private int hasJoin;/* 用户是否加入一个队伍里 */

		/**
		 * The stadium list that arrives in the same body as the teams.
		 */
		private StadiumDictionary dictionary;

		public List<TeamInfoModel> getTeams() {
			return teams;
		}

		public int getHasJoin() {
			return hasJoin;
		}

		public StadiumDictionary getDictionary() {
			return dictionary;
		}

		/**
		 * Serializable with a fixed serialVersionUID, so serialized instances stay readable as
		 * long as the fields remain compatible.
		 */
		public static class Stadium implements Serializable {
			/**
			 * 球馆id
			 */
			private int stadiumId;
			/**
			 * 球馆名称
			 */
			private String stadiumName;
			/**
			 * 球馆地址
			 */
			private String stadiumAddress;

			private static final long serialVersionUID = 1L;

			/**
			 * Leaves the id at 0 and both strings null.
			 */
			public Stadium() {

			}

			public Stadium(int stadiumId, String stadiumName,
					String stadiumAddress) {
				this.stadiumId = stadiumId;
				this.stadiumName = stadiumName;
				this.stadiumAddress = stadiumAddress;
			}

			public int getStadiumId() {
				return stadiumId;
			}

			public String getStadiumName() {
				return stadiumName;
			}

			public String getStadiumAddress() {
				return stadiumAddress;
			}
		}

		public static class StadiumDictionary implements Serializable {
			/**
			 * 球馆列表
			 */
			private List<Stadium> stadiums;

			private static final long serialVersionUID = 1L;

			public List<Stadium> getStadiums() {
				return stadiums;
			}
		}
	}

	/**
	 * 从服务器获取队员
	 * 
	 */
	public static class TeamMembers {
		/* 球队信息 */
		private TeamInfoModel info;
		/* 队员 */
		private List<ContactBookItem> members;

		public TeamInfoModel getTeamInfo() {
			return info;
		}

		/**
		 * TeamMembers is the only result type here with setters; the other nested classes expose
		 * getters only.
		 */
		public void setTeamInfo(TeamInfoModel teamInfo) {
			this.info = teamInfo;
		}

		public List<ContactBookItem> getMembers() {
			return members;
		}

		public void setMembers(List<ContactBookItem> members) {
			this.members = members;
		}
	}

	/**
	 * 球馆信息
	 * 
	 */
	public static void getAvaliableStadium(String start, String limit,
			WebInteractionController.OnResultListener listener) {
		// start and limit are forwarded unchanged, and StadiumModel is passed as the result type.
		Map<String, String> getParams = new HashMap<String, String>();
		getParams.put("start", start);
		getParams.put("limit", limit);
		WebInteractionController.getInstance().executeWebTask2(
				"v1.0/stadium/show", getParams, null, "jsonobject_t",
				StadiumModel.class, listener);
	}

	/**
	 * 添加成员
	 * 
	 */
	public static Request<?> addMemToTeam(int teamID, String membersID,
			final WebInteractionController.OnResultListener resultListener) {
		// IdentityHashMap compares keys by reference. This lets the several members[] entries from
		// getPostParWithArr survive both the putAll and this map, where a HashMap would keep only
		// the last one.
		Map<String,String> postParams=new IdentityHashMap<String, String>();
		postParams.put("teamId", String.valueOf(teamID));
		postParams.putAll(getPostParWithArr("members", membersID));
		return WebInteractionController.getInstance().executePostWebTask2(
				"v1.0/team/member/add", postParams, null, resultListener);
	}
	/**
	 * 拼接数组post参数
	 * 将200,400,500转换为多个key[]参数
	 * @param key参数名
	 * @param arr参数内容，以","分开
	 * @return 返回一个排列组，考虑到调用方法会使用putAll
	 */
	private static Map<String, String> getPostParWithArr(String key, String arr) {
		// Each key + "[]" is built at run time as a new String object, so every split value gets
		// its own entry even though the keys are equal. For example, key members with arr
		// 200,400,500 gives three members[] entries with the values 200, 400 and 500. String.split
		// drops trailing empty parts, so 200,400, yields two entries, and arr must be non-null.
		Map<String,String> map=new IdentityHashMap<String, String>();
		String[] splits=arr.split(",");
		for (String member : splits) {
			map.put(key+"[]", member);
		}
		return map;
	}

	/**
	 * 组队完成，确认会员
	 * 
	 * @param teamId
	 *            球队ID
	 */
	public static void establishTeamMembers(int teamId,
			WebInteractionController.OnResultListener listener) {
		// Only teamId is posted, as a decimal string, and no result type is given.
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("teamId", String.valueOf(teamId));
		WebInteractionController.getInstance().executePostWebTask2(
				"v1.0/team/member/establish", postParams, null, listener);
	}

	/**
	 * 删除球队
	 * 
	 * @param background
	 *            上下文
	 * @param teamID
	 *            删除的ID
	 * @param sucListener
	 *            操作成功后的回调
	 */
	public static void delTeam(final Context background, int teamID,
			final IOnResultScuccessListener sucListener) {
		// Success is forwarded unchanged to sucListener, which must therefore be non-null.
		Map<String, String> postPars = new HashMap<String, String>();
		postPars.put("teamId", String.valueOf(teamID));
		WebInteractionController.getInstance().executePostWebTask2(
				"v1.0/team/del", postPars, CreateTeamResult.class,
				new WebInteractionController.OnResultListener() {

					@Override
					public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
						sucListener.onSuccess(result, aim);
					}

					@Override
					public void onNull(int errCode, String errMsg) {
						// When the context is a UnifiedStyleActivity, this stops its progress
						// dialog and passes the code and message to dealResultCode. For any other
						// context the error is not reported here.
						if (background instanceof UnifiedStyleActivity) {
							((UnifiedStyleActivity) background).stopProgressDialog();
							((UnifiedStyleActivity) background).dealResultCode(
									errCode, errMsg);
						}
					}

					@Override
					public void onFaile(int errCode, String errMsg) {
						// Handled the same way as onNull.
						if (background instanceof UnifiedStyleActivity) {
							((UnifiedStyleActivity) background).stopProgressDialog();
							((UnifiedStyleActivity) background).dealResultCode(
									errCode, errMsg);
						}
					}
				});
	}

	/**
	 * 删除球员
	 * 
	 * @param teamID
	 *            球队ID
	 * @param toRemoveIDS
	 *            要删除用户的ID(以","分割)
	 * @param context
	 *            上下文
	 * @param sucListener
	 *            成功后的回调
	 */
	public static Request<?> removeMember(int teamID, String toRemoveIDS,
			Context context, final WebInteractionController.OnResultListener sucListener) {
		Map<String, String> postPars = new IdentityHashMap<String, String>();
		postPars.put("teamId", String.valueOf(teamID));
		postPars.putAll(getPostParWithArr("members", toRemoveIDS));
		// The progress dialog is started before the request is sent, and only for a
		// UnifiedStyleActivity context. This method never stops it; the outcome goes straight to
		// sucListener.
		if (context instanceof UnifiedStyleActivity) {
			((UnifiedStyleActivity) context).startProGressDialog(
					("正在删除好友"),
					((UnifiedStyleActivity) context)
							.getDefaultCancelListener());
		}
		Request<?> request = WebInteractionController.getInstance().executePostWebTask2(
				"v1.0/team/member/remove", postPars, null,
				sucListener);
		return request;

	}

	/**
	 * 
	 * 获取球队列表
	 * 
	 */
	public static void getTeamListWithSelf(String keyWord, String start,
			String limite, String ascending, final WebInteractionController.OnResultListener resultListener) {
		Map<String, String> getPars = new HashMap<String, String>();
		// TextUtils.isEmpty also covers null, so keyword is always sent, as an empty string when
		// absent.
		if (!TextUtils.isEmpty(keyWord)) {
			getPars.put("keyword", keyWord);
		} else {
			getPars.put("keyword", "");
		}
		// start and limit pass through unchanged, and ascending is sent as the order parameter.
		getPars.put("start", start);
		getPars.put("limit", limite);
		getPars.put("order", ascending);
		WebInteractionController.getInstance().executeWebTask2(
				"v1.0/team/info", getPars, null, "jsonobject_t",
				TeamListResult.class, resultListener);
	}

	/**
	 * 获取队伍信息
	 * 
	 * @param keyWord关键字
	 * @param start起始位置
	 * @param limite每次返回的条数
	 * @param ascending排序方式
	 */
	public static void getTeamInfoWithJoin(String keyWord, String start,
			String limite, String ascending, final WebInteractionController.OnResultListener resultListener) {
		Map<String, String> getPars = new HashMap<String, String>();
		// Uses the same keyword handling and parameters as getTeamListWithSelf; only the path
		// differs.
		if (!TextUtils.isEmpty(keyWord)) {
			getPars.put("keyword", keyWord);
		} else {
			getPars.put("keyword", "");
		}
		getPars.put("start", start);
		getPars.put("limit", limite);
		getPars.put("order", ascending);
		WebInteractionController.getInstance().executeWebTask2(
				"v1.0/team/infoWithJoin", getPars, null, "jsonobject_t",
				TeamListResult.class, resultListener);
	}

	/**
	 * 获取队伍信息
	 * 
	 * @param keyWord
	 *            关键字
	 * @param start起始位置
	 * @param limite每次返回的条数
	 * @param ascending排序方式
	 * @return请求本身
	 */
	public static Request<?> getTeamListWithoutJoin(String keyWord,
			String start, String limite, String ascending, final WebInteractionController.OnResultListener resultListener) {
		Map<String, String> getPars = new HashMap<String, String>();
		// Uses the same parameters as the two list methods above, but this one returns the Request
		// to the caller.
		if (!TextUtils.isEmpty(keyWord)) {
			getPars.put("keyword", keyWord);
		} else {
			getPars.put("keyword", "");
		}
		getPars.put("start", start);
		getPars.put("limit", limite);
		getPars.put("order", ascending);
		Request<?> currentRequest = WebInteractionController.getInstance().executeWebTask2(
				"v1.0/team/infoWithoutJoin", getPars, null, "jsonobject_t",
				TeamListResult.class, resultListener);
		return currentRequest;
	}

	/**
	 * 获取个人球队挑战列表
	 * 
	 * @param start起始记录
	 * @param limit最大页
	 * @param ns
	 *            挑战类型
	 * @param order排序
	 * @return 请求本身
	 */
	public static Request<?> getChallenge(int start, int limit, int ns,
			int order, WebInteractionController.Function function) {
		// This request uses executePostWebTask with a Function callback instead of an
		// OnResultListener, and gives no result type. All four ints are sent as decimal strings.
		Map<String, String> postPars = new HashMap<String, String>();
		postPars.put("start", String.valueOf(start));
		postPars.put("limit", String.valueOf(limit));
		postPars.put("ns", String.valueOf(ns));
		postPars.put("order", String.valueOf(order));
		Request<?> currentRequest = WebInteractionController.getInstance().executePostWebTask(
				"v1.0/team/chllenge", postPars, function);
		return currentRequest;
	}

	/**
	 * 获取某个队伍的成员
	 * 
	 * @param teamID
	 *            球队ID
	 * @param keyword
	 *            关键字查询
	 * @return 请求本身
	 */
	public static Request<?> getTeamMembers(int teamID,String keyword,
			WebInteractionController.OnResultListener listener) {
		// keyword is not normalized here, so a null stays null in the map. querymembers sends the
		// same request to the same path.
		Map<String, String> getParams = new HashMap<String, String>();
		getParams.put("teamId", String.valueOf(teamID));
		getParams.put("keyword", keyword);
		Request<?> currentRequest = WebInteractionController.getInstance().executeWebTask2(
				"v1.0/team/members", getParams, null, "jsonobject_t",
				TeamMembers.class, listener);
		return currentRequest;
	}

	/**
	 * 请求挑战
	 * 
	 * @param challengerId
	 *            挑战（己方）队ID
	 * @param beChallengerId
	 *            被挑战（敌方）队ID
	 * @param message
	 *            备注
	 * @return 请求本身
	 */
	public static Request<?> requestTeamChallenge(int challengerId,
			int beChallengerId, String message, WebInteractionController.OnResultListener listener) {
		Map<String, String> postParams = new HashMap<String, String>();
		// The challenger goes in teamId and the challenged team in pteamId. message is sent as
		// detail.
		postParams.put("teamId", String.valueOf(challengerId));
		postParams.put("pteamId", String.valueOf(beChallengerId));
		postParams.put("detail", message);
		Request<?> currentRequest = WebInteractionController.getInstance().executePostWebTask2(
				"v1.0/team/challenge/request", postParams, null, listener);
		return currentRequest;
	}

	/**
	 * 
	 * 队伍编辑，stadiumIDlist中的参数会一并提交
	 */
	public static Request<?> editTeamInfo(int teamID, String teamName,
			String qq, String summary, Map<String, String> stadiumIDlist,String encodeIamge,
			WebInteractionController.OnResultListener sucListener) {
		// An identity map, so keys from stadiumIDlist that are distinct String objects stay
		// separate even when they are equal. Those keys are added first and the fixed fields after
		// them.
		Map<String, String> postParams = new IdentityHashMap<String, String>();
		if (null != stadiumIDlist) {
			postParams.putAll(stadiumIDlist);
		}
		postParams.put("teamId", String.valueOf(teamID));
		postParams.put("name", teamName);
		postParams.put("qq", qq);
		postParams.put("summary", summary);
		// The image field is omitted entirely when encodeIamge is null or empty.
		if (!TextUtils.isEmpty(encodeIamge))
		postParams.put("encodeImage", encodeIamge);
		Request<?> currentRequest = WebInteractionController.getInstance().executePostWebTask2(
				"v1.0/team/edit", postParams, null, sucListener);
		return currentRequest;
	}

	/**
	 * 获取挑战设置列表
	 * 
	 * @param start起始
	 * @param limit最大页
	 * @param type排序
	 * @param sucListener请求返回的结果
	 */
	public static Request<?> getChallengeSetting(int start, int limit, int type,
			final WebInteractionController.OnResultListener sucListener) {
		// type is sent as order. commitChallengeSetting posts to this same path.
		Map<String, String> par = new HashMap<String, String>();
		par.put("start", String.valueOf(start));
		par.put("limit", String.valueOf(limit));
		par.put("order", String.valueOf(type));
		return WebInteractionController.getInstance().executeWebTask2(
				"v1.0/team/challenge/setting", par, null, "jsonobject_t",
				ChallengeResultBody.class, sucListener);
	}

	/**
	 * 挑战设置
	 * 
	 * @param id已挑战的id
	 * @param settingID
	 *            要切换挑战的系列Id
	 */
	public static Request<?> commitChallengeSetting(int id, String settingID,
			WebInteractionController.OnResultListener cballback) {
		// Posts to the same path that getChallengeSetting reads. settingID passes through as
		// given.
		Map<String, String> par = new HashMap<String, String>();
		par.put("id", String.valueOf(id));
		par.put("setting", settingID);
		return WebInteractionController.getInstance().executePostWebTask2(
				"v1.0/team/challenge/setting", par, null, cballback);
	}

	/**
	 * 获取挑战记录列表
	 * 
	 * @param start起始记录
	 * @param limit最大页
	 * @param order排序
	 * @param sucListener请求返回结果
	 */
	public static Request<?> getChallengeInfo(int start, int limit, int order,
			final WebInteractionController.OnResultListener sucListener) {
		// Same paging parameters as getChallengeSetting, with ChallengeResultBody as the result
		// type.
		Map<String, String> par = new HashMap<String, String>();
		par.put("start", String.valueOf(start));
		par.put("limit", String.valueOf(limit));
		par.put("order", String.valueOf(order));
		return WebInteractionController.getInstance().executeWebTask2(
				"v1.0/team/challenge/infolist", par, null, "jsonobject_t",
				ChallengeResultBody.class, sucListener);
	}

	/**
	 * 获挑战记录
	 * 
	 * @param challengId挑战ID
	 * @param sucListener返回结果
	 */
	public static Request<?> getChallengeDetailInfo(int challengId,
			final WebInteractionController.OnResultListener sucListener) {
		Map<String, String> par = new HashMap<String, String>();
		// ChallengeDetailResultBody is the result type; its team and dictionary reuse
		// ChallengeResultBody's nested types.
		par.put("challengeId", String.valueOf(challengId));
		return WebInteractionController.getInstance().executeWebTask2(
				"v1.0/team/challenge/info", par, null, "jsonobject_t",
				ChallengeDetailResultBody.class, sucListener);
	}

	/**
	 * 删除对应的比分
	 * 
	 * @param challegeId挑战ID
	 * @param param分数
	 * @param round局数
	 */
	public static Request<?> delscore(int challegeId, String param, String round,
			WebInteractionController.OnResultListener callBack) {
		// Parameter mapping: challegeId goes to id, param to num, and round to round.
		Map<String, String> pars = new HashMap<String, String>();
		pars.put("id", String.valueOf(challegeId));
		pars.put("num", param);
		pars.put("round", round);
		return WebInteractionController.getInstance().executePostWebTask2(
				"v1.0/team/challenge/delscore", pars, null, callBack);
	}

	/**
	 * 确认提交的比分
	 * 
	 * @param challegeId
	 *            挑战ID
	 * @param round
	 *            可选，小于0时不提交
	 * @param isAgree
	 *            是否同意
	 */
	public static Request<?> confirmscore(int challegeId, int round, int isAgree,
			WebInteractionController.OnResultListener callBack) {
		Map<String, String> pars = new HashMap<String, String>();
		pars.put("id", String.valueOf(challegeId));
		// A negative round omits num. For example, confirmscore(7, -1, 1, cb) posts only id=7 and
		// agree=1, while a round of 2 adds num=2.
		if (round >= 0) {
			pars.put("num", String.valueOf(round));
		}
		// isAgree is sent as its decimal value under agree.
		pars.put("agree", String.valueOf(isAgree));
		return WebInteractionController.getInstance().executePostWebTask2(
				"v1.0/team/challenge/confirmscore", pars, null, callBack);
	}

	/**
	 * 查询队员
	 * 
	 * @param teamId
	 *            队伍ID
	 * @param keyword
	 *            关键字
	 */
	public static Request<?> querymembers(int teamId, String keyword,
			WebInteractionController.OnResultListener callBack) {
		// Sends the same request as getTeamMembers, with the same path, parameters and result
		// type.
		Map<String, String> pars = new HashMap<String, String>();
		pars.put("teamId", String.valueOf(teamId));
		pars.put("keyword", keyword);
		return WebInteractionController.getInstance().executeWebTask2(
				"v1.0/team/members", pars, null, "jsonobject_t",
				TeamMembers.class, callBack);
	}

	/**
	 * 控件操作成功
	 * 
	 */
	public interface IOnResultScuccessListener {
		/**
		 * 控件操作成功
		 * 
		 * @param result
		 *            从服务器获取的完整结果
		 * @param obj
		 *            从服务器获取的解析结果
		 */
		public void onSuccess(WebInteractionController.WebInteractionResult result, Object obj);
	}
}
