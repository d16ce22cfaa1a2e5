// Stands in for the host SDK's holder of an incident's attachments.
package com.instabug.commons;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.instabug.library.model.Attachment;

import java.util.List;

public interface AttachmentsHolder {
    void addAttachment(@NonNull Uri uriPath, @NonNull Attachment.Type attachmentType, boolean isEncrypted);

    @NonNull
    List<Attachment> getAttachments();

    void setAttachments(@NonNull List<Attachment> list);
}
