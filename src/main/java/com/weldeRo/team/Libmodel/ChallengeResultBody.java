/*
 * Models a challenge result as a serializable tree. It holds a list of TeamBody entries and a
 * Dictionary of UserDic entries, each giving a nickname and avatar URL for one user id. Each
 * TeamBody pairs a home (from) team with an away (to) team and carries a stadium, a date, and an
 * InfoBodys holder of per-round Detailbody records. Most scalar fields have getters only; setters
 * exist just for the lists, the dictionary, the stadium and the Detailbody arrays.
 */
package com.weldeRo.team.Libmodel;

import com.weldeRo.component.TeamCompoment;

import java.io.Serializable;
import java.util.List;

public class ChallengeResultBody implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Challenge kinds numbered 0 and 1; no member of this class reads them.
	 */
	public static final int T_CHALLENGE_SINGLE = 0;
	public static final int T_CHALLENGE_DOUBLE = 1;

	private List<TeamBody> teams;
	private Dictionary dictionary;

	public List<TeamBody> getTeams() {
		return teams;
	}

	public void setTeams(List<TeamBody> teams) {
		this.teams = teams;
	}

	public Dictionary getDictionary() {
		return dictionary;
	}

	/**
	 * Fills the dictionary field despite the setter name; getDictionary returns whatever was
	 * passed here, null included.
	 */
	public void setUsersDic(Dictionary dic) {
		dictionary = dic;
	}

	/**
	 * Lookup table attached to a result; it holds only the user list.
	 */
	public static class Dictionary implements Serializable {
		private static final long serialVersionUID = 1L;
		private List<UserDic> users;

		public List<UserDic> getUsers() {
			return users;
		}

		public void setUsers(List<UserDic> usersDic) {
			users = usersDic;
		}

		/**
		 * Holds one user's id, nickname and avatar URL; it has no constructor beyond the default
		 * and no setters.
		 */
		public static class UserDic implements Serializable {
			private static final long serialVersionUID = 1L;
			private int user;
			private String nickName;
			private String avatarUrl;

			public int getUser() {
				return user;
			}

			public String getNickName() {
				return nickName;
			}

			public String getAvatarUrl() {
				return avatarUrl;
			}
		}
	}

	/**
	 * One challenge between a home team (from fields) and an away team (to fields): ids, creator
	 * ids, names, avatar URLs, founder values, a long date, a stadium and round info.
	 */
	public static class TeamBody implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id; // 挑战ID
		private int fromTeamId;// 主队ID
		private int toTeamId; // 客队ID
		private int fromTeamCreator;// 主队creator
		private int toTeamCreator; // 客队creator
		private String fromTeamName;// 主队名
		private String toTeamName; // 客队名
		private String fromTeamAvatarUrl;// 主队头像url
		private String toTeamAvatarUrl; // 客队头像url
		private int fromTeamInit;// 主队创始人
		private int toTeamInit;// 客队创始人
		private long challengeDate;
		private TeamCompoment.TeamListResult.Stadium stadium;
		private InfoBodys info;

		/**
		 * Presets fields to fixed values and builds an empty InfoBodys, so a freshly built
		 * TeamBody returns a non-null holder whose detail list is still null; challengeDate stays
		 * 0 and stadium stays null until setStadium.
		 */
		public TeamBody() {
			id = 1;
			fromTeamId = 1;
			toTeamId = 2;
			fromTeamCreator = 1;
			toTeamCreator = 2;
			fromTeamName = "战狼";
			toTeamName = "湖人";
			fromTeamAvatarUrl = "";
			toTeamAvatarUrl = "";
			fromTeamInit = 0;
			toTeamInit = 0;
			info = new InfoBodys();
		}

		/**
		 * Getter names carry an ID suffix that the fields lack, and getChallengeID reads the id
		 * field.
		 */
		public int getFromTeamID() {
			return fromTeamId;
		}

		public int getToTeamID() {
			return toTeamId;
		}

		public int getFromTeamCreatorID() {
			return fromTeamCreator;
		}

		public int getToTeamCreatorID() {
			return toTeamCreator;
		}

		public String getFromTeamName() {
			return fromTeamName;
		}

		public String getToTeamName() {
			return toTeamName;
		}

		public String getFromTeamAvatarUrl() {
			return fromTeamAvatarUrl;
		}

		public String getToTeamAvatarUrl() {
			return toTeamAvatarUrl;
		}

		public int getFromTeamInit() {
			return fromTeamInit;
		}

		public int getToTeamInit() {
			return toTeamInit;
		}

		public int getChallengeID() {
			return id;
		}

		public long getChallengeDate() {
			return challengeDate;
		}

		public InfoBodys getInfoBodys() {
			return info;
		}

		public TeamCompoment.TeamListResult.Stadium getStadium() {
			return stadium;
		}

		public void setStadium(TeamCompoment.TeamListResult.Stadium item) {
			this.stadium = item;
		}

		/**
		 * Round list for one challenge plus a status code; status has no setter.
		 */
		public static class InfoBodys implements Serializable {
			private static final long serialVersionUID = 1L;
			private List<Detailbody> detail;
			private int status;

			public List<Detailbody> getDetail() {
				return detail;
			}

			public void setDetail(List<Detailbody> detailbody) {
				this.detail = detailbody;
			}

			public int getStatus() {
				return status;
			}
		}

		/**
		 * One round's data: a shared setting array, a setting array for each side, a type, a
		 * status and result strings.
		 */
		public static class Detailbody implements Serializable {
			private static final long serialVersionUID = 1L;
			private int[] setting;
			private int[] fromTeamSetting;
			private int[] toTeamSetting;
			private int type;
			private int status;
			private String[] result;

			public Detailbody() {
			}

			/**
			 * Leaves setting null, and only setSetting fills it; the arrays are stored by
			 * reference, so the caller's later changes show through.
			 */
			public Detailbody(int[] fromSetting, int[] toSetting, int type,
					int status, String[] result) {
				this.fromTeamSetting = fromSetting;
				this.toTeamSetting = toSetting;
				this.type = type;
				this.status = status;
				this.result = result;
			}

			public int[] getSetting() {
				return setting;
			}

			public void setSetting(int[] setting) {
				this.setting = setting;
			}

			public void setFromTeamSetting(int[] fromSetting) {
				this.fromTeamSetting = fromSetting;
			}

			public int[] getFromTeamSetting() {
				return fromTeamSetting;
			}

			public int[] getToTeamSetting() {
				return toTeamSetting;
			}

			public void setToTeamSetting(int[] toSetting) {
				this.toTeamSetting = toSetting;
			}

			public int getType() {
				return type;
			}

			public int getStatus() {
				return status;
			}

			public String[] getResult() {
				return result;
			}

			public void setResult(String[] result) {
				this.result = result;
			}
		}

	}
}
