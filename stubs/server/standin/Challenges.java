package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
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
 * Team challenges. The challenging ("from") team's creator asks (type 16 message) and the challenged
 * ("to") team's creator answers (17). Both creators then set their line-ups (18 to the other side);
 * once both are in, the matches are played: the from creator records each match's games and ends
 * it (match 0/1 to 2); when all are ended the to creator is asked to confirm (19) and agrees (3) or
 * refuses a match (4, its games cleared), re-records it and ends it (5); the from creator then
 * agrees (3) or calls it void (6, after a 20). The challenge's status follows from its matches'
 * (see {@link #status}); the answers are reported by 21 and 22.
 */
public class Challenges {
	public static class Match {
		public final int type;
		public int status;
		int[] from = {}, to = {};
		public final List<String> result = new ArrayList<String>();

		Match(int type) {
			this.type = type;
		}
	}

	public static class Challenge {
		public final int id;
		public final Teams.Team from, to;
		final long date = System.currentTimeMillis();
		public final List<Match> matches = new ArrayList<Match>();
		/** null while unanswered. */
		public Boolean accepted;
		public boolean fromInit, toInit;
		public int status;
		public Stadiums.Stadium stadium;

		Challenge(int id, Teams.Team from, Teams.Team to) {
			this.id = id;
			this.from = from;
			this.to = to;
		}

		boolean playing() {
			return fromInit && toInit;
		}
	}

	private final StandInServer server;
	private final Map<Integer, Challenge> challenges = new LinkedHashMap<Integer, Challenge>();
	/** Challenge request message id to its challenge. */
	private final Map<Integer, Challenge> requests = new LinkedHashMap<Integer, Challenge>();

	Challenges(StandInServer server) {
		this.server = server;
		server.route("v1.0/team/challenge/request", this::request);
		server.route("v1.0/team/challenge/establish", this::establish);
		server.route("v1.0/team/challenge/setting", this::setting);
		server.route("v1.0/team/challenge/infolist", this::infolist);
		server.route("v1.0/team/challenge/info", on("challengeId", false, this::info));
		server.route("v1.0/team/challenge/score", on("id", true, this::score));
		server.route("v1.0/team/challenge/delscore", on("id", true, this::delscore));
		server.route("v1.0/team/challenge/endscore", on("id", true, this::endscore));
		server.route("v1.0/team/challenge/confirmscore", on("id", true, this::confirmscore));
		server.route("v1.0/team/challenge/stadium", on("id", true, this::stadium));
	}

	public synchronized Challenge byId(int id) {
		return challenges.get(id);
	}

	/** The challenge made last, or null. */
	public synchronized Challenge last() {
		return challenges.get(challenges.size());
	}

	/**
	 * A challenge of team from to team to with matches of these types (0 singles, 1 doubles), as a
	 * request would make it; the to creator gets the type 16 message.
	 */
	public synchronized Challenge challenge(int fromTeamId, int toTeamId, int... types) {
		Challenge c = new Challenge(challenges.size() + 1, server.teams.byId(fromTeamId), server.teams.byId(toTeamId));
		for (int type : types) {
			c.matches.add(new Match(type));
		}
		challenges.put(c.id, c);
		JsonObject data = new JsonObject();
		data.addProperty("fromUser", c.from.creator);
		data.addProperty("fromTeam", c.from.id);
		data.addProperty("toTeam", c.to.id);
		requests.put(send(c.to.creator, "16", data, "战队" + c.from.name + "向您的战队" + c.to.name + "发起挑战").msgId, c);
		return c;
	}

	/** Sets one side's line-up (player ids per match, in match order), as the setting screen does. */
	public synchronized void lineUp(int challengeId, boolean fromSide, int[]... players) {
		Challenge c = challenges.get(challengeId);
		for (int i = 0; i < players.length; i++) {
			if (fromSide) {
				c.matches.get(i).from = players[i];
			} else {
				c.matches.get(i).to = players[i];
			}
		}
		Teams.Team side = fromSide ? c.from : c.to, other = fromSide ? c.to : c.from;
		if (fromSide) {
			c.fromInit = true;
		} else {
			c.toInit = true;
		}
		JsonObject data = new JsonObject();
		data.addProperty("team", side.name);
		data.addProperty("teamId", side.id);
		send(other.creator, "18", data, "战队" + side.name + "已完成排兵布阵");
	}

	/** The from creator has recorded these games of match num and ended it, as the score screens do. */
	public synchronized void recorded(int challengeId, int num, String... games) {
		Challenge c = challenges.get(challengeId);
		c.matches.get(num).result.addAll(Arrays.asList(games));
		c.matches.get(num).status = 2;
		update(c);
	}

	private Messages.Message send(int to, String type, JsonObject data, String content) {
		return server.messages.send(to, type, data, content);
	}

	private Reply request(Req req) {
		if (req.user == null) {
			return fail("205");
		}
		Teams.Team own = server.teams.byId(req.getInt("teamId", -1)), other = server.teams.byId(req.getInt("pteamId", -1));
		if (own == null || other == null) {
			return fail("402");
		}
		if (own.creator != req.user.id) {
			return fail("403");
		}
		List<Integer> types = new ArrayList<Integer>();
		try {
			for (JsonElement e : JsonParser.parseString(req.get("detail")).getAsJsonArray()) {
				types.add(e.getAsJsonObject().get("type").getAsInt());
			}
		} catch (RuntimeException e) {
			return fail("401");
		}
		int[] matches = new int[types.size()];
		for (int i = 0; i < matches.length; i++) {
			if ((matches[i] = types.get(i)) != 0 && matches[i] != 1) {
				return fail("401");
			}
		}
		if (matches.length == 0 || other.creator == req.user.id) {
			return fail("401");
		}
		challenge(own.id, other.id, matches);
		return ok();
	}

	/** The to creator answers the challenge request of message msgId. */
	private synchronized Reply establish(Req req) {
		if (req.user == null) {
			return fail("205");
		}
		Challenge c = requests.get(req.getInt("msgId", -1));
		if (c == null || c.to.creator != req.user.id) {
			return fail("411");
		}
		if (c.accepted != null) {
			return fail("412");
		}
		c.accepted = req.getInt("agree", 0) == 1;
		JsonObject data = new JsonObject();
		data.addProperty("userId", req.user.id);
		data.addProperty("toTeamId", c.to.id);
		data.addProperty("toTeam", c.to.name);
		data.addProperty("agree", c.accepted ? 1 : 0);
		send(c.from.creator, "17", data, "战队" + c.to.name + (c.accepted ? "接受" : "拒绝") + "了您的挑战");
		return ok();
	}

	/** GET: the accepted challenges whose line-ups are not both in, of the teams the user created. POST: set one. */
	private synchronized Reply setting(Req req) {
		if (req.user == null) {
			return fail("205");
		}
		if (req.get("setting") == null) {
			List<Challenge> list = new ArrayList<Challenge>();
			for (Challenge c : challenges.values()) {
				if (Boolean.TRUE.equals(c.accepted) && !c.playing()
						&& (c.from.creator == req.user.id || c.to.creator == req.user.id)) {
					list.add(0, c);
				}
			}
			return page(req, list, 10);
		}
		Challenge c = challenges.get(req.getInt("id", -1));
		if (c == null) {
			return fail("411");
		}
		boolean fromSide = c.from.creator == req.user.id;
		if (!fromSide && c.to.creator != req.user.id) {
			return fail("412");
		}
		if (!Boolean.TRUE.equals(c.accepted) || c.playing()) {
			return fail("414");
		}
		int[][] players;
		try {
			JsonArray detail = JsonParser.parseString(req.get("setting")).getAsJsonObject().getAsJsonArray("detail");
			if (detail.size() != c.matches.size()) {
				return fail("413");
			}
			players = new int[detail.size()][];
			for (int i = 0; i < detail.size(); i++) {
				JsonArray ids = detail.get(i).getAsJsonObject().getAsJsonArray("setting");
				players[i] = new int[ids.size()];
				for (int j = 0; j < ids.size(); j++) {
					players[i][j] = ids.get(j).getAsInt();
				}
			}
		} catch (RuntimeException e) {
			return fail("401");
		}
		Teams.Team side = fromSide ? c.from : c.to;
		for (int i = 0; i < players.length; i++) {
			Set<Integer> distinct = new LinkedHashSet<Integer>();
			for (int id : players[i]) {
				distinct.add(id);
			}
			if (players[i].length != c.matches.get(i).type + 1 || distinct.size() != players[i].length
					|| !side.members.containsAll(distinct)) {
				return fail("401");
			}
		}
		lineUp(c.id, fromSide, players);
		return ok();
	}

	/** The challenges being played or played of the teams the user is in, newest first. */
	private synchronized Reply infolist(Req req) {
		if (req.user == null) {
			return fail("205");
		}
		List<Challenge> list = new ArrayList<Challenge>();
		for (Challenge c : challenges.values()) {
			if (c.playing() && (c.from.members.contains(req.user.id) || c.to.members.contains(req.user.id))) {
				list.add(0, c);
			}
		}
		return page(req, list, 5);
	}

	private Reply page(Req req, List<Challenge> list, int defaultLimit) {
		int start = Math.max(0, req.getInt("start", 0)), limit = req.getInt("limit", defaultLimit);
		JsonArray teams = new JsonArray();
		List<Challenge> shown = new ArrayList<Challenge>();
		for (int i = start; i < list.size() && i < start + limit; i++) {
			teams.add(toJson(list.get(i), req.user.id));
			shown.add(list.get(i));
		}
		JsonObject body = new JsonObject();
		body.add("teams", teams);
		body.add("dictionary", dictionary(shown));
		return ok(body);
	}

	private Reply info(Req req, Challenge c) {
		List<Challenge> one = new ArrayList<Challenge>();
		one.add(c);
		JsonObject body = new JsonObject();
		body.add("team", toJson(c, req.user.id));
		body.add("dictionary", dictionary(one));
		return ok(body);
	}

	/** What acts on one challenge once req.user may. */
	private interface ChallengeAction {
		Reply act(Req req, Challenge c);
	}

	/** The handler that finds the challenge that idKey names and acts on it unless check refuses req.user. */
	private StandInServer.Handler on(String idKey, boolean creatorsOnly, ChallengeAction action) {
		return req -> {
			synchronized (this) {
				Challenge c = challenges.get(req.getInt(idKey, -1));
				Reply refused = check(req, c, creatorsOnly);
				return refused != null ? refused : action.act(req, c);
			}
		};
	}

	/** The refusal for req.user on c (null: may go on); creatorsOnly: only the two creators may act. */
	private Reply check(Req req, Challenge c, boolean creatorsOnly) {
		if (req.user == null) {
			return fail("205");
		}
		if (c == null) {
			return fail("411");
		}
		int u = req.user.id;
		boolean allowed = creatorsOnly ? c.from.creator == u || c.to.creator == u
				: c.from.members.contains(u) || c.to.members.contains(u) || c.from.creator == u || c.to.creator == u;
		return allowed ? null : fail("412");
	}

	/** The match req names (num) if req.user may record its games now (from creator at 0/1, to creator at 4), else null. */
	private Match recordable(Req req, Challenge c) {
		int num = req.getInt("num", -1);
		if (!c.playing() || num < 0 || num >= c.matches.size()) {
			return null;
		}
		Match m = c.matches.get(num);
		boolean first = m.status <= 1 && c.from.creator == req.user.id, again = m.status == 4 && c.to.creator == req.user.id;
		return first || again ? m : null;
	}

	/** Records (or corrects) game round of match num: score "L:R", the challenger's side first. */
	private Reply score(Req req, Challenge c) {
		Match m = recordable(req, c);
		int round = req.getInt("round", -1);
		if (m == null || round < 0 || round > m.result.size()) {
			return fail("420");
		}
		String score = req.get("score");
		if (score == null || !score.matches("\\d{1,2}:\\d{1,2}") || score.matches("0+:0+")) {
			return fail("401");
		}
		if (round == m.result.size()) {
			m.result.add(score);
		} else {
			m.result.set(round, score);
		}
		if (m.status == 0) {
			m.status = 1;
		}
		update(c);
		return ok();
	}

	private Reply delscore(Req req, Challenge c) {
		Match m = recordable(req, c);
		int round = req.getInt("round", -1);
		if (m == null || round < 0 || round >= m.result.size()) {
			return fail("420");
		}
		m.result.remove(round);
		return ok();
	}

	/** Ends the recording of match num (with no games it stands at 0:0). */
	private Reply endscore(Req req, Challenge c) {
		Match m = recordable(req, c);
		if (m == null) {
			return fail("420");
		}
		m.status = m.status == 4 ? 5 : 2;
		update(c);
		return ok();
	}

	/**
	 * agree 1/0 on match num: the to creator on an ended match (2: agreed 3, refused 4), the from
	 * creator on a re-recorded one (5: agreed 3, void 6). Without num: every such match of the one
	 * who may answer now (the whole challenge, from a message).
	 */
	private Reply confirmscore(Req req, Challenge c) {
		boolean toSide = c.to.creator == req.user.id, agree = req.getInt("agree", 0) == 1;
		int answerable = toSide ? 2 : 5;
		List<Match> answered = new ArrayList<Match>();
		if (req.get("num") == null) {
			if (c.status != answerable) {
				return fail("420");
			}
			for (Match m : c.matches) {
				if (m.status == answerable) {
					answered.add(m);
				}
			}
		} else {
			int num = req.getInt("num", -1);
			if (!c.playing() || num < 0 || num >= c.matches.size() || c.matches.get(num).status != answerable
					|| (toSide ? c.status != 2 && c.status != 4 : c.status != 5)) {
				return fail("420");
			}
			answered.add(c.matches.get(num));
		}
		for (Match m : answered) {
			m.status = agree ? 3 : toSide ? 4 : 6;
			if (!agree && toSide) {
				m.result.clear();
			}
		}
		update(c);
		return ok();
	}

	private Reply stadium(Req req, Challenge c) {
		Stadiums.Stadium s = server.stadiums.byId(req.getInt("stadiumId", -1));
		if (s == null) {
			return fail("401");
		}
		c.stadium = s;
		return ok();
	}

	/**
	 * The challenge's status from its matches': recording (0 none begun, 1 under way) while any is
	 * 0/1; then 4 while a refused match waits to be re-recorded or some are still to be confirmed
	 * beside re-recorded ones; 2 while ended ones wait for the to side; 5 while re-recorded ones
	 * wait for the from side; at last 3, or 6 when every match was void.
	 */
	static int status(Challenge c) {
		Set<Integer> s = new LinkedHashSet<Integer>();
		for (Match m : c.matches) {
			s.add(m.status);
		}
		if (s.contains(0) || s.contains(1)) {
			return s.size() == 1 && s.contains(0) ? 0 : 1;
		}
		if (s.contains(4) || s.contains(2) && s.contains(5)) {
			return 4;
		}
		if (s.contains(2)) {
			return 2;
		}
		if (s.contains(5)) {
			return 5;
		}
		return s.size() == 1 && s.contains(6) ? 6 : 3;
	}

	/** Sets the new status and sends what it calls for: 19/20 asking to confirm, 21/22 answering. */
	private void update(Challenge c) {
		int old = c.status;
		c.status = status(c);
		if (old == c.status) {
			return;
		}
		JsonObject data = new JsonObject();
		data.addProperty("challengeId", c.id);
		data.addProperty("score", score(c));
		if (c.status == 2) {
			data.addProperty("fromTeamId", c.from.id);
			data.addProperty("fromTeam", c.from.name);
			send(c.to.creator, "19", data, "战队" + c.from.name + "上传了比分" + score(c) + "，请确认");
		} else if (c.status == 5) {
			data.addProperty("toTeamId", c.to.id);
			data.addProperty("toTeam", c.to.name);
			send(c.from.creator, "20", data, "战队" + c.to.name + "重新录入了比分" + score(c) + "，请确认");
		} else if (old == 2) {
			send(c.from.creator, "21", data, "战队" + c.to.name + (c.status == 3 ? "确认了比分" : "对比分有异议，将重新录入"));
		} else if (old == 5) {
			send(c.to.creator, "22", data, "战队" + c.from.name + "确认了比赛结果");
		}
	}

	/** Matches won by each side, "L:R" (a match goes to the side that won more of its games). */
	static String score(Challenge c) {
		int left = 0, right = 0;
		for (Match m : c.matches) {
			int l = 0, r = 0;
			for (String game : m.result) {
				String[] lr = game.split(":");
				int a = Integer.parseInt(lr[0]), b = Integer.parseInt(lr[1]);
				l += a > b ? 1 : 0;
				r += b > a ? 1 : 0;
			}
			left += l > r ? 1 : 0;
			right += r > l ? 1 : 0;
		}
		return left + ":" + right;
	}

	private static JsonArray ids(int[] ids) {
		JsonArray a = new JsonArray();
		for (int id : ids) {
			a.add(id);
		}
		return a;
	}

	/** The challenge as the viewer sees it: "setting" is the viewer's own side's line-up (the to side but for the from creator). */
	private JsonObject toJson(Challenge c, int viewer) {
		JsonObject o = new JsonObject();
		o.addProperty("id", c.id);
		o.addProperty("fromTeamId", c.from.id);
		o.addProperty("toTeamId", c.to.id);
		o.addProperty("fromTeamCreator", c.from.creator);
		o.addProperty("toTeamCreator", c.to.creator);
		o.addProperty("fromTeamName", c.from.name);
		o.addProperty("toTeamName", c.to.name);
		o.addProperty("fromTeamAvatarUrl", c.from.avatarUrl);
		o.addProperty("toTeamAvatarUrl", c.to.avatarUrl);
		o.addProperty("fromTeamInit", c.fromInit ? 1 : 0);
		o.addProperty("toTeamInit", c.toInit ? 1 : 0);
		o.addProperty("challengeDate", c.date);
		if (c.stadium != null) {
			o.add("stadium", c.stadium.toEntry());
		}
		JsonArray detail = new JsonArray();
		for (Match m : c.matches) {
			JsonObject d = new JsonObject();
			d.addProperty("type", m.type);
			d.addProperty("status", m.status);
			d.add("setting", ids(viewer == c.from.creator ? m.from : m.to));
			// Each side's line-up stays hidden from the other until both are in.
			d.add("fromTeamSetting", ids(c.playing() ? m.from : new int[0]));
			d.add("toTeamSetting", ids(c.playing() ? m.to : new int[0]));
			JsonArray result = new JsonArray();
			m.result.forEach(result::add);
			d.add("result", result);
			detail.add(d);
		}
		JsonObject info = new JsonObject();
		info.addProperty("status", c.status);
		info.add("detail", detail);
		o.add("info", info);
		return o;
	}

	/** The names and avatars of the two teams' members and of every player set in the challenges. */
	private JsonObject dictionary(List<Challenge> list) {
		Set<Integer> ids = new LinkedHashSet<Integer>();
		for (Challenge c : list) {
			ids.addAll(c.from.members);
			ids.addAll(c.to.members);
			for (Match m : c.matches) {
				for (int id : m.from) {
					ids.add(id);
				}
				for (int id : m.to) {
					ids.add(id);
				}
			}
		}
		JsonArray users = new JsonArray();
		for (int id : ids) {
			Accounts.User u = server.accounts.byId(id);
			JsonObject o = new JsonObject();
			o.addProperty("user", id);
			o.addProperty("nickName", u.nickName);
			o.addProperty("avatarUrl", u.avatarUrl);
			users.add(o);
		}
		JsonObject dictionary = new JsonObject();
		dictionary.add("users", users);
		return dictionary;
	}
}
