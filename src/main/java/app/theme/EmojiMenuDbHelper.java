/*
 * Counts how often each emoji is used, in one SQLite table called emojimenu with a unique emoji
 * column and a count column. getInstance hands out a single shared helper. recordEmojiUse inserts
 * a new row with count 1; when the unique constraint rejects that insert, it increments the
 * existing row instead.
 */
package app.theme;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EmojiMenuDbHelper extends SQLiteOpenHelper{
    private static EmojiMenuDbHelper mInstance = null;

    public static EmojiMenuDbHelper getInstance(Context context){
        if(mInstance == null) {
            synchronized (EmojiMenuDbHelper.class) {
                if(mInstance == null) {
                    mInstance = new EmojiMenuDbHelper(context);
                }
            }
        }
        return mInstance;
    }

    private EmojiMenuDbHelper(Context context){
        // Opens the database file EmojiMenuProvider.db at schema version 1.
        super(context, "EmojiMenuProvider.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        createTable(db);
    }

    static void createTable(SQLiteDatabase db){
        // IF NOT EXISTS lets createTable run against a database that already has the table.
        db.execSQL("create table IF NOT EXISTS emojimenu" +
                " (emoji text UNIQUE, count integer); ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void recordEmojiUse(String emoji) {
        ContentValues cv = new ContentValues();
        cv.put("emoji", emoji);
        cv.put("count", 1);
        SQLiteDatabase database = getWritableDatabase();
        // insert returns -1 when the row is rejected, which the UNIQUE emoji column causes for an
        // emoji already present; the update then adds one, for example turning a count of 3 into
        // 4.
        long result = database.insert("emojimenu", null, cv);
        if(result == -1){
            try {
                database.execSQL("UPDATE emojimenu SET count=count+1 WHERE emoji=?", new Object[]{emoji});
            } catch (SQLException e){
                e.printStackTrace();
            }
        }
    }

}
