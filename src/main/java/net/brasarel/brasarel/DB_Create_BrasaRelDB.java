/*
 * Opens or builds the app's main SQLite file. DBCreate makes a DatabaseHelper and asks it for a
 * writable database. SQLiteOpenHelper runs onCreate only when the file is new, and onCreate issues
 * the fifteen CREATE TABLE statements held in the string constants. When DATABASE_VERSION is
 * higher than the version stored in an existing file, the helper runs onUpgrade instead. DBCreate
 * logs failures and does not throw them, so a caller cannot tell from the call alone whether the
 * tables exist.
 */
package net.brasarel.brasarel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Creates the BrasaRelDB file and its tables through SQLiteOpenHelper. DB_Open_BrasaRelDB opens the
 * same file by path, so the column names it reads and writes must stay in step with the table
 * layouts here.
 */
public class DB_Create_BrasaRelDB { 
	/**
	 * Must match DB_NAME in DB_Open_BrasaRelDB, which opens this file directly.
	 */
	private static final String DATABASE_NAME = "BrasaRelDB";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file; raising it makes
	 * onUpgrade run on files created under the lower value.
	 */
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * Key/value layout shared by Sponsor, Owner, Human, Health, Insurance and General.
	 * DB_Open_BrasaRelDB writes it as sKey/sValue, which still matches because SQLite column names
	 * are case-insensitive.
	 */
	private static final String Create_Table_Sponsor = "create table Sponsor " +
											"(" +
											"sid integer primary key autoincrement, " +
											"skey text not null, " +
											"svalue text null" +
									    ");";
	
	private static final String Create_Table_Owner = "create table Owner " +
											"(" +
											"sid integer primary key autoincrement, " +
											"skey text not null, " +
											"svalue text null" +
									    ");";
	
	private static final String Create_Table_Human = "create table Human " +
										"(" +
										"sid integer primary key autoincrement, " +
										"skey text not null, " +
										"svalue text null" +
								    ");";
	
	private static final String Create_Table_Health = "create table Health " +
										"(" +
										"sid integer primary key autoincrement, " +
										"skey text not null, " +
										"svalue text null" +
								    ");";
	
	/**
	 * Uses _id as its key, the row-id name that Android cursor adapters look for. Add2EContacts
	 * stores its ePhoneType argument in egender, and DeleteBrasaRelDB keeps the rows whose esms is
	 * '2'.
	 */
	private static final String Create_Table_EContacts = "create table EContacts " +
										"(" +
										"_id integer primary key autoincrement, " +
										"ename text null, " +
										"erelation text null, " +
										"ephone text null, " +
										"esms text null, " +
										"ecountry text null, " +
										"egender text null" +
								    ");";
	
	private static final String Create_Table_Insurance = "create table Insurance " +
										"(" +
										"sid integer primary key autoincrement, " +
										"skey text not null, " +
										"svalue text null" +
								    ");";
	
	private static final String Create_Table_General = "create table General " +
										"(" +
										"sid integer primary key autoincrement, " +
										"skey text not null, " +
										"svalue text null" +
								    ");";
	
	private static final String Create_Table_EAlerts = "create table EAlerts " +
										"(" +
										"sid integer primary key autoincrement, " +
										"SMSSender text null, " +
										"SMSData text null, " +
										"EDate text null, " +
										"AType text null" +
								    ");";

	/**
	 * The constant's name differs from the table it makes: the table is SponsorCalls, which is the
	 * name AddCallContacts inserts into.
	 */
	private static final String Create_Table_CustomCallContacts = "create table SponsorCalls " +
										"(" +
										"_id integer primary key autoincrement, " +
										"ccontact text null, " +
										"crelation text null, " +
										"cphone text null, " +
										"cexp text null" +
								    ");";
	
	/**
	 * Makes SponsorLinks, the table AddCommunique fills with comname, comlink and comexp.
	 */
	private static final String Create_Table_CustomCommunique = "create table SponsorLinks " +
										"(" +
										"_id integer primary key autoincrement, " +
										"comname text null, " +
										"comlink text null, " +
										"comexp text null" +
								    ");";
	
	/**
	 * AddEssentialNumbers fills this table one entry per row, and it writes the list and section
	 * names onto every row.
	 */
	private static final String Create_Table_ESectionsEntry = "create table ESectionsEntry " +
										"(" +
										"_id integer primary key autoincrement, " +
										"sectlist text null, " +
										"secname text null, " +
										"esname text null, " +
										"esicon text null, " +
										"esfone text null, " +
										"esxtra text null, " +
										"esexpd text null" +
								    ");";
	
	/**
	 * causeid is an integer kept apart from the cid key. MyCauseContri has its own cid column with
	 * no foreign key declared, so any link between the two tables rests only on the values written
	 * into them.
	 */
	private static final String Create_Table_MyCause = "create table MyCause " +
										"(" +
										"cid integer primary key autoincrement, " +
										"causeid integer, " +
										"cname text null, " +
										"clogo text null, " +
										"cdesc text null, " +
										"cimage text null, " +
										"clink text null, " +
										"cphone text null, " +
										"bselstatus text null, " +
										"csortpos text null" +
								    ");";
	
	private static final String Create_Table_MyCauseContri = "create table MyCauseContri " +
										"(" +
										"ccid integer primary key autoincrement, " +
										"cid integer, " +
										"cscode text null, " +
										"ckeyword text null, " +
										"cdonate text null, " +
										"cmultiple text null, " +
										"cprovider text null" +
								    ");";

	/**
	 * Add2ICEInfo_Alerts fills this table. Its AID argument lands in AId because SQLite column
	 * names are case-insensitive, and its CauseID argument goes to RefID. DownloadStatus is an
	 * integer, while both dates are stored as text.
	 */
	private static final String Create_Table_ICEinfo_Alert = "create table ICEinfo_Alert " +
										"(" +
										"_id integer primary key autoincrement, " +
										"AId integer, " +
										"AType text null, " +
										"RefID integer, " +
										"AIcon text null, " +
										"AName text null, " +
										"AMessage text null, " +
										"ANewLink text null, " +
										"APhone text null, " +
										"AStartDt text null, " +
										"AStopDt text null, " +
										"AAudio text null, " +
										"AVideo text null, " +
										"AVCal text null, " +
										"AVCard text null, " +
										"DownloadStatus integer" +
								    ");";
	
	// Accessories table
	private static final String Create_Table_Accessories = "create table Accessories " +
										"(" +
										"AID integer primary key autoincrement, " +
										"Alist text null, " +
										"Asect text null, " +
										"Aname text null, " +
										"Aicon text null, " +
										"APhone text null, " +
										"Ainfo text null, " +
										" Asell text null, " +
										"Aexpd text null" +
								    ");";	
	
	/**
	 * Handed to DatabaseHelper in DBCreate; SQLiteOpenHelper uses it to find the app's database
	 * directory.
	 */
	private final Context localcontext;

	private DatabaseHelper mDbHelper;
	/**
	 * Set by DBCreate, and still null if getWritableDatabase throws.
	 */
	private SQLiteDatabase mDb;

	/**
	 * Static nested, so it holds no reference to an outer instance and reads the name, version and
	 * DDL constants directly.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		
		/**
		 * A null cursor factory means SQLite's default cursors. The constructor does not open the
		 * file; that waits for getWritableDatabase.
		 */
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * SQLiteOpenHelper runs this inside a transaction when it creates the file, so if any
		 * statement throws, none of the tables are kept.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(Create_Table_Sponsor);		
			db.execSQL(Create_Table_Owner);
			db.execSQL(Create_Table_Human);
			db.execSQL(Create_Table_Health);
			db.execSQL(Create_Table_EContacts);
			db.execSQL(Create_Table_Insurance);
			db.execSQL(Create_Table_General);
			db.execSQL(Create_Table_EAlerts);
			
			// Sponsor Custom ICE setup items
			db.execSQL(Create_Table_CustomCallContacts);
			db.execSQL(Create_Table_CustomCommunique);
			db.execSQL(Create_Table_ESectionsEntry);
			
			// MyCause Table
			db.execSQL(Create_Table_MyCause);
			db.execSQL(Create_Table_MyCauseContri);
			
			// ICEinfo alerts
			db.execSQL(Create_Table_ICEinfo_Alert);
			
			// Accessories
			db.execSQL(Create_Table_Accessories);
		}

		/**
		 * Runs when DATABASE_VERSION is higher than the stored version: it drops a table named
		 * notes if one exists, then runs every CREATE TABLE statement again.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			db.execSQL("DROP TABLE IF EXISTS notes");
			onCreate(db);
			
		}
	}
	
	/**
	 * Only stores the context; nothing touches the database until DBCreate.
	 */
	public DB_Create_BrasaRelDB(Context ocontex) {
		this.localcontext = ocontex;
	}

	/**
	 * getWritableDatabase is the call that creates the file and runs onCreate the first time. Any
	 * exception it raises, such as one from a failed CREATE TABLE, is logged at info level and
	 * swallowed.
	 */
	public void DBCreate() {
		try {
			mDbHelper = new DatabaseHelper(localcontext);
			mDb = mDbHelper.getWritableDatabase();
		} catch (Exception Er) {
			Log.i("DBCreate (Error):", Er.toString());
		}
	}

}
