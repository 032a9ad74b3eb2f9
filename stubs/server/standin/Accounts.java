/*
 * Keeps users, login tokens and verification codes in memory and serves the account routes it
 * registers: a code is only logged, keyed by phone and purpose, and must match before register or
 * reset, which then drop it on success; each login adds a new token while older ones stay valid;
 * info, edit and grade need a logged-in user.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import standin.StandInServer.Req;
import standin.StandInServer.Reply;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

/**
 * Part of the stand-in for the app's REST server ({@link StandInServer}).
 * Users of the stand-in server: verification codes (sent by logging them), registration, login with
 * tokens, password reset, the profile and the level.
 */
public class Accounts {
	public static class User {
		public final int id;
		public final String phoneNo;
		String password;
		public String nickName = "", sex = "1", contactPhoneName = "", avatarUrl = "", gradeId = "", coach = "0";
		String deviceTag;
		/** Friends' ids, in the order the friendships were made (kept by {@link Friends}). */
		final Set<Integer> friends = new LinkedHashSet<Integer>();

		User(int id, String phoneNo, String password) {
			this.id = id;
			this.phoneNo = phoneNo;
			this.password = password;
		}

		/** "0" the profile is not filled in yet, "1" no level yet, "2" ready. */
		String loginFlag() {
			return nickName.isEmpty() ? "0" : gradeId.isEmpty() ? "1" : "2";
		}

		JsonObject toJson(User viewer) {
			JsonObject o = new JsonObject();
			o.addProperty("userId", String.valueOf(id));
			o.addProperty("nickName", nickName);
			o.addProperty("phoneNo", phoneNo);
			o.addProperty("contactPhoneName", contactPhoneName);
			o.addProperty("avatarUrl", avatarUrl);
			o.addProperty("gradeId", gradeId);
			o.addProperty("sex", sex);
			o.addProperty("coach", coach);
			o.addProperty("isFriend", viewer != null && viewer.friends.contains(id) ? "1" : "0");
			return o;
		}
	}

	private final StandInServer server;
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<String, User> tokens = new LinkedHashMap<String, User>();
	private final Map<String, String> codes = new LinkedHashMap<String, String>();
	private final Random random = new Random();
	private int avatars;

	Accounts(StandInServer server) {
		this.server = server;
		server.route("v1.0/phone/valificationCode", this::sendCode);
		server.route("v1.0/user/register", this::register);
		server.route("v1.0/user/login", this::login);
		server.route("v1.0/user/reset", this::reset);
		server.route("v1.0/user/info", this::info);
		server.route("v1.0/user/edit", this::edit);
		server.route("v1.0/user/grade", this::grade);
	}

	/** A user as registration, profile and level would leave it (password: the MD5 hex that the app sends). */
	public synchronized User create(String phoneNo, String passwordMd5, String nickName, String gradeId) {
		// Ids run 1, 2, 3 and on from the map size, which holds because no user is ever removed
		// from the map.
		User user = new User(users.size() + 1, phoneNo, passwordMd5);
		user.nickName = nickName;
		user.gradeId = gradeId;
		users.put(user.id, user);
		return user;
	}

	public User byToken(String token) {
		return token == null ? null : tokens.get(token);
	}

	public User byId(int id) {
		return users.get(id);
	}

	public User byPhone(String phoneNo) {
		for (User u : users.values()) {
			if (u.phoneNo.equals(phoneNo)) {
				return u;
			}
		}
		return null;
	}

	/** The last code "sent" to a phone for a purpose (user/register or user/reset). */
	public String codeFor(String phoneNo, String type) {
		return codes.get(phoneNo + " " + type);
	}

	private Reply sendCode(Req req) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(req.get("phoneNo") + " " + req.get("type"), code);
		StandInServer.LOG.info("verification code for " + req.get("phoneNo") + " (" + req.get("type") + "): " + code);
		return ok();
	}

	private boolean codeMatches(Req req, String type) {
		String code = codes.get(req.get("phoneNo") + " " + type);
		return code != null && code.equals(req.get("verificationCode"));
	}

	private synchronized Reply register(Req req) {
		if (!codeMatches(req, "user/register")) {
			return fail("201");
		}
		if (byPhone(req.get("phoneNo")) != null) {
			return fail("204");
		}
		create(req.get("phoneNo"), req.get("password"), "", "");
		codes.remove(req.get("phoneNo") + " user/register");
		return ok();
	}

	private Reply login(Req req) {
		User user = byPhone(req.get("phoneNo"));
		if (user == null || !user.password.equals(req.get("password"))) {
			return fail("202");
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, user);
		user.deviceTag = req.deviceTag;
		JsonObject body = new JsonObject();
		body.addProperty("userToken", token);
		body.addProperty("loginFlag", user.loginFlag());
		return ok(body);
	}

	private Reply reset(Req req) {
		if (!codeMatches(req, "user/reset")) {
			return fail("201");
		}
		User user = byPhone(req.get("phoneNo"));
		if (user == null) {
			return fail("203");
		}
		user.password = req.get("password");
		codes.remove(req.get("phoneNo") + " user/reset");
		return ok();
	}

	private Reply info(Req req) {
		if (req.user == null) {
			return fail("205");
		}
		User user = req.get("userId") == null ? req.user : users.get(req.getInt("userId", -1));
		return user == null ? fail("203") : ok(user.toJson(req.user));
	}

	private Reply edit(Req req) {
		if (req.user == null) {
			return fail("205");
		}
		User user = req.user;
		if (req.get("nickName") != null) {
			user.nickName = req.get("nickName");
		}
		if (req.get("contactPhoneName") != null) {
			user.contactPhoneName = req.get("contactPhoneName");
		}
		if (req.get("sex") != null) {
			user.sex = req.get("sex");
		}
		String image = req.get("encodeImage");
		if (image != null && !image.isEmpty()) {
			user.avatarUrl = server.store("avatar_" + user.id + "_" + (++avatars) + ".jpg",
					Base64.getMimeDecoder().decode(image));
		}
		return ok();
	}

	private Reply grade(Req req) {
		if (req.user == null) {
			return fail("205");
		}
		req.user.gradeId = req.get("gradeId");
		return ok();
	}
}
