/*
 * Opens the app's SQLite database, creates the Episodes and Shows tables on first open, and keeps
 * one Table object per table class. Callers look tables up by class; getTable returns null for a
 * class not registered here.
 */
package com.telmezo.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telmezo.data.database.tables.Episodes;
import com.telmezo.data.database.tables.Shows;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's SQLite database and its tables
 */
@Singleton
public class DatabaseManager extends SQLiteOpenHelper {
	private final Map<Class<?>, Table<?>> _tables = new HashMap<>();

	@Inject
	public DatabaseManager(Context context) {
		// Schema version 1; SQLiteOpenHelper calls onCreate only when the database file is first
		// created.
		super(context, "telmezo.db", null, 1);
		_tables.put(Episodes.class, new Episodes(this));
		_tables.put(Shows.class, new Shows(this));
	}

	public Table<?> getTable(Class<? extends Table<?>> type) {
		return _tables.get(type);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(Episodes.CREATE);
		db.execSQL(Shows.CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
