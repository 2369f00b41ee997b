/*
 * Creates and migrates the skin database, which is currently at schema version 3. A new database
 * gets both the LocalSkin and FILE_THEME tables, and onUpgrade runs a single step chosen by the
 * old version.
 */
package app.theme;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SkinDatabaseHelper extends SQLiteOpenHelper {
    private static final int VERSION = 3;

    public SkinDatabaseHelper(Context context, String name) {
        super(context, name, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createLocalSkinTable(db);
        createFileThemeTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only one case runs per upgrade. From 1, FILE_THEME is created with its version column
        // already present. From 2, that column is added to the existing table. Any other old
        // version changes nothing.
        switch (oldVersion) {
            case 1:
                createFileThemeTable(db);
                break;
            case 2:
                upgradeToV2(db);
                break;
            default:
                break;
        }
    }

    private void upgradeToV2(SQLiteDatabase db) {
        String sql = "ALTER TABLE FILE_THEME ADD version TEXT;";
        db.execSQL(sql);
        //老版本的版本号赋值为0
        ContentValues values = new ContentValues();
        values.put("version", "0");
        db.update("FILE_THEME", values, null, null);
    }

    /**
     * IF NOT EXISTS lets this run again on a database that already has the table without failing,
     * unlike createFileThemeTable.
     */
    static void createLocalSkinTable(SQLiteDatabase db) {
        final String SQL_CREATE_TABLE = "create table IF NOT EXISTS LocalSkin"
                + " (_id integer primary key autoincrement, skinid text, skintype integer, themetype integer, fontcolor integer, googleid text, time long, version integer ); ";
        db.execSQL(SQL_CREATE_TABLE);
    }

    private void createFileThemeTable(SQLiteDatabase db) {
        final String SQL_CREATE_FILE_THEME_TABLE = "CREATE TABLE FILE_THEME (_id INTEGER PRIMARY KEY AUTOINCREMENT,theme_id TEXT,MD5 TEXT,title TEXT,time LONG,version TEXT);";
        db.execSQL(SQL_CREATE_FILE_THEME_TABLE);
    }
}
