package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.StandInServer.Req;
import standin.StandInServer.Reply;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

/**
 * Part of the stand-in for the app's REST server ({@link StandInServer}).
 * Each user's messages (the message centre's v1.0/user/msglist) and the pushes that announce them:
 * a push is kept for the device the user last logged in from, until {@link #takePushes} hands it on.
 */
public class Messages {
	public static class Message {
		public final int msgId;
		public final int toUserId;
		public final String type;
		public final JsonObject data;
		public final String msgContent;
		final String msgDate;
		public int msgStatus;
		boolean unread = true;

		Message(int msgId, int toUserId, String type, JsonObject data, String msgContent) {
			this.msgId = msgId;
			this.toUserId = toUserId;
			this.type = type;
			this.data = data;
			this.msgContent = msgContent;
			this.msgDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
		}

		JsonObject toJson() {
			JsonObject o = new JsonObject();
			o.addProperty("msgId", msgId);
			o.addProperty("type", type);
			o.addProperty("data", data.toString());
			o.addProperty("msgContent", msgContent);
			o.addProperty("msgDate", msgDate);
			o.addProperty("isUnRead", unread ? 1 : 0);
			o.addProperty("msgStatus", msgStatus);
			return o;
		}
	}

	private final StandInServer server;
	private final Map<Integer, Message> messages = new LinkedHashMap<Integer, Message>();
	private final Map<String, List<String>> pushes = new LinkedHashMap<String, List<String>>();

	Messages(StandInServer server) {
		this.server = server;
		server.route("v1.0/user/msglist", this::list);
		server.route("v1.0/user/updMsgStatus", this::updateStatus);
	}

	/** Puts a message in a user's list and pushes it to the device that user last logged in from. */
	public synchronized Message send(int toUserId, String type, JsonObject data, String content) {
		Message msg = new Message(messages.size() + 1, toUserId, type, data, content);
		messages.put(msg.msgId, msg);
		Accounts.User to = server.accounts.byId(toUserId);
		if (to != null && to.deviceTag != null && !to.deviceTag.isEmpty()) {
			JsonObject payload = new JsonObject();
			payload.addProperty("type", type);
			payload.addProperty("msgContent", content);
			payload.addProperty("msgId", msg.msgId);
			List<String> queue = pushes.get(to.deviceTag);
			if (queue == null) {
				pushes.put(to.deviceTag, queue = new ArrayList<String>());
			}
			queue.add(payload.toString());
		}
		return msg;
	}

	public Message byId(int msgId) {
		return messages.get(msgId);
	}

	/** The payloads pushed to a device since the last call, oldest first. */
	public synchronized List<String> takePushes(String deviceTag) {
		List<String> queue = pushes.remove(deviceTag);
		return queue == null ? new ArrayList<String>() : queue;
	}

	/** Newest first, from start, at most limit of them; "303" when there are none. */
	private synchronized Reply list(Req req) {
		if (req.user == null) {
			return fail("205");
		}
		List<Message> mine = new ArrayList<Message>();
		for (Message m : messages.values()) {
			if (m.toUserId == req.user.id) {
				mine.add(0, m);
			}
		}
		int start = req.getInt("start", 0), limit = req.getInt("limit", 20);
		JsonArray list = new JsonArray();
		for (int i = start; i < mine.size() && i < start + limit; i++) {
			list.add(mine.get(i).toJson());
			mine.get(i).unread = false;
		}
		if (list.size() == 0) {
			return fail("303");
		}
		JsonObject body = new JsonObject();
		body.add("msglist", list);
		return ok(body);
	}

	/** msgStaus (sic): 1 agreed, 2 refused. */
	private synchronized Reply updateStatus(Req req) {
		Message msg = messages.get(req.getInt("msgId", -1));
		if (msg == null || req.user == null || msg.toUserId != req.user.id) {
			return fail("221");
		}
		msg.msgStatus = req.getInt("msgStaus", msg.msgStatus);
		return ok();
	}
}
