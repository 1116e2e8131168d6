package com.galredor.qcapp;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Database {

	public void insertrowdb(String colname1, String id, String name, String date,SQLiteDatabase db) {

		db.execSQL("insert into " + colname1 + " values(?,?,?)",
				new Object[] { id, name, date });

	}

	public void updaterowdb(String table, ContentValues cv, String id,SQLiteDatabase db) {

		db.update(table, cv, id, null);

	}

	public void deleterowdb(String table, String id, SQLiteDatabase db) {

		db.delete(table, id, null);

	}

	public ArrayList<Contact> retriveDataFromdb(String table, SQLiteDatabase db) {

		ArrayList<Contact> arrayOfString = new ArrayList<Contact>();
		String id, phnum, date;
		Cursor c = db.rawQuery("select * from " + table, null);
		if (c.moveToFirst()) {

			do {
				id = c.getString(0);
				phnum = c.getString(1);
				date = c.getString(2);
				arrayOfString.add(new Contact(id, phnum, date,"" ,"" ,"" ,"" ,""));

			} while (c.moveToNext());

		}
		c.close();

		return arrayOfString;

	}

	public Contact retriverowFromdb(String table, String id, SQLiteDatabase db) {

		try {
			String id1, phnum, date;
			Cursor c = db.rawQuery("select * from " + table + " where " + id,
					null);
			// No matching row: null, as before, with the cursor closed.
			if (!c.moveToFirst()) {
				c.close();
				return null;
			}
			id1 = c.getString(c.getColumnIndex("SiteId"));
			phnum = c.getString(1);
			date = c.getString(2);

			Contact contactobj = new Contact(id1, phnum, date,"" ,"" ,"" ,"" ,"");
			c.close();
			return contactobj;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public List<String> retrivecolumnFromdb(String table,
			String Columnname, SQLiteDatabase db) {

		String id;
		List<String> arrayOfString = new ArrayList<String>();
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
