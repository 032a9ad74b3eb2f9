package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import standin.Games.Game;
import standin.StandInServer.Req;
import standin.StandInServer.Reply;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

/**
 * Part of the stand-in for the app's REST server ({@link StandInServer}).
 * Records computed from the finished games that {@link Games} holds (2 final, 10 the sides differ):
 * a user's wins, losses, draws and disputed games with the win rate, the games themselves, the
 * rate month by month, and the rankings by win rate or by the number of games.
 */
public class Records {
	private final StandInServer server;

	Records(StandInServer server) {
		this.server = server;
		route("v1.0/pk/player/gameVictory", req -> ok(victory(finished(userId(req)), userId(req))));
		route("v1.0/pk/player/latelyGameHistory", req -> ok(server.games.page("games", finished(userId(req)), 0, req.getInt("size", 3))));
		route("v1.0/pk/userGameRecord", this::userGameRecord);
		route("v1.0/pk/player/monthWinRate", this::monthWinRate);
		route("v1.0/pk/ranking", this::ranking);
	}

	private void route(String path, StandInServer.Handler handler) {
		server.route(path, req -> {
			synchronized (server.games) {
				return req.user == null ? fail("205") : handler.handle(req);
			}
		});
	}

	private static int userId(Req req) {
		return req.getInt("userId", req.user.id);
	}

	/** The user's finished games, the newest first. */
	private List<Game> finished(int userId) {
		List<Game> list = new ArrayList<Game>();
		for (Game g : server.games.all()) {
			if ((g.status == 2 || g.status == 10) && g.seatOf(userId) != null) {
				list.add(0, g);
			}
		}
		return list;
	}

	/** {win, loss, draw, winLoss (disputed), winRate (a percent)} of the user in these games. */
	static JsonObject victory(List<Game> games, int userId) {
		int[] count = count(games, userId);
		JsonObject o = new JsonObject();
		o.addProperty("win", String.valueOf(count[0]));
		o.addProperty("loss", String.valueOf(count[1]));
		o.addProperty("draw", String.valueOf(count[2]));
		o.addProperty("winLoss", String.valueOf(count[3]));
		o.addProperty("winRate", count[0] + count[1] + count[2] == 0 ? "0" : String.format(Locale.ROOT, "%.4f", 100.0 * rate(count)));
		return o;
	}

	/** Wins, losses, draws (by innings won) and disputed games. */
	private static int[] count(List<Game> games, int userId) {
		int[] count = new int[4];
		for (Game g : games) {
			int lead = g.lead() * (g.seatOf(userId).field == 0 ? 1 : -1);
			count[g.status == 10 ? 3 : lead > 0 ? 0 : lead < 0 ? 1 : 2]++;
		}
		return count;
	}

	/** Wins among the decided games (disputed ones left out), as a fraction. */
	private static double rate(int[] count) {
		int decided = count[0] + count[1] + count[2];
		return decided == 0 ? 0 : (double) count[0] / decided;
	}

	/** start ("" or absent: 0), size; "order" 1, the newest first, is the only order the app asks for. */
	private Reply userGameRecord(Req req) {
		return ok(server.games.page("games", finished(userId(req)), req.getInt("start", 0), req.getInt("size", 20)));
	}

	/** Twelve entries, January to December of the year, each the victory of the games of that month. */
	private Reply monthWinRate(Req req) {
		List<List<Game>> months = new ArrayList<List<Game>>();
		for (int i = 0; i < 12; i++) {
			months.add(new ArrayList<Game>());
		}
		for (Game g : finished(userId(req))) {
			ZonedDateTime date = Instant.ofEpochSecond(g.date).atZone(ZoneId.systemDefault());
			if (date.getYear() == req.getInt("year", -1)) {
				months.get(date.getMonthValue() - 1).add(g);
			}
		}
		JsonArray rates = new JsonArray();
		for (List<Game> month : months) {
			rates.add(victory(month, userId(req)));
		}
		JsonObject body = new JsonObject();
		body.add("monthWinRate", rates);
		return ok(body);
	}

	/**
	 * Everyone with a finished game, the best first: type "0" by win rate (then more games), "1" by
	 * the number of games (then the rate); index is the place from 1, rate a fraction.
	 */
	private Reply ranking(Req req) {
		Set<Integer> players = new LinkedHashSet<Integer>();
		for (Game g : server.games.all()) {
			if (g.status == 2 || g.status == 10) {
				g.seats.forEach(s -> players.add(s.playerId));
			}
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (int id : players) {
			List<Game> games = finished(id);
			Accounts.User u = server.accounts.byId(id);
			JsonObject o = new JsonObject();
			o.addProperty("userId", String.valueOf(id));
			o.addProperty("nickName", u.nickName);
			o.addProperty("avatarUrl", u.avatarUrl);
			o.addProperty("rate", String.format(Locale.ROOT, "%.4f", rate(count(games, id))));
			o.addProperty("num", String.valueOf(games.size()));
			rows.add(o);
		}
		Comparator<JsonObject> byRate = Comparator.comparingDouble(o -> -o.get("rate").getAsDouble());
		Comparator<JsonObject> byNum = Comparator.comparingInt(o -> -o.get("num").getAsInt());
		rows.sort("1".equals(req.get("type")) ? byNum.thenComparing(byRate) : byRate.thenComparing(byNum));
		JsonArray list = new JsonArray();
		int start = Math.max(0, req.getInt("start", 0));
		for (int i = start; i < rows.size() && i < start + req.getInt("size", 15); i++) {
			rows.get(i).addProperty("index", String.valueOf(i + 1));
			list.add(rows.get(i));
		}
		JsonObject body = new JsonObject();
		body.add("rankings", list);
		return ok(body);
	}
}
