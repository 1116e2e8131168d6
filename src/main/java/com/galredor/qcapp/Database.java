/*
 * Runs basic SQLite operations on a table the caller names. It inserts three values, updates or
 * deletes by a where clause, and reads rows into Contact objects or one column into a list of
 * strings. The table name, column name and where clause are joined into the SQL text, so id
 * arguments must be complete conditions.
 */
package com.galredor.qcapp;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Database {

	/**
	 * The three values are bound in column order, so the table must have exactly three columns, or
	 * SQLite rejects the insert.
	 */
	public void insertrowdb(String table, String id, String name, String date,SQLiteDatabase db) {

		db.execSQL("insert into " + table + " values(?,?,?)",
				new Object[] { id, name, date });

	}

	/**
	 * id is the whole where clause, with no arguments; a null clause updates every row.
	 */
	public void updaterowdb(String table, ContentValues cv, String id,SQLiteDatabase db) {

		db.update(table, cv, id, null);

	}

	/**
	 * A null id deletes every row in the table.
	 */
	public void deleterowdb(String table, String id, SQLiteDatabase db) {

		db.delete(table, id, null);

	}

	/**
	 * Reads columns 0 to 2 by position and fills the other Contact fields with empty strings. An
	 * empty table gives an empty list.
	 */
	public ArrayList<Contact> retriveDataFromdb(String table, SQLiteDatabase db) {

		ArrayList<Contact> contacts = new ArrayList<Contact>();
		String siteid, sitename, location;
		Cursor c = db.rawQuery("select * from " + table, null);
		if (c.moveToFirst()) {

			do {
				siteid = c.getString(0);
				sitename = c.getString(1);
				location = c.getString(2);
				contacts.add(new Contact(siteid, sitename, location,"" ,"" ,"" ,"" ,""));

			} while (c.moveToNext());

		}
		c.close();

		return contacts;

	}

	public Contact retriverowFromdb(String table, String id, SQLiteDatabase db) {

		try {
			String siteid, sitename, location;
			Cursor c = db.rawQuery("select * from " + table + " where " + id,
					null);
			// No matching row: null, with the cursor closed.
			if (!c.moveToFirst()) {
				c.close();
				return null;
			}
			// The site id is read by column name, while name and location are read at positions 1
			// and 2.
			siteid = c.getString(c.getColumnIndex("SiteId"));
			sitename = c.getString(1);
			location = c.getString(2);

			Contact contactobj = new Contact(siteid, sitename, location,"" ,"" ,"" ,"" ,"");
			c.close();
			return contactobj;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any exception is printed, and the method returns null, the same result as no match.
		return null;
	}

	public List<String> retrivecolumnFromdb(String table,
			String Columnname, SQLiteDatabase db) {

		String id;
		List<String> arrayOfString = new ArrayList<String>();
		// Returns the named column's value from each row in query order, with SQL NULLs kept as
		// null entries.
		Cursor c = db.rawQuery("select " + Columnname + " from " + table, null);
		if (c.moveToFirst()) {

			do {
				id = c.getString(0);
				

				arrayOfString.add(id);

			} while (c.moveToNext());

		}

		c.close();

		return arrayOfString;

	}
}
