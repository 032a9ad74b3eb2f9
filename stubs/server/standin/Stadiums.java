package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer.Req;
import standin.StandInServer.Reply;

import static standin.StandInServer.ok;

/**
 * Part of the stand-in for the app's REST server ({@link StandInServer}).
 * The seeded list of stadiums (v1.0/stadium/show), paged by start and limit.
 */
public class Stadiums {
	public static class Stadium {
		public final int id;
		public final String name, address;

		Stadium(int id, String name, String address) {
			this.id = id;
			this.name = name;
			this.address = address;
		}

		/** The dictionary form that team lists and challenges carry. */
		JsonObject toEntry() {
			JsonObject o = new JsonObject();
			o.addProperty("stadiumId", id);
			o.addProperty("stadiumName", name);
			o.addProperty("stadiumAddress", address);
			return o;
		}
	}

	private final List<Stadium> stadiums = new ArrayList<Stadium>();

	Stadiums(StandInServer server) {
		String[][] seed = { { "晋安羽毛球馆", "福州市晋安区鹤林新城" }, { "鼓楼体育中心羽毛球馆", "福州市鼓楼区五四路" },
				{ "仓山奥体羽毛球馆", "福州市仓山区城门镇" }, { "台江全民健身馆", "福州市台江区江滨路" }, { "马尾船政羽毛球馆", "福州市马尾区罗星路" } };
		for (String[] s : seed) {
			stadiums.add(new Stadium(stadiums.size() + 1, s[0], s[1]));
		}
		server.route("v1.0/stadium/show", this::show);
	}

	/** The stadium with this id, or null. */
	public Stadium byId(int id) {
		return id >= 1 && id <= stadiums.size() ? stadiums.get(id - 1) : null;
	}

	private Reply show(Req req) {
		int start = Math.max(0, req.getInt("start", 0)), limit = req.getInt("limit", 20);
		JsonArray list = new JsonArray();
		for (int i = start; i < stadiums.size() && i < start + limit; i++) {
			JsonObject o = new JsonObject();
			o.addProperty("id", stadiums.get(i).id);
			o.addProperty("name", stadiums.get(i).name);
			list.add(o);
		}
		JsonObject body = new JsonObject();
		body.add("stadium", list);
		return ok(body);
	}
}
