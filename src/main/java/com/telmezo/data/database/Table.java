/*
 * Base for tables whose rows belong to a user. Subclasses give the table name, the id column and
 * how to read one row. In return they get lookups by user and id list, and a generic query that
 * reads every matching row into a list.
 */
package com.telmezo.data.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A table of the signed-in users' rows, keyed by user and item id
 */
public abstract class Table<T> {
	private final SQLiteOpenHelper _database;
	private final String _name;
	private final String _idColumn;

	protected Table(SQLiteOpenHelper database, String name, String idColumn) {
		_database = database;
		_name = name;
		_idColumn = idColumn;
	}

	protected abstract T _read(Cursor cursor);

	/**
	 * Builds one "?" per id. For example, ids {4, 9} for user 2 give "IN (?,?)" with args ["2",
	 * "4", "9"].
	 */
	protected List<T> _getRows(int userId, int[] ids) {
		StringBuilder marks = new StringBuilder();
		String[] args = new String[ids.length + 1];
		args[0] = String.valueOf(userId);
		for(int i = 0; i < ids.length; i++) {
			marks.append(i > 0 ? ",?" : "?");
			args[i + 1] = String.valueOf(ids[i]);
		}
		return _query("SELECT * FROM " + _name + " WHERE user_id = ? AND " + _idColumn + " IN (" + marks + ")", args);
	}

	protected T _getRow(int userId, int id) {
		List<T> rows = _getRows(userId, new int[] {id});
		// Returns null when the user has no row with that id.
		return rows.isEmpty() ? null : rows.get(0);
	}

	protected List<T> _query(String sql, String... args) {
		List<T> rows = new ArrayList<>();
		Cursor cursor = _database.getReadableDatabase().rawQuery(sql, args);
		// The finally block closes the cursor even when _read throws.
		try {
			while(cursor.moveToNext()) {
				rows.add(_read(cursor));
			}
		}
		finally {
			cursor.close();
		}
		return rows;
	}

	protected static Date _date(Cursor cursor, String column) {
		int index = cursor.getColumnIndexOrThrow(column);
		// Dates are stored as epoch milliseconds; a NULL column reads as null rather than as a
		// Date at 0.
		return cursor.isNull(index) ? null : new Date(cursor.getLong(index));
	}
}
