package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInServer.Handler;
import standin.StandInServer.Req;
import standin.StandInServer.Reply;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

/**
 * Part of the stand-in for the app's REST server ({@link StandInServer}).
 * Singles (type 0) and doubles (type 1) games: seats (field 0 the creator's side A, field 1 side B;
 * position 0/1), the status, the innings ("a:b", a for side A) and the stadium; nearby sharing and
 * the join requests, PK requests and score confirmations, each a message to the other user.
 * Statuses: -1 void, 0 gathering players, 1 started, 2 finished, 5 side A submitted the score,
 * 6/7 side B's position 0/1 refused it and re-enters it, 8/9 side A confirms that re-entry, 10 the
 * sides differ (3 "to be recorded" and 4 come from time limits, which the stand-in does not keep:
 * it never sets them). A user takes part in one game in progress (0, 1 or 3) at a time.
 */
public class Games {
	public static class Seat {
		public final int field, position, playerId;

		Seat(int field, int position, int playerId) {
			this.field = field;
			this.position = position;
			this.playerId = playerId;
		}
	}

	public static class Game {
		public final int id, type, creatorId;
		public int status;
		/** Seconds, set at creation and again at the start. */
		public long date = System.currentTimeMillis() / 1000;
		public final List<Seat> seats = new ArrayList<Seat>();
		public final List<String> innings = new ArrayList<String>();
		public String remark = "";
		public int stadiumId;
		public boolean nearby;
		double latitude, longitude;
		public String cityCode = "", sexCondition = "", gradeCondition = "";
		public int mode;

		Game(int id, int type, int creatorId) {
			this.id = id;
			this.type = type;
			this.creatorId = creatorId;
		}

		int capacity() {
			return type == 0 ? 2 : 4;
		}

		public Seat seatOf(int userId) {
			for (Seat s : seats) {
				if (s.playerId == userId) {
					return s;
				}
			}
			return null;
		}

		public Seat seatAt(int field, int position) {
			for (Seat s : seats) {
				if (s.field == field && s.position == position) {
					return s;
				}
			}
			return null;
		}

		boolean validSeat(int field, int position) {
			return (field == 0 || field == 1) && (position == 0 || position == 1 && type == 1);
		}

		boolean inProgress() {
			return status == 0 || status == 1 || status == 3;
		}

		List<Integer> side(int field) {
			List<Integer> ids = new ArrayList<Integer>();
			for (Seat s : seats) {
				if (s.field == field) {
					ids.add(s.playerId);
				}
			}
			return ids;
		}

		/** Innings won by side A minus those won by side B. */
		public int lead() {
			int lead = 0;
			for (String inning : innings) {
				String[] ab = inning.split(":");
				lead += Integer.signum(Integer.parseInt(ab[0]) - Integer.parseInt(ab[1]));
			}
			return lead;
		}
	}

	private final StandInServer server;
	private final Map<Integer, Game> games = new LinkedHashMap<Integer, Game>();
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	/** "asker asked": PK requests from a person card not answered yet. */
	private final Set<String> pkRequests = new LinkedHashSet<String>();

	Games(StandInServer server) {
		this.server = server;
		route("v1.0/pk/userIngGame", this::userIngGame);
		route("v1.0/pk/game/info", this::info);
		route("v1.0/pk/userGameData", this::userGameData);
		route("v1.0/pk/game/create", this::create);
		route("v1.0/pk/game/close", this::close);
		route("v1.0/pk/game/start", this::start);
		route("v1.0/pk/game/addPlayer", this::addPlayer);
		route("v1.0/pk/game/updatePlayer", this::updatePlayer);
		route("v1.0/pk/game/deletePlayer", this::deletePlayer);
		route("v1.0/pk/game/qrcode", this::qrcode);
		route("v1.0/pk/game/setStadium", this::setStadium);
		route("v1.0/pk/nearby/set", this::setNearby);
		route("v1.0/pk/nearby/games", this::nearbyGames);
		route("v1.0/pk/game/requestAddSingleGame", this::requestAddSingle);
		route("v1.0/pk/game/replyAddSingleGame", this::replyAddSingle);
		route("v1.0/pk/game/requestAddDoubleGame", this::requestAddDouble);
		route("v1.0/pk/game/replyAddDoubleGame", this::replyAddDouble);
		route("v1.0/pk/requestSingled", this::requestSingled);
		route("v1.0/pk/game/uploadScore", this::uploadScore);
		route("v1.0/pk/game/deleteScore", this::deleteScore);
		route("v1.0/pk/game/endScore", this::endScore);
		route("v1.0/pk/game/end", this::end);
		route("v1.0/pk/game/confirmGame", this::confirmGame);
		route("v1.0/pk/game/requestConfirm", this::requestConfirm);
		route("v1.0/pk/game/divergence", this::divergence);
		route("v1.0/pk/replySingled", this::replySingled);
	}

	private void route(String path, Handler handler) {
		handlers.put(path, handler);
		server.route(path, req -> {
			synchronized (this) {
				return req.user == null ? fail("205") : handler.handle(req);
			}
		});
	}

	/**
	 * What another user does, for tests: runs the path's handler as that user with the given
	 * key, value pairs and returns {"resultCode":…,"resultBody":{…}}.
	 */
	public synchronized JsonObject as(int userId, String path, String... keyValues) {
		Req req = new Req(path, server.accounts.byId(userId), null);
		for (int i = 0; i < keyValues.length; i += 2) {
			req.params.put(keyValues[i], keyValues[i + 1]);
		}
		Reply reply = handlers.get(path).handle(req);
		JsonObject o = new JsonObject();
		o.addProperty("resultCode", reply.code);
		o.add("resultBody", reply.body);
		return o;
	}

	public synchronized Game byId(int gameId) {
		return games.get(gameId);
	}

	synchronized Collection<Game> all() {
		return new ArrayList<Game>(games.values());
	}

	Game inProgress(int userId) {
		for (Game g : games.values()) {
			if (g.inProgress() && g.seatOf(userId) != null) {
				return g;
			}
		}
		return null;
	}

	JsonObject toJson(Game g) {
		JsonObject o = new JsonObject();
		o.addProperty("gameId", g.id);
		o.addProperty("creatorId", g.creatorId);
		o.addProperty("gameDate", g.date);
		o.addProperty("gameStatus", g.status);
		o.addProperty("gameType", g.type);
		JsonArray players = new JsonArray();
		for (Seat s : g.seats) {
			Accounts.User u = server.accounts.byId(s.playerId);
			JsonObject p = new JsonObject();
			p.addProperty("field", s.field);
			p.addProperty("position", s.position);
			p.addProperty("playerId", s.playerId);
			p.addProperty("nickName", u.nickName);
			p.addProperty("avatarUrl", u.avatarUrl);
			players.add(p);
		}
		o.add("players", players);
		o.addProperty("score", String.join(",", g.innings));
		o.addProperty("remark", g.remark);
		o.addProperty("nickname", server.accounts.byId(g.creatorId).nickName);
		Stadiums.Stadium stadium = server.stadiums.byId(g.stadiumId);
		o.addProperty("stadiumId", g.stadiumId);
		o.addProperty("stadiumName", stadium == null ? "" : stadium.name);
		o.addProperty("stadiumAddress", stadium == null ? "" : stadium.address);
		return o;
	}

	private static Reply body(String key, JsonObject value) {
		JsonObject body = new JsonObject();
		body.add(key, value);
		return ok(body);
	}

	private Game game(Req req) {
		return games.get(req.getInt("gameId", -1));
	}

	private String nick(int userId) {
		return server.accounts.byId(userId).nickName;
	}

	/** Null when the user may take a seat in g, else the code that says why not. */
	private String canSit(Game g, int userId, boolean self) {
		if (server.accounts.byId(userId) == null) {
			return "203";
		}
		if (g.seatOf(userId) != null) {
			return "306";
		}
		return inProgress(userId) != null ? (self ? "317" : "316") : null;
	}

	/** Null when the user meets the game's nearby conditions (sex, lowest level), else "310". */
	private String meets(Game g, int userId) {
		Accounts.User u = server.accounts.byId(userId);
		int grade = 0, lowest = 0;
		try {
			grade = Integer.parseInt(u.gradeId);
			lowest = Integer.parseInt(g.gradeCondition);
		} catch (NumberFormatException e) {
			// no level, or no condition
		}
		boolean sexOk = g.sexCondition.isEmpty() || g.sexCondition.equals(u.sex);
		return sexOk && (lowest < 1 || lowest > 9 || grade >= lowest) ? null : "310";
	}

	private Reply userIngGame(Req req) {
		Game g = inProgress(req.getInt("userId", req.user.id));
		return g == null || !String.valueOf(g.type).equals(req.get("type")) ? fail("303") : body("game", toJson(g));
	}

	/** All the user's games, the newest first ("order" 1) or the oldest first, a page at a time. */
	private Reply userGameData(Req req) {
		List<Game> mine = new ArrayList<Game>();
		for (Game g : games.values()) {
			if (g.seatOf(req.getInt("userId", req.user.id)) != null) {
				mine.add("1".equals(req.get("order")) ? 0 : mine.size(), g);
			}
		}
		return ok(page("games", mine, req.getInt("start", 0), req.getInt("size", 20)));
	}

	/** {key: [the games from start, at most size of them]}. */
	JsonObject page(String key, List<Game> list, int start, int size) {
		JsonArray array = new JsonArray();
		for (int i = Math.max(0, start); i < list.size() && i < start + size; i++) {
			array.add(toJson(list.get(i)));
		}
		JsonObject body = new JsonObject();
		body.add(key, array);
		return body;
	}

	private Reply info(Req req) {
		Game g = game(req);
		return g == null ? fail("303") : body("gameInfo", toJson(g));
	}

	private Reply create(Req req) {
		int type = req.getInt("gameType", -1);
		if (type != 0 && type != 1) {
			return fail("322");
		}
		if (inProgress(req.user.id) != null) {
			return fail("317");
		}
		Game g = new Game(games.size() + 1, type, req.user.id);
		g.seats.add(new Seat(0, 0, req.user.id));
		games.put(g.id, g);
		JsonObject body = new JsonObject();
		body.addProperty("gameId", g.id);
		return ok(body);
	}

	/** The game if it is gathering players and the user created it; else null (code in why[0]). */
	private Game forCreator(Req req, String[] why) {
		Game g = game(req);
		why[0] = g == null || g.status != 0 ? "303" : g.creatorId != req.user.id ? "320" : null;
		return why[0] == null ? g : null;
	}

	private Reply close(Req req) {
		String[] why = new String[1];
		Game g = forCreator(req, why);
		if (g == null) {
			return fail(why[0]);
		}
		g.status = -1;
		g.nearby = false;
		return ok();
	}

	private Reply start(Req req) {
		String[] why = new String[1];
		Game g = forCreator(req, why);
		if (g == null) {
			return fail(why[0]);
		}
		if (g.seats.size() < g.capacity()) {
			return fail("323");
		}
		g.status = 1;
		g.nearby = false;
		g.date = System.currentTimeMillis() / 1000;
		return ok();
	}

	/** type "0": the creator seats someone; "1": a player seats a friend; "2": the user takes a seat. */
	private Reply addPlayer(Req req) {
		Game g = game(req);
		if (g == null || g.status != 0) {
			return fail("303");
		}
		String type = req.get("type");
		int playerId = req.getInt("playerId", -1);
		if ("0".equals(type) ? g.creatorId != req.user.id
				: "1".equals(type) ? g.seatOf(req.user.id) == null : !"2".equals(type) || playerId != req.user.id) {
			return fail("305");
		}
		return sit(g, req.getInt("field", -1), req.getInt("position", -1), playerId, "2".equals(type));
	}

	private Reply sit(Game g, int field, int position, int playerId, boolean self) {
		if (!g.validSeat(field, position) || g.seatAt(field, position) != null) {
			return fail("307");
		}
		String why = canSit(g, playerId, self);
		if (why != null) {
			return fail(why);
		}
		g.seats.add(new Seat(field, position, playerId));
		return ok();
	}

	private Reply updatePlayer(Req req) {
		Game g = game(req);
		if (g == null || g.status != 0) {
			return fail("303");
		}
		if ("0".equals(req.get("type")) ? g.creatorId != req.user.id : g.seatOf(req.user.id) == null) {
			return fail("305");
		}
		Seat old = g.seatAt(req.getInt("field", -1), req.getInt("position", -1));
		if (old == null) {
			return fail("319");
		}
		if (old.playerId == g.creatorId || old.playerId == req.user.id) {
			return fail("308");
		}
		String why = canSit(g, req.getInt("playerId", -1), false);
		if (why != null) {
			return fail(why);
		}
		g.seats.set(g.seats.indexOf(old), new Seat(old.field, old.position, req.getInt("playerId", -1)));
		return ok();
	}

	private Reply deletePlayer(Req req) {
		Game g = game(req);
		if (g == null || g.status != 0) {
			return fail("303");
		}
		int playerId = req.getInt("playerId", -1);
		Seat seat = g.seatOf(playerId);
		if (seat == null) {
			return fail("305");
		}
		if (playerId == g.creatorId || playerId != req.user.id && g.creatorId != req.user.id) {
			return fail("308");
		}
		g.seats.remove(seat);
		return ok();
	}

	private Reply qrcode(Req req) {
		Game g = game(req);
		if (g == null || g.status != 0) {
			return fail("303");
		}
		JsonObject body = new JsonObject();
		body.addProperty("qrcode", server.baseUrl() + "pk/game/join?bytype=" + g.type + "&creatorId=" + g.creatorId + "&gameId=" + g.id);
		return ok(body);
	}

	private Reply setStadium(Req req) {
		Game g = game(req);
		if (g == null) {
			return fail("303");
		}
		if (g.seatOf(req.user.id) == null) {
			return fail("305");
		}
		if (server.stadiums.byId(req.getInt("stadiumId", -1)) == null) {
			return fail("322");
		}
		g.stadiumId = req.getInt("stadiumId", -1);
		return ok();
	}

	/** enable "1" shares the game nearby with its conditions (mode 1: a pair joins the other side). */
	private Reply setNearby(Req req) {
		String[] why = new String[1];
		Game g = forCreator(req, why);
		if (g == null) {
			return fail(why[0]);
		}
		int mode = req.getInt("mode", 0);
		if (mode == 1 && (g.type != 1 || g.seats.size() != 2 || !g.side(1).isEmpty())) {
			return fail("310");
		}
		g.nearby = "1".equals(req.get("enable"));
		g.latitude = Double.parseDouble(req.get("latitude"));
		g.longitude = Double.parseDouble(req.get("longitude"));
		g.cityCode = req.get("cityCode");
		g.sexCondition = req.get("sex") == null ? "" : req.get("sex");
		g.gradeCondition = req.get("gradeId") == null ? "" : req.get("gradeId");
		g.mode = mode;
		return ok();
	}

	/** Games shared nearby in the same city with a free seat, the nearest first. */
	private Reply nearbyGames(Req req) {
		double lat = Double.parseDouble(req.get("latitude")), lng = Double.parseDouble(req.get("longitude"));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (Game g : games.values()) {
			if (!g.nearby || g.status != 0 || g.seats.size() == g.capacity() || g.seatOf(req.user.id) != null
					|| !g.cityCode.equals(req.get("cityCode"))) {
				continue;
			}
			Accounts.User creator = server.accounts.byId(g.creatorId);
			JsonObject o = new JsonObject();
			o.addProperty("distance", distance(lat, lng, g.latitude, g.longitude));
			o.addProperty("friend", req.user.friends.contains(g.creatorId));
			o.addProperty("nickName", creator.nickName);
			o.addProperty("avatarUrl", creator.avatarUrl);
			o.addProperty("sex", creator.sex);
			o.addProperty("gradeId", creator.gradeId);
			o.addProperty("gameId", g.id);
			o.addProperty("creatorId", g.creatorId);
			o.addProperty("gameType", g.type);
			o.addProperty("modeCondition", g.mode);
			o.addProperty("gradeCondition", g.gradeCondition);
			o.addProperty("sexCondition", g.sexCondition);
			o.addProperty("lackPlayers", String.valueOf(g.capacity() - g.seats.size()));
			found.add(o);
		}
		found.sort((a, b) -> a.get("distance").getAsInt() - b.get("distance").getAsInt());
		JsonArray list = new JsonArray();
		found.forEach(list::add);
		JsonObject body = new JsonObject();
		body.add("games", list);
		return ok(body);
	}

	/** Metres along the earth's surface. */
	static int distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
	}

	/** The game shared nearby that a user asks to join, or null (code in why[0]). */
	private Game shared(Req req, int type, String[] why) {
		Game g = game(req);
		why[0] = g == null || g.status != 0 || g.type != type ? "303" : !g.nearby ? "309"
				: inProgress(req.user.id) != null ? "317" : meets(g, req.user.id);
		return why[0] == null ? g : null;
	}

	private Reply requestAddSingle(Req req) {
		String[] why = new String[1];
		Game g = shared(req, 0, why);
		if (g == null) {
			return fail(why[0]);
		}
		if (g.seatAt(1, 0) != null) {
			return fail("307");
		}
		JsonObject data = new JsonObject();
		data.addProperty("userId", req.user.id);
		data.addProperty("gameId", g.id);
		server.messages.send(g.creatorId, "13", data, req.user.nickName + "请求加入您的单打比赛");
		return ok();
	}

	private Reply replyAddSingle(Req req) {
		Game g = game(req);
		if (g == null || g.creatorId != req.user.id) {
			return fail("303");
		}
		int askerId = req.getInt("userId", -1);
		boolean agree = "1".equals(req.get("isAgree"));
		if (agree) {
			Reply seated = g.status != 0 ? fail("303") : sit(g, 1, 0, askerId, false);
			if (!"0".equals(seated.code)) {
				return seated;
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("userId", req.user.id);
		data.addProperty("gameId", g.id);
		data.addProperty("isAgree", agree ? 1 : 0);
		server.messages.send(askerId, "14", data, req.user.nickName + (agree ? "同意" : "拒绝") + "了您加入单打比赛的请求");
		return ok();
	}

	/** In team mode (1) the teammate takes the other seat of the asker's side. */
	private Reply requestAddDouble(Req req) {
		String[] why = new String[1];
		Game g = shared(req, 1, why);
		if (g == null) {
			return fail(why[0]);
		}
		int field = req.getInt("field", -1), position = req.getInt("position", -1), mateId = req.getInt("teammateId", -1);
		if (!g.validSeat(field, position) || g.seatAt(field, position) != null || mateId != -1 && g.seatAt(field, 1 - position) != null) {
			return fail("307");
		}
		if (g.mode == 1 && (mateId == -1 || field != 1)) {
			return fail("310");
		}
		if (mateId != -1) {
			String mate = canSit(g, mateId, false);
			if (mate != null || (mate = meets(g, mateId)) != null) {
				return fail(mate);
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("userId", req.user.id);
		data.addProperty("gameId", g.id);
		data.addProperty("field", field);
		data.addProperty("position", position);
		data.addProperty("teammateId", mateId);
		data.addProperty("gameid", g.id);
		server.messages.send(g.creatorId, "5", data, req.user.nickName + (mateId == -1 ? "" : "和" + nick(mateId)) + "请求加入您的双打比赛");
		return ok();
	}

	private Reply replyAddDouble(Req req) {
		Game g = game(req);
		if (g == null || g.creatorId != req.user.id) {
			return fail("303");
		}
		int askerId = req.getInt("userId", -1), mateId = req.getInt("teammateId", -1);
		int field = req.getInt("field", -1), position = req.getInt("position", -1);
		boolean agree = "1".equals(req.get("isAgree"));
		if (agree) {
			if (g.status != 0) {
				return fail("303");
			}
			if (mateId != -1 && (!g.validSeat(field, 1 - position) || g.seatAt(field, 1 - position) != null)) {
				return fail("307");
			}
			String mate = mateId == -1 ? null : canSit(g, mateId, false);
			Reply seated = mate != null ? fail(mate) : sit(g, field, position, askerId, false);
			if (!"0".equals(seated.code)) {
				return seated;
			}
			if (mateId != -1) {
				g.seats.add(new Seat(field, 1 - position, mateId));
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("userId", req.user.id);
		data.addProperty("teammateId", mateId);
		data.addProperty("gameId", g.id);
		data.addProperty("isAgree", agree ? 1 : 0);
		String content = req.user.nickName + (agree ? "同意" : "拒绝") + "了您加入双打比赛的请求";
		server.messages.send(askerId, "6", data, content);
		if (mateId != -1) {
			server.messages.send(mateId, "6", data, content);
		}
		return ok();
	}

	/** A PK request from a person card; the asked user's agreement makes a singles game of the two. */
	private Reply requestSingled(Req req) {
		Accounts.User asked = server.accounts.byId(req.getInt("userId", -1));
		if (asked == null || asked == req.user) {
			return fail("203");
		}
		if (inProgress(req.user.id) != null) {
			return fail("317");
		}
		if (inProgress(asked.id) != null) {
			return fail("318");
		}
		pkRequests.add(req.user.id + " " + asked.id);
		JsonObject data = new JsonObject();
		data.addProperty("userId", req.user.id);
		server.messages.send(asked.id, "3", data, req.user.nickName + "向您发起了PK请求");
		return ok();
	}

	private Reply replySingled(Req req) {
		int askerId = req.getInt("userId", -1);
		if (!pkRequests.contains(askerId + " " + req.user.id)) {
			return fail("303");
		}
		boolean agree = "1".equals(req.get("isAgree"));
		int gameId = 0;
		if (agree) {
			if (inProgress(req.user.id) != null) {
				return fail("317");
			}
			if (inProgress(askerId) != null) {
				return fail("318");
			}
			Game g = new Game(games.size() + 1, 0, askerId);
			g.seats.add(new Seat(0, 0, askerId));
			g.seats.add(new Seat(1, 0, req.user.id));
			games.put(gameId = g.id, g);
		}
		pkRequests.remove(askerId + " " + req.user.id);
		JsonObject data = new JsonObject();
		data.addProperty("gameid", gameId);
		data.addProperty("userId", String.valueOf(req.user.id));
		data.addProperty("isAgree", agree ? 1 : 0);
		server.messages.send(askerId, "4", data, req.user.nickName + (agree ? "接受" : "拒绝") + "了您的PK请求");
		return ok();
	}

	/**
	 * Who enters the score now: the creator while the game is on (1, 3), the refusing side-B
	 * player after a refusal (6: position 0, 7: position 1). Null if req.user may, else the code.
	 */
	private String scorer(Game g, Req req) {
		if (g == null) {
			return "303";
		}
		Seat s = g.seatOf(req.user.id);
		boolean may = g.status == 1 || g.status == 3 ? g.creatorId == req.user.id
				: (g.status == 6 || g.status == 7) && s != null && s.field == 1 && s.position == g.status - 6;
		return may ? null : g.inProgress() || g.status == 6 || g.status == 7 ? "320" : "321";
	}

	/**
	 * The inning's number from 1 ("inning", or else "round" as the PK pages send it): the next one
	 * or one already entered; score "a:b", not 0:0.
	 */
	private Reply uploadScore(Req req) {
		Game g = game(req);
		String why = scorer(g, req);
		if (why != null) {
			return fail(why);
		}
		String score = req.get("score");
		if (score == null || !score.matches("\\d{1,2}:\\d{1,2}") || score.matches("0+:0+")) {
			return fail("322");
		}
		int round = req.getInt("inning", req.getInt("round", 0));
		if (round < 1 || round > g.innings.size() + 1) {
			return fail("312");
		}
		String inning = Integer.parseInt(score.split(":")[0]) + ":" + Integer.parseInt(score.split(":")[1]);
		if (round > g.innings.size()) {
			g.innings.add(inning);
		} else {
			g.innings.set(round - 1, inning);
		}
		return ok();
	}

	private Reply deleteScore(Req req) {
		Game g = game(req);
		String why = scorer(g, req);
		if (why != null) {
			return fail(why);
		}
		int round = req.getInt("round", 0);
		if (round < 1 || round > g.innings.size() || !g.innings.get(round - 1).equals(req.get("score"))) {
			return fail("315");
		}
		g.innings.remove(round - 1);
		return ok();
	}

	/** The creator submits the score: side B confirms it (5). */
	private Reply endScore(Req req) {
		Game g = game(req);
		if (g == null || g.status != 1 && g.status != 3) {
			return fail("303");
		}
		if (g.creatorId != req.user.id) {
			return fail("320");
		}
		if (g.innings.isEmpty()) {
			return fail("314");
		}
		remark(g, req);
		g.status = 5;
		askToConfirm(g, req.user, 1);
		return ok();
	}

	/**
	 * Ends the game as its score stands: finished (2), or void (-1) without a score. The scorer may
	 * (1, 3, 6, 7), and side A when it confirms side B's entry (8, 9).
	 */
	private Reply end(Req req) {
		Game g = game(req);
		Seat s = g == null ? null : g.seatOf(req.user.id);
		boolean confirming = g != null && (g.status == 8 || g.status == 9);
		String why = confirming ? (s == null || s.field != 0 ? "320" : null) : scorer(g, req);
		if (why != null) {
			return fail(why);
		}
		remark(g, req);
		g.status = g.innings.isEmpty() ? -1 : 2;
		if (confirming) {
			reply(g, req.user, 1, true);
		}
		return ok();
	}

	/** Side B answers the submitted score (5): agreed, it is final (2); refused, the refuser re-enters it. */
	private Reply confirmGame(Req req) {
		Game g = game(req);
		Seat s = g == null ? null : g.seatOf(req.user.id);
		if (s == null || s.field != 1) {
			return fail("305");
		}
		if (g.status != 5) {
			return fail("313");
		}
		boolean agree = "1".equals(req.get("isAgree"));
		g.status = agree ? 2 : 6 + s.position;
		reply(g, req.user, 0, agree);
		return ok();
	}

	/** The refuser has re-entered the score: side A confirms it (8, 9). */
	private Reply requestConfirm(Req req) {
		Game g = game(req);
		String why = scorer(g, req);
		if (why != null || g.status != 6 && g.status != 7) {
			return fail(why != null ? why : "303");
		}
		if (g.innings.isEmpty()) {
			return fail("314");
		}
		g.status += 2;
		askToConfirm(g, req.user, 0);
		return ok();
	}

	/** Side A does not accept side B's entry: the sides differ (10), final. */
	private Reply divergence(Req req) {
		Game g = game(req);
		Seat s = g == null ? null : g.seatOf(req.user.id);
		if (s == null || s.field != 0) {
			return fail("305");
		}
		if (g.status != 8 && g.status != 9) {
			return fail("313");
		}
		g.status = 10;
		reply(g, req.user, 1, false);
		return ok();
	}

	private static void remark(Game g, Req req) {
		if (req.get("remark") != null && !req.get("remark").isEmpty()) {
			g.remark = req.get("remark");
		}
	}

	/** A score-confirmation request (type 9) to the players of one side. */
	private void askToConfirm(Game g, Accounts.User from, int field) {
		JsonObject data = new JsonObject();
		data.addProperty("userId", from.id);
		data.addProperty("gameId", g.id);
		data.addProperty("gameStatus", g.status);
		for (int id : g.side(field)) {
			server.messages.send(id, "9", data, from.nickName + "提交了比赛比分（" + String.join(",", g.innings) + "），请确认");
		}
	}

	/** The answer to a score confirmation (type 10) to the players of one side. */
	private void reply(Game g, Accounts.User from, int field, boolean agree) {
		JsonObject data = new JsonObject();
		data.addProperty("gameid", g.id);
		data.addProperty("isAgree", agree ? 1 : 0);
		for (int id : g.side(field)) {
			server.messages.send(id, "10", data, from.nickName + (agree ? "确认" : "拒绝") + "了比赛比分");
		}
	}
}
