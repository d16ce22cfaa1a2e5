// Stands in for the host SDK's folder provider.
package com.instabug.commons.caching;

import androidx.annotation.Nullable;

import java.io.File;

public interface FileCacheDirectory {
    @Nullable
    File getFileDirectory();
}
