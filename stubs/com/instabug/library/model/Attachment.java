// Stands in for the host SDK's attachment: a file kept with a report.
package com.instabug.library.model;

import androidx.annotation.Nullable;

public class Attachment {

    public enum Type {
        ATTACHMENT_FILE, AUDIO;

        @Override
        public String toString() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    private long id;
    @Nullable private final String name;
    @Nullable private final String localPath;
    @Nullable private final Type type;
    @Nullable private String duration;
    @Nullable private String fileType;
    private boolean encrypted;

    public Attachment(@Nullable String name, @Nullable String localPath, @Nullable Type type) {
        this.name = name;
        this.localPath = localPath;
        this.type = type;
    }

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    @Nullable public String getName() { return name; }

    @Nullable public String getLocalPath() { return localPath; }

    @Nullable public Type getType() { return type; }

    @Nullable public String getDuration() { return duration; }

    public void setDuration(@Nullable String duration) { this.duration = duration; }

    @Nullable public String getFileType() { return fileType; }

    public void setFileType(@Nullable String fileType) { this.fileType = fileType; }

    public boolean isEncrypted() { return encrypted; }

    public void setEncrypted(boolean encrypted) { this.encrypted = encrypted; }
}
