/*
 * Gives tests one-call access to BrasaRelDB, opening and closing a DB_Open_BrasaRelDB around every
 * query so no handle is kept between calls; rows() builds on value() by wrapping the query in a
 * count subquery.
 */
package net.brasarel.brasarel;

import android.database.Cursor;

/** Test support: reads and writes the app's BrasaRelDB through DB_Open_BrasaRelDB, as the app does. */
public class TestDB {

	/** The first column of the first row the query returns, or null. */
	public static String value(String sQuery) {
		DB_Open_BrasaRelDB db = new DB_Open_BrasaRelDB();
		db.OpenDB();
		Cursor c = db.ExecRawQuery(sQuery);
		String s = c.getCount() > 0 ? c.getString(0) : null;
		c.close();
		db.CloseDB();
		return s;
	}

	/** How many rows the query returns. */
	public static int rows(String sQuery) {
		// A count(*) over an empty result still returns one row, so parseInt always gets a number
		// here.
		return Integer.parseInt(value("Select count(*) from (" + sQuery + ")"));
	}

	public static void exec(String sQuery) {
		DB_Open_BrasaRelDB db = new DB_Open_BrasaRelDB();
		db.OpenDB();
		db.ExecRawQuery(sQuery).close();
		db.CloseDB();
	}
}
