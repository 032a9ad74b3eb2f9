package com.weldeRo.DAL;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.DBConfiguration;

/**
 * The local contact database of one account (file contact_&lt;account&gt;.db). Created at login; the
 * newest helper is the one the DALs use. Its tables only cache server lists, so an upgrade
 * simply rebuilds them.
 */
public class ContactDBHelper extends SQLiteOpenHelper {
	static final String T_CONTACT = "contact";
	static final String T_TEAM_MEMBER = "team_member";
	private static final String ITEM_COLUMNS = "phoneNo TEXT, sex TEXT, gradeId TEXT, nickName TEXT, "
			+ "avatarUrl TEXT, contactPhoneName TEXT, loginFlag INTEGER";

	private static ContactDBHelper current;

	public ContactDBHelper(Context context, String account, int version) {
		super(context.getApplicationContext(), "contact_" + account.replaceAll("\\W", "_") + ".db", null, version);
		synchronized (ContactDBHelper.class) {
			if (current != null) current.close();
			current = this;
		}
	}

	/** The helper of the account logged in last; without a login, one for no account. */
	static synchronized ContactDBHelper getInstance() {
		if (current == null) new ContactDBHelper(BaseApplication.getInstance(), "", DBConfiguration.DB_VERSION);
		return current;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id keeps the server's order, so pages can be read back by offset.
		db.execSQL("CREATE TABLE " + T_CONTACT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "userId INTEGER UNIQUE, " + ITEM_COLUMNS + ")");
		db.execSQL("CREATE TABLE " + T_TEAM_MEMBER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "belongTeamId INTEGER, memberUserId INTEGER, " + ITEM_COLUMNS
				+ ", UNIQUE (belongTeamId, memberUserId))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + T_CONTACT);
		db.execSQL("DROP TABLE IF EXISTS " + T_TEAM_MEMBER);
		onCreate(db);
	}
}
