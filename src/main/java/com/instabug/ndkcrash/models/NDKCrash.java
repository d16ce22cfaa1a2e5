/*
 * Model of one native crash, keyed by session id and carrying incident metadata. The attachment
 * methods delegate to a BasicAttachmentsHolder created with each instance. Mutable fields hold the
 * stack trace, the state file path, the sync progress and the server token; the cache and the sync
 * callbacks fill them in. The type is always NDKCrash, and the disk directory comes from that type
 * name and the session id.
 */
package com.instabug.ndkcrash.models;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.instabug.commons.AttachmentsHolder;
import com.instabug.commons.BasicAttachmentsHolder;
import com.instabug.commons.caching.DiskHelper;
import com.instabug.commons.models.Incident;
import com.instabug.commons.models.IncidentMetadata;
import com.instabug.library.model.Attachment;
import com.instabug.library.model.State;

import java.io.File;
import java.util.List;

public final class NDKCrash implements Incident, AttachmentsHolder {

    /**
     * The values of syncState: how far the crash got with the backend.
     */
    public @interface SyncState {
        /**
         * The request callbacks set STATE_SYNCED after the crash request succeeds, and the logs
         * callbacks set LOGS_SYNCED after the logs upload; the cache stores the number in
         * sync_state.
         */
        int NONE = 0;
        int STATE_SYNCED = 1;
        int LOGS_SYNCED = 2;
    }

    @NonNull
    public final IncidentMetadata metadata;

    @NonNull
    public final String sessionId;

    @Nullable
    public String stateFile;

    @Nullable
    public String crashStackTrace;

    /**
     * Not persisted by the cache, so it is null after a reload.
     */
    @Nullable
    public State state;

    /**
     * Holds a SyncState value and starts at 0 (NONE).
     */
    public int syncState;

    /**
     * Taken from the "id" field of the crash request response.
     */
    @Nullable
    public String temporaryServerToken;

    @NonNull
    public final BasicAttachmentsHolder attachmentsHolder;

    public NDKCrash(@NonNull String sessionId, @NonNull IncidentMetadata metadata) {
        this.sessionId = sessionId;
        this.metadata = metadata;
        this.attachmentsHolder = new BasicAttachmentsHolder();
    }

    @Override
    public void addAttachment(
            @NonNull Uri uriPath,
            @NonNull Attachment.Type attachmentType,
            boolean isEncrypted) {
        attachmentsHolder.addAttachment(uriPath, attachmentType, isEncrypted);
    }

    @NonNull
    @Override
    public List<Attachment> getAttachments() {
        return attachmentsHolder.getAttachments();
    }

    @Override
    public void setAttachments(@NonNull List<Attachment> list) {
        attachmentsHolder.setAttachments(list);
    }

    @Override
    public @NonNull IncidentMetadata getMetadata() {
        return metadata;
    }

    @NonNull
    @Override
    public Incident.Type getType() {
        return Type.NDKCrash;
    }

    @NonNull
    @Override
    public File getSavingDirOnDisk(@NonNull Context context) {
        // One directory per type name and session id, for example under "NDKCrash" for each
        // session.
        return DiskHelper.getIncidentSavingDirectory(context, getType().name(), sessionId);
    }
}
