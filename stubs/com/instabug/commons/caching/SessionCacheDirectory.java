// Stands in for the host SDK's crashes cache: a folder in the app's files with one folder per session.
package com.instabug.commons.caching;

import android.content.Context;

import androidx.annotation.Nullable;

import com.instabug.library.Instabug;
import com.instabug.library.WatchableSpansCacheDirectory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionCacheDirectory extends WatchableSpansCacheDirectory {

    @Nullable
    private volatile String currentSessionId;

    @Nullable
    private File getRoot() {
        Context context = Instabug.getApplicationContext();
        return context == null ? null : new File(context.getFilesDir(), "crashes");
    }

    /** The host starts a new session: its folder becomes the current one. */
    public File startNewSession() {
        currentSessionId = UUID.randomUUID().toString();
        File directory = getCurrentSessionDirectory();
        directory.mkdirs();
        return directory;
    }

    @Nullable
    public File getCurrentSessionDirectory() {
        File root = getRoot();
        String id = currentSessionId;
        return root == null || id == null ? null : new File(root, id);
    }

    /** The folders of the sessions before the current one. */
    public List<File> getOldSessionsDirectories() {
        List<File> sessions = new ArrayList<>();
        File root = getRoot();
        File[] files = root == null ? null : root.listFiles(File::isDirectory);
        if (files != null) {
            for (File file : files) {
                if (!file.getName().equals(currentSessionId)) sessions.add(file);
            }
        }
        return sessions;
    }

    @Override
    protected void cleanse() {
        for (File session : getOldSessionsDirectories()) deleteRecursively(session);
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteRecursively(child);
        file.delete();
    }
}
