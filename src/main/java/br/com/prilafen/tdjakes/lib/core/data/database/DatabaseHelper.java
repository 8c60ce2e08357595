package br.com.prilafen.tdjakes.lib.core.data.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * Serves a read-only database copied from a gzipped asset. Version 1 with empty onCreate and
 * onUpgrade, so all tables come from the asset.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static String databaseName = "niv.jpg";
	private static String assetName = "niv.jpg";

	private SQLiteDatabase database;

	private String databasePath;
	private final Context context;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;

	// ===========================================================
	// Constructor
	// ===========================================================
	public DatabaseHelper(Context context)
	{
		super(context, databaseName, null, 1);

		this.context = context;

		// Set up the "databases" directory in your app's data directory
		String filesDirectory = context.getFilesDir().getPath();

		// Drops the last path segment, e.g. "/data/data/pkg/files" becomes "/data/data/pkg", then
		// adds "/databases/". The trailing slash is needed because file names are appended
		// directly.
		databasePath = filesDirectory.substring(0, filesDirectory.lastIndexOf("/"));
		databasePath = databasePath+"/databases/";

		// Open preferences file for Bible Options info
		preferences = this.context.getSharedPreferences(
				"Options", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
	}

	// ===========================================================
	// Methods to Open / Close Database / Check It Exists
	// ===========================================================
	// SQLiteOpenHelper doesn't create a database until it's needed.  Called to check whether a database
	// has already been copied from assets
	private boolean databaseExists()
	{
		SQLiteDatabase checkDatabase = null;
		try
		{
			String databaseFullPath = databasePath + databaseName;
			// A missing or unreadable file throws SQLiteException here and is reported as not
			// existing.
			checkDatabase = SQLiteDatabase.openDatabase(databaseFullPath, null, SQLiteDatabase.OPEN_READONLY);
		}
		catch (SQLiteException e)
		{
		}

		if (checkDatabase != null)
		{
			checkDatabase.close();
		}
		return checkDatabase != null;
	}

	// Overwrite any existing database file in the app's databases directory
	// with the gzipped database included in your assets
	private void copyFromAssets() throws IOException
	{
		String assetFile;

		// Whichever branch runs, "versaob" is stored as "niv".
		if (!Locale.getDefault().getLanguage().contentEquals("pt")){
			assetFile = assetName;
			preferencesEditor.putString("versaob", "niv");
			preferencesEditor.commit();
		} else {
			assetFile = databaseName;
			preferencesEditor.putString("versaob", "niv");
			preferencesEditor.commit();
		}

		// The asset must be gzip data; anything else fails here with an IOException.
		InputStream assetStream = new GZIPInputStream(context.getAssets().open(assetFile));
		OutputStream databaseStream = new FileOutputStream(databasePath + databaseName);

		byte[] buffer = new byte[1024];
		int length;

		// read returns -1 at end of stream, which ends the 1 KB copy loop.
		try
		{
			while ((length = assetStream.read(buffer)) > 0)
			{
				databaseStream.write(buffer, 0, length);
			}

			databaseStream.flush();
		}
		finally
		{
			databaseStream.close();
			assetStream.close();
		}
	}

	// Lets SQLiteOpenHelper create the database, then overwrites it with the copy from assets
	public void createDatabase() throws IOException
	{
		// Opening through the helper first creates the file, then the asset copy overwrites it.
		this.getReadableDatabase();

		try 
		{
			copyFromAssets();
		} 
		catch (IOException e) 
		{
			// A failed copy surfaces as an unchecked Error, not as the declared IOException.
			throw new Error("Error copying database");
		}
	}

	// Check if database has already been copied to your app's data directory
	// and create/copy if false
	public void prepareDatabase() throws IOException
	{
		// Check if database file exists, creating the SQLiteOpenHelper reference doesn't mean
		// the physical file exists yet
		boolean dbExists = databaseExists();

		// Database file does not exist, create from assets
		if (!dbExists)
		{
			// This uses the same create-then-overwrite order as createDatabase. It runs only when
			// the read-only open failed.
			this.getReadableDatabase();
			try
			{
				copyFromAssets();
			}
			catch (IOException e)
			{
				throw new Error("Error copying database");
			}
		}
	}

	// Opens database.  Call close() when finished
	public void openDatabase() throws SQLException
	{
		String databaseFullPath = databasePath + databaseName;
		try {
			// Any failure is swallowed, so database can stay null after this call.
			database = SQLiteDatabase.openDatabase(databaseFullPath, null, SQLiteDatabase.OPEN_READONLY);
		} catch (Exception e){
		}

		return;
	}

	@Override
	public synchronized void close() 
	{
		// database is null if openDatabase was never called or its open failed.
		if (database != null)
		{
			database.close();
		}
		super.close();
	}

	// ===========================================================
	// SQLiteOpenHelper onCreate/onUpgrade methods
	// ===========================================================
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);

		// This runs on every open by this helper, so its connections never use write-ahead
		// logging.
		db.disableWriteAheadLogging();
	}
}
