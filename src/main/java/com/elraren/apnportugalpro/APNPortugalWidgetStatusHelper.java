/*
 * Reads and rewrites rows of the Android telephony carriers provider to mark an APN as disabled or
 * enabled. The marker is the text "#apnportugal", held in the row's apn or type column.
 * getPreferredApnId finds the row to act on, getStatus checks it for the marker, and
 * enableDisabelAPN adds or removes the marker.
 */
package com.elraren.apnportugalpro;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class APNPortugalWidgetStatusHelper {

	private final ContentResolver contentResolver;

	/**
	 * Constructor
	 * 
	 * @param contentResolver
	 */
	public APNPortugalWidgetStatusHelper(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	/**
	 * @return the preferred Apn id
	 */
	public String getPreferredApnId() {
		String id = null;
		Uri uri = Uri.parse("content://telephony/carriers/preferapn");
		final String columnId = "_id";

		Cursor c = contentResolver.query(uri, new String[] { columnId }, null,
				null, null);
		// If the cursor holds several rows, the last one's _id wins; with no rows the method
		// returns null.
		while (c.moveToNext()) {
			id = c.getString(0);
		}
		c.close();

		return id;
	}

	/**
	 * Enables the APN by removing the "#apnportugal" marker from its name, and from its type
	 * (which becomes "default,supl", as APNPortugal does for an Optimus SIM), or disables it by
	 * appending the marker to its name.
	 */
	public void enableDisabelAPN(String id, boolean status) {
		Uri uri = Uri.parse("content://telephony/carriers");
		final String columnId = "_id", columnApn = "apn", columnType = "type";

		Cursor c = contentResolver.query(uri, new String[] { columnApn ,columnType }, columnId + "='"+ id + "'", null, null);
		while (c.moveToNext()) {
			String apn= c.getString(0);
			String type = c.getString(1);
			ContentValues contentValues = new ContentValues();
			// Type is rewritten only when enabling and only if it holds the marker; otherwise the
			// type column is left out of the update.
			if(status && type.contains("#apnportugal")){
				contentValues.put(columnType, "default,supl");
			}
			if(status){
				// replace removes every occurrence, so "internet#apnportugal#apnportugal", left by
				// two disables in a row, becomes "internet".
				contentValues.put(columnApn, apn.replace("#apnportugal", ""));
			}else{
				contentValues.put(columnApn, apn + "#apnportugal");
			}
			contentResolver.update(uri, contentValues, columnId + "=" + id, null);
		}
		c.close();
	}
	
	public boolean getStatus(String id){
		Uri uri = Uri.parse("content://telephony/carriers");
		final String columnId = "_id", columnApn = "apn", columnType = "type"; 
		boolean status = false;
		Cursor c = contentResolver.query(uri, new String[] { columnApn, columnType }, columnId + "='"+ id + "'", null, null);
		while (c.moveToNext()) {
			String apn= c.getString(0);
			String type = c.getString(1);
			// Only the last row read decides the result; with no matching row it stays false.
			if(apn.contains("#apnportugal") || type.contains("#apnportugal")){
				status = true;
			}else{
				status = false;
			}
		}
		c.close();
		return status;
	}
}
