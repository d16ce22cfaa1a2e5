// Stands in for the host SDK's incident: a reported event with its metadata and files.
package com.instabug.commons.models;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;

public interface Incident {

    enum Type { NDKCrash }

    @NonNull
    IncidentMetadata getMetadata();

    @NonNull
    Type getType();

    @NonNull
    File getSavingDirOnDisk(@NonNull Context context);
}
