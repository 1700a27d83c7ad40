/*
 * Builds the country database in one pass. It opens or creates the file, creates the Country table
 * and inserts one row per well-formed asset line. All of this runs in one transaction that commits
 * only if the whole file was read.
 */
package net.brasarel.brasarel;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Creates the CountryDB file that DB_Open_CountryDB opens, from the asset countries.txt: one
 * country a line, "Cname|Ccode|Cpolice|Cmedi|Cfire|Cemer".
 */
public class DB_Create_CountryDB {
	private static final String DB_NAME = "CountryDB";
	private static final String DATA_FILE = "countries.txt";
	private static final String Create_Table_Country = "create table Country " +
										"(" +
										"CID integer primary key autoincrement, " +
										"Cname text not null, " +
										"Ccode text null, " +
										"Cpolice text null, " +
										"Cmedi text null, " +
										"Cfire text null, " +
										"Cemer text null" +
								    ");";
	private final Context myContext;

	public DB_Create_CountryDB(Context context) {
		this.myContext = context;
	}

	public void createDataBase() {
		File dbFile = myContext.getDatabasePath(DB_NAME);
		// openOrCreateDatabase needs the databases folder to exist, which it may not on a fresh
		// install.
		dbFile.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(myContext.getAssets().open(DATA_FILE), "UTF-8"));
			String[] sColumns = {"Cname", "Ccode", "Cpolice", "Cmedi", "Cfire", "Cemer"};
			db.beginTransaction();
			db.execSQL(Create_Table_Country);
			String sLine;
			while ((sLine = reader.readLine()) != null) {
				String[] sFields = sLine.split("\\|");
				// A line must split into exactly six fields. split drops trailing empty strings,
				// so a line whose last number is empty, like a|b|c|d|e|, gives five fields and is
				// skipped, as is a blank line.
				if (sFields.length != sColumns.length) continue;
				ContentValues values = new ContentValues();
				for (int i = 0; i < sColumns.length; i++) values.put(sColumns[i], sFields[i]);
				db.insert("Country", null, values);
			}
			db.setTransactionSuccessful();
			reader.close();
		} catch (IOException ex) {
			Log.d("DB_Create_CountryDB", "createDataBase: " + ex.toString());
		} finally {
			// After success this commits. After an IOException it rolls back, table creation
			// included, so the file is left without a Country table.
			if (db.inTransaction()) db.endTransaction();
			db.close();
		}
	}
}
