package com.weldeRo.DAL;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.weldeRo.contactBook.ContactBookItem;
import com.weldeRo.webcontroller.WebInteractionController;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of ContactBookItem rows in the account's ContactDBHelper database. Rows are read back
 * in the order they were stored. An empty where clause means all rows, and its args are then
 * ignored (callers pass "" with {null}).
 */
public abstract class BaseDAL {
	private final String table;
	private final String[] columns;

	/** userIdColumn: the column holding ContactBookItem.getUserId(). */
	protected BaseDAL(String table, String userIdColumn) {
		this.table = table;
		// In the order of the ContactBookItem constructor.
		columns = new String[] { "phoneNo", "sex", "gradeId", "nickName", "avatarUrl", "contactPhoneName",
				userIdColumn, "loginFlag" };
	}

	protected SQLiteDatabase getDb() {
		return ContactDBHelper.getInstance().getWritableDatabase();
	}

	/** Deletes the rows matching whereClause, e.g. "userId = ?" with {id}; an empty clause deletes all. */
	public void requirDelContacts(String whereClause, String[] whereArgs) {
		boolean all = TextUtils.isEmpty(whereClause);
		getDb().delete(table, all ? null : whereClause, all ? null : whereArgs);
	}

	/**
	 * Answers cb(0, List&lt;ContactBookItem&gt;) with up to limit stored rows from offset start.
	 * Subclasses that can reach the server ask it first when fromServer is set.
	 */
	public void requirContacts(String where, String[] whereArgs, int start, int limit, boolean fromServer,
			WebInteractionController.Function cb) {
		cb.callback(0, query(where, whereArgs, start, limit));
	}

	/** limit &lt;= 0 reads every matching row. */
	protected List<ContactBookItem> query(String where, String[] whereArgs, int start, int limit) {
		boolean all = TextUtils.isEmpty(where);
		Cursor c = getDb().query(table, columns, all ? null : where, all ? null : whereArgs, null, null, "_id",
				limit > 0 ? start + "," + limit : null);
		List<ContactBookItem> result = new ArrayList<ContactBookItem>();
		try {
			while (c.moveToNext()) {
				result.add(new ContactBookItem(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
						c.getString(4), c.getString(5), c.getInt(6), c.getInt(7)));
			}
		} finally {
			c.close();
		}
		return result;
	}

	/** Stores items after the existing rows; a row with the same user (and team) is replaced. */
	protected void insert(List<ContactBookItem> items, ContentValues extra) {
		if (items == null) return;
		SQLiteDatabase db = getDb();
		db.beginTransaction();
		try {
			for (ContactBookItem item : items) {
				ContentValues values = new ContentValues();
				values.put(columns[0], item.getPhoneNo());
				values.put(columns[1], item.getSex());
				values.put(columns[2], item.getGradeId());
				values.put(columns[3], item.getNickName());
				values.put(columns[4], item.getAvatarUrl());
				values.put(columns[5], item.getContactPhoneNo());
				values.put(columns[6], item.getUserId());
				values.put(columns[7], item.getLoginFlag());
				if (extra != null) values.putAll(extra);
				db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
