package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInServer.Req;
import standin.StandInServer.Reply;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

/**
 * Part of the stand-in for the app's REST server ({@link StandInServer}).
 * Teams and their members. An invitation is a type "15" message to the invited friend, who joins by
 * answering it (v1.0/team/member/establish with its msgId). Only the creator edits, invites, removes
 * and dissolves; any other member may leave.
 */
public class Teams {
	public static class Team {
		public final int id;
		public final int creator;
		public String name, qq = "", summary = "", avatarUrl = "";
		public final List<Integer> stadiums = new ArrayList<Integer>();
		/** Member ids in joining order, the creator first. */
		public final Set<Integer> members = new LinkedHashSet<Integer>();

		Team(int id, int creator, String name) {
			this.id = id;
			this.creator = creator;
			this.name = name;
			members.add(creator);
		}
	}

	private final StandInServer server;
	private final Map<Integer, Team> teams = new LinkedHashMap<Integer, Team>();
	/** Invitation message id to the team it invites to. */
	private final Map<Integer, Integer> invitations = new LinkedHashMap<Integer, Integer>();
	private int lastId, avatars;

	Teams(StandInServer server) {
		this.server = server;
		server.route("v1.0/team/infoWithJoin", req -> list(req, true));
		server.route("v1.0/team/infoWithoutJoin", req -> list(req, false));
		server.route("v1.0/team/members", this::members);
		server.route("v1.0/team/create", this::create);
		server.route("v1.0/team/edit", this::edit);
		server.route("v1.0/team/del", this::del);
		server.route("v1.0/team/member/add", this::invite);
		server.route("v1.0/team/member/establish", this::establish);
		server.route("v1.0/team/member/exit", this::exit);
		server.route("v1.0/team/member/remove", this::remove);
	}

	/** A team created by creatorId, as v1.0/team/create would make it. */
	public synchronized Team create(int creatorId, String name) {
		Team team = new Team(++lastId, creatorId, name);
		teams.put(team.id, team);
		return team;
	}

	/** Adds the user to the team, as an accepted invitation would. */
	public synchronized void join(int teamId, int userId) {
		teams.get(teamId).members.add(userId);
	}

	public synchronized Team byId(int teamId) {
		return teams.get(teamId);
	}

	JsonObject toJson(Team team) {
		JsonObject o = new JsonObject();
		o.addProperty("id", team.id);
		o.addProperty("name", team.name);
		o.addProperty("qq", team.qq);
		o.addProperty("summary", team.summary);
		o.addProperty("avatarUrl", team.avatarUrl);
		JsonArray stadiums = new JsonArray();
		for (int id : team.stadiums) {
			stadiums.add(id);
		}
		o.add("stadiums", stadiums);
		o.addProperty("creator", team.creator);
		o.addProperty("creatorName", server.accounts.byId(team.creator).nickName);
		o.addProperty("persons", team.members.size());
		return o;
	}

	/** The values of an array field ("members[]"), as ints; none gives an empty list. */
	static List<Integer> ints(Req req, String key) {
		List<Integer> values = new ArrayList<Integer>();
		if (req.get(key) != null) {
			for (String v : req.get(key).split(",")) {
				values.add(Integer.parseInt(v.trim()));
			}
		}
		return values;
	}

	/** The teams the user is in (joined) or not in, whose name holds keyword, paged; and their stadiums. */
	private synchronized Reply list(Req req, boolean joined) {
		if (req.user == null) {
			return fail("205");
		}
		String keyword = req.get("keyword") == null || "null".equals(req.get("keyword")) ? "" : req.get("keyword");
		List<Team> matching = new ArrayList<Team>();
		for (Team t : teams.values()) {
			if (t.members.contains(req.user.id) == joined && t.name.toLowerCase().contains(keyword.toLowerCase())) {
				matching.add(t);
			}
		}
		int start = Math.max(0, req.getInt("start", 0)), limit = req.getInt("limit", 15);
		JsonArray list = new JsonArray();
		JsonArray stadiums = new JsonArray();
		Set<Integer> stadiumIds = new LinkedHashSet<Integer>();
		for (int i = start; i < matching.size() && i < start + limit; i++) {
			list.add(toJson(matching.get(i)));
			stadiumIds.addAll(matching.get(i).stadiums);
		}
		for (int id : stadiumIds) {
			stadiums.add(server.stadiums.byId(id).toEntry());
		}
		JsonObject dictionary = new JsonObject();
		dictionary.add("stadiums", stadiums);
		JsonObject body = new JsonObject();
		body.add("teams", list);
		body.add("dictionary", dictionary);
		return ok(body);
	}

	/** The team and those of its members whose nickname holds keyword (anyone may look). */
	private synchronized Reply members(Req req) {
		if (req.user == null) {
			return fail("205");
		}
		Team team = teams.get(req.getInt("teamId", -1));
		if (team == null) {
			return fail("402");
		}
		String keyword = req.get("keyword") == null || "null".equals(req.get("keyword")) ? "" : req.get("keyword");
		JsonArray members = new JsonArray();
		for (int id : team.members) {
			Accounts.User u = server.accounts.byId(id);
			if (u.nickName.toLowerCase().contains(keyword.toLowerCase())) {
				JsonObject m = u.toJson(req.user);
				m.addProperty("loginFlag", Integer.parseInt(u.loginFlag()));
				members.add(m);
			}
		}
		JsonObject body = new JsonObject();
		body.add("info", toJson(team));
		body.add("members", members);
		return ok(body);
	}

	/** name, qq, summary, encodeImage (Base64, optional), stadiums[] (at most 3 ids). */
	private Reply fill(Team team, Req req) {
		List<Integer> stadiums = ints(req, "stadiums[]");
		if (req.get("name") == null || req.get("name").trim().isEmpty() || stadiums.size() > 3) {
			return fail("401");
		}
		for (int id : stadiums) {
			if (server.stadiums.byId(id) == null) {
				return fail("401");
			}
		}
		team.name = req.get("name").trim();
		team.qq = req.get("qq") == null ? "" : req.get("qq");
		team.summary = req.get("summary") == null ? "" : req.get("summary");
		if (req.get("stadiums[]") != null) {
			team.stadiums.clear();
			team.stadiums.addAll(stadiums);
		}
		String image = req.get("encodeImage");
		if (image != null && !image.isEmpty()) {
			team.avatarUrl = server.store("team_" + team.id + "_" + (++avatars) + ".jpg", Base64.getMimeDecoder().decode(image));
		}
		return null;
	}

	private synchronized Reply create(Req req) {
		if (req.user == null) {
			return fail("205");
		}
		Team team = new Team(lastId + 1, req.user.id, "");
		Reply refused = fill(team, req);
		if (refused != null) {
			return refused;
		}
		teams.put(++lastId, team);
		JsonObject body = new JsonObject();
		body.addProperty("teamId", team.id);
		return ok(body);
	}

	/** The team of req's teamId if req.user created it, else null with the failure in refusal[0]. */
	private Team ownTeam(Req req, Reply[] refusal) {
		Team team = teams.get(req.getInt("teamId", -1));
		refusal[0] = req.user == null ? fail("205") : team == null ? fail("402") : team.creator != req.user.id ? fail("403") : null;
		return refusal[0] == null ? team : null;
	}

	private synchronized Reply edit(Req req) {
		Reply[] refusal = new Reply[1];
		Team team = ownTeam(req, refusal);
		if (team == null) {
			return refusal[0];
		}
		Reply refused = fill(team, req);
		return refused != null ? refused : ok();
	}

	private synchronized Reply del(Req req) {
		Reply[] refusal = new Reply[1];
		Team team = ownTeam(req, refusal);
		if (team == null) {
			return refusal[0];
		}
		teams.remove(team.id);
		JsonObject body = new JsonObject();
		body.addProperty("teamId", team.id);
		return ok(body);
	}

	/** Invites members[] (the creator's friends, not yet in the team) by a type "15" message each. */
	private synchronized Reply invite(Req req) {
		Reply[] refusal = new Reply[1];
		Team team = ownTeam(req, refusal);
		if (team == null) {
			return refusal[0];
		}
		List<Integer> invited = ints(req, "members[]");
		for (int id : invited) {
			if (!req.user.friends.contains(id)) {
				return fail("401");
			}
		}
		for (int id : invited) {
			invite(team.id, id);
		}
		return ok();
	}

	/** The creator invites the user (unless a member already), as v1.0/team/member/add does. */
	public synchronized void invite(int teamId, int userId) {
		Team team = teams.get(teamId);
		if (!team.members.contains(userId)) {
			JsonObject data = new JsonObject();
			data.addProperty("teamId", team.id);
			data.addProperty("name", team.name);
			String from = server.accounts.byId(team.creator).nickName;
			invitations.put(server.messages.send(userId, "15", data, from + "邀请您加入战队" + team.name).msgId, team.id);
		}
	}

	/** The invited user answers an invitation: agree 1 joins the team (if it still exists). */
	private synchronized Reply establish(Req req) {
		if (req.user == null) {
			return fail("205");
		}
		int msgId = req.getInt("msgId", -1);
		Messages.Message msg = server.messages.byId(msgId);
		if (msg == null || msg.toUserId != req.user.id || !invitations.containsKey(msgId)) {
			return fail("401");
		}
		Team team = teams.get(invitations.remove(msgId));
		if (req.getInt("agree", 0) == 1) {
			if (team == null) {
				return fail("402");
			}
			team.members.add(req.user.id);
		}
		return ok();
	}

	private synchronized Reply exit(Req req) {
		if (req.user == null) {
			return fail("205");
		}
		Team team = teams.get(req.getInt("teamId", -1));
		if (team == null || !team.members.contains(req.user.id)) {
			return fail("402");
		}
		if (team.creator == req.user.id) {
			return fail("404");
		}
		team.members.remove(req.user.id);
		return ok();
	}

	private synchronized Reply remove(Req req) {
		Reply[] refusal = new Reply[1];
		Team team = ownTeam(req, refusal);
		if (team == null) {
			return refusal[0];
		}
		List<Integer> removed = ints(req, "members[]");
		if (removed.contains(team.creator)) {
			return fail("404");
		}
		team.members.removeAll(removed);
		return ok();
	}
}
