// Stands in for the host SDK's disk helper: where an incident keeps its files.
package com.instabug.commons.caching;

import android.content.Context;

import java.io.File;

public final class DiskHelper {

    public static File getIncidentSavingDirectory(Context context, String type, String id) {
        return new File(context.getFilesDir(), "incidents" + File.separator + type + File.separator + id);
    }
}
