// Stands in for the host SDK's attachment store: the attachments it holds for each session.
package com.instabug.library.internal.storage.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.instabug.library.internal.storage.cache.db.DatabaseManager;
import com.instabug.library.model.Attachment;

import java.util.ArrayList;
import java.util.List;

public final class AttachmentsDbHelper {

    private static final String TABLE = "attachments_table";

    /** The host keeps an attachment for a session. */
    public static long insert(Attachment attachment, String sessionId) {
        ContentValues values = values(attachment);
        values.put("session_id", sessionId);
        long id = DatabaseManager.getInstance().openDatabase().insertOrThrow(TABLE, null, values);
        attachment.setId(id);
        return id;
    }

    public static List<Attachment> retrieve(String sessionId) {
        List<Attachment> attachments = new ArrayList<>();
        try (Cursor cursor = DatabaseManager.getInstance().openDatabase()
                .query(TABLE, null, "session_id = ?", new String[]{sessionId}, null, null, "id")) {
            while (cursor.moveToNext()) {
                String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                Attachment attachment = new Attachment(cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("local_path")),
                        type == null ? null : Attachment.Type.valueOf(type));
                attachment.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                attachment.setDuration(cursor.getString(cursor.getColumnIndexOrThrow("duration")));
                attachment.setFileType(cursor.getString(cursor.getColumnIndexOrThrow("file_type")));
                attachment.setEncrypted(cursor.getInt(cursor.getColumnIndexOrThrow("encrypted")) != 0);
                attachments.add(attachment);
            }
        }
        return attachments;
    }

    public static void update(Attachment attachment) {
        DatabaseManager.getInstance().openDatabase().update(TABLE, values(attachment), "id = ?",
                new String[]{String.valueOf(attachment.getId())});
    }

    public static void delete(Attachment attachment, String sessionId) {
        DatabaseManager.getInstance().openDatabase().delete(TABLE, "id = ? AND session_id = ?",
                new String[]{String.valueOf(attachment.getId()), sessionId});
    }

    private static ContentValues values(Attachment attachment) {
        ContentValues values = new ContentValues();
        values.put("name", attachment.getName());
        values.put("local_path", attachment.getLocalPath());
        values.put("type", attachment.getType() == null ? null : attachment.getType().name());
        values.put("duration", attachment.getDuration());
        values.put("file_type", attachment.getFileType());
        values.put("encrypted", attachment.isEncrypted() ? 1 : 0);
        return values;
    }
}
