package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import standin.StandInServer.Req;
import standin.StandInServer.Reply;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

/**
 * Part of the stand-in for the app's REST server ({@link StandInServer}).
 * Friendships and friend requests: a request is a type "1" message to the asked user, the answer
 * (establish or refuse) a type "2" message back to the asker. Each user's friends are kept in
 * {@link Accounts.User#friends}, in the order they were made (the order of v1.0/pk/friends), each
 * listed with the last game the two played ({@link Games}).
 */
public class Friends {
	private final StandInServer server;
	/** "asker asked": requests not answered yet. */
	private final Set<String> pending = new LinkedHashSet<String>();

	Friends(StandInServer server) {
		this.server = server;
		server.route("v1.0/friend/add", this::add);
		server.route("v1.0/friend/establish", req -> answer(req, true));
		server.route("v1.0/friend/refuse", req -> answer(req, false));
		server.route("v1.0/friend/remove", this::remove);
		server.route("v1.0/pk/friends", this::list);
	}

	/** Makes the two users friends at once, as an accepted request would. */
	public synchronized void link(int userIdA, int userIdB) {
		server.accounts.byId(userIdA).friends.add(userIdB);
		server.accounts.byId(userIdB).friends.add(userIdA);
	}

	private synchronized Reply add(Req req) {
		if (req.user == null) {
			return fail("205");
		}
		Accounts.User friend = server.accounts.byId(req.getInt("friendId", -1));
		if (friend == null || friend == req.user) {
			return fail("203");
		}
		if (!req.user.friends.contains(friend.id) && pending.add(req.user.id + " " + friend.id)) {
			JsonObject data = new JsonObject();
			data.addProperty("userId", req.user.id);
			server.messages.send(friend.id, "1", data, req.user.nickName + "请求加您为好友");
		}
		return ok();
	}

	/** The asked user (req.user) answers the request of friendId. */
	private synchronized Reply answer(Req req, boolean agree) {
		if (req.user == null) {
			return fail("205");
		}
		int askerId = req.getInt("friendId", -1);
		if (!pending.remove(askerId + " " + req.user.id)) {
			return fail("211");
		}
		if (agree) {
			link(askerId, req.user.id);
		}
		JsonObject data = new JsonObject();
		data.addProperty("userId", String.valueOf(req.user.id));
		data.addProperty("isAgree", agree ? 1 : 0);
		server.messages.send(askerId, "2", data, req.user.nickName + (agree ? "同意" : "拒绝") + "了您的好友请求");
		return ok();
	}

	private synchronized Reply remove(Req req) {
		if (req.user == null) {
			return fail("205");
		}
		int friendId = req.getInt("friendId", -1);
		if (!req.user.friends.remove(friendId)) {
			return fail("211");
		}
		server.accounts.byId(friendId).friends.remove(req.user.id);
		return ok();
	}

	/** The newest game, started or played, in which both took part; null if none. */
	private Games.Game lastGame(int userIdA, int userIdB) {
		Games.Game last = null;
		for (Games.Game g : server.games.all()) {
			if (g.status >= 1 && g.seatOf(userIdA) != null && g.seatOf(userIdB) != null && (last == null || g.date >= last.date)) {
				last = g;
			}
		}
		return last;
	}

	/** The user's friends whose nickname holds keyword, from start, at most limit; past the end an empty list. */
	private synchronized Reply list(Req req) {
		if (req.user == null) {
			return fail("205");
		}
		String keyword = req.get("keyword") == null ? "" : req.get("keyword");
		List<Accounts.User> matching = new ArrayList<Accounts.User>();
		for (int id : req.user.friends) {
			Accounts.User friend = server.accounts.byId(id);
			if (friend.nickName.contains(keyword)) {
				matching.add(friend);
			}
		}
		int start = Math.max(0, req.getInt("start", 0)), limit = req.getInt("limit", 30);
		JsonArray friends = new JsonArray();
		for (int i = start; i < matching.size() && i < start + limit; i++) {
			JsonObject userInfo = matching.get(i).toJson(req.user);
			userInfo.addProperty("loginFlag", Integer.parseInt(matching.get(i).loginFlag()));
			JsonObject item = new JsonObject();
			item.add("userInfo", userInfo);
			Games.Game met = lastGame(req.user.id, matching.get(i).id);
			if (met != null) {
				item.add("game", server.games.toJson(met));
			}
			friends.add(item);
		}
		JsonObject body = new JsonObject();
		body.add("friends", friends);
		return ok(body);
	}
}
