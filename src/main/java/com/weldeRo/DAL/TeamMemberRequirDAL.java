package com.weldeRo.DAL;

import android.content.ContentValues;

import com.weldeRo.component.TeamCompoment;
import com.weldeRo.contactBook.ContactBookItem;
import com.weldeRo.webcontroller.WebInteractionController;

import java.util.List;

/**
 * 队员表 (table team_member): the members of each team from v1.0/team/members, one row per
 * (belongTeamId, memberUserId).
 */
public class TeamMemberRequirDAL extends BaseDAL {
	private static TeamMemberRequirDAL instance;

	private TeamMemberRequirDAL() {
		super(ContactDBHelper.T_TEAM_MEMBER, "memberUserId");
	}

	public static synchronized TeamMemberRequirDAL getInstance() {
		if (instance == null) instance = new TeamMemberRequirDAL();
		return instance;
	}

	/** Replaces the stored members of the team in mems.getTeamInfo(). */
	public void setTeamContacts(TeamCompoment.TeamMembers mems) {
		if (mems.getTeamInfo() != null) store(mems.getTeamInfo().getId(), mems.getMembers());
	}

	/**
	 * With fromServer, the members of teamId are fetched and stored first ("303": none). The
	 * callback gets (0, List&lt;ContactBookItem&gt;) with every stored row matching where, e.g.
	 * "belongTeamId = ?" with {teamId}. If the fetch fails, the stored rows are answered, or
	 * (errorCode, errorMsg) if there are none.
	 */
	public void requirTeamMembers(final int teamId, final String where, final String[] whereArgs,
			boolean fromServer, final WebInteractionController.Function cb) {
		if (!fromServer) {
			cb.callback(0, query(where, whereArgs, 0, 0));
			return;
		}
		TeamCompoment.getTeamMembers(teamId, "", new WebInteractionController.OnResultListener() {
			@Override
			public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
				store(teamId, ((TeamCompoment.TeamMembers) aim).getMembers());
				cb.callback(0, query(where, whereArgs, 0, 0));
			}

			@Override
			public void onNull(int errorCode, String errorMsg) {
				store(teamId, null);
				cb.callback(0, query(where, whereArgs, 0, 0));
			}

			@Override
			public void onFaile(int errorCode, String errorMsg) {
				List<ContactBookItem> stored = query(where, whereArgs, 0, 0);
				if (stored.isEmpty()) cb.callback(errorCode, errorMsg);
				else cb.callback(0, stored);
			}
		});
	}

	private void store(int teamId, List<ContactBookItem> members) {
		requirDelContacts("belongTeamId = ?", new String[] { String.valueOf(teamId) });
		ContentValues team = new ContentValues();
		team.put("belongTeamId", teamId);
		insert(members, team);
	}
}
