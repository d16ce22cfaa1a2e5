// Stands in for the host SDK's database: one SQLite database of the app. It holds the host's
// attachments table and runs the plug-in's schema file when it is created.
package com.instabug.library.internal.storage.cache.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.instabug.library.Instabug;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public final class DatabaseManager {

    private static final String PLUGIN_SCHEMA = "/com/instabug/ndkcrash/cache/ndk_crashes_table.sql";
    private static DatabaseManager instance;
    private final Context context;
    private final SQLiteOpenHelper helper;

    private DatabaseManager(Context context) {
        this.context = context;
        helper = new SQLiteOpenHelper(context, "host_sdk.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE attachments_table (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " session_id TEXT, name TEXT, local_path TEXT, type TEXT, duration TEXT,"
                        + " file_type TEXT, encrypted INTEGER)");
                try (InputStream schema = DatabaseManager.class.getResourceAsStream(PLUGIN_SCHEMA)) {
                    db.execSQL(new String(schema.readAllBytes(), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The database of the current application context. */
    public static synchronized DatabaseManager getInstance() {
        Context context = Instabug.getApplicationContext();
        if (instance == null || instance.context != context) instance = new DatabaseManager(context);
        return instance;
    }

    public SQLiteDatabase openDatabase() {
        return helper.getWritableDatabase();
    }
}
