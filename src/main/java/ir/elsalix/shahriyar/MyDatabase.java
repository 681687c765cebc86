/*
 * Creates the app's SQLite database on first open by running the bundled SQL script. The helper's
 * version stays at 1 and onUpgrade is empty, so a changed script only reaches databases that are
 * created after the change.
 */
package ir.elsalix.shahriyar;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The app's database: table Ghazal (id, text, title, fav) and table Sound (id, size). Its schema
 * and rows are the statements of the asset shahriyar.sql, one a line, run when it is created.
 */
public class MyDatabase extends SQLiteOpenHelper {
	private final Context context;

	public MyDatabase(Context context) {
		super(context, "shahriyar.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open("shahriyar.sql"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Each non-blank line goes whole to execSQL, so every statement in the script has
				// to fit on one line.
				if (line.trim().length() > 0) db.execSQL(line);
			}
			reader.close();
		} catch (IOException e) {
			// Rethrown unchecked, so a missing or unreadable asset makes the database open fail
			// instead of returning as if creation had succeeded.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
