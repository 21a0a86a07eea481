/*
 * Stores each buddy as a name and phone row in one SQLite table and reads the rows back as Contact
 * objects. Every public method opens the database, does one insert, query, count or delete, and
 * closes it again. Callers therefore need no setup or cleanup and can create a fresh handler at
 * each use, as CameraActivity does.
 */
package com.welverex.safecab.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Keeps the buddies of the current trip in SQLite.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "contactsManager";
	private static final String TABLE_CONTACTS = "contacts";
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_PH_NO = "phone_number";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// An INTEGER PRIMARY KEY is assigned by SQLite on insert, which is why addContact never
		// sets id.
		db.execSQL("CREATE TABLE " + TABLE_CONTACTS + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
				+ KEY_PH_NO + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version change drops every stored buddy rather than migrating rows.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
		onCreate(db);
	}

	public void addContact(Contact contact) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, contact.getName());
		values.put(KEY_PH_NO, contact.getPhoneNumber());
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_CONTACTS, null, values);
		db.close();
	}

	public ArrayList<Contact> getAllContacts() {
		ArrayList<Contact> contactList = new ArrayList<Contact>();
		SQLiteDatabase db = getReadableDatabase();
		// Ordering by id returns buddies in the order they were added. That order fixes the order
		// of numbers in joined address lists.
		Cursor cursor = db.query(TABLE_CONTACTS, new String[] { KEY_NAME, KEY_PH_NO }, null, null,
				null, null, KEY_ID);
		while (cursor.moveToNext()) {
			// The indexes follow the projection above: 0 is the name and 1 is the phone number.
			contactList.add(new Contact(cursor.getString(0), cursor.getString(1)));
		}
		cursor.close();
		db.close();
		return contactList;
	}

	public int getContactsCount() {
		SQLiteDatabase db = getReadableDatabase();
		// queryNumEntries returns a long, which is narrowed to int here.
		int count = (int) DatabaseUtils.queryNumEntries(db, TABLE_CONTACTS);
		db.close();
		return count;
	}

	// by the display name, as the delete dialog lists the buddies
	public void deleteContact(String name) {
		SQLiteDatabase db = getWritableDatabase();
		// Every row with exactly this name is removed, so two buddies sharing a name are deleted
		// together.
		db.delete(TABLE_CONTACTS, KEY_NAME + " = ?", new String[] { name });
		db.close();
	}

	public void resetAll() {
		SQLiteDatabase db = getWritableDatabase();
		// A null where clause empties the table but keeps it in place.
		db.delete(TABLE_CONTACTS, null, null);
		db.close();
	}
}
