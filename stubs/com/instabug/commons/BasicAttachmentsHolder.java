// Stands in for the host SDK's list of an incident's attachments.
package com.instabug.commons;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.instabug.library.model.Attachment;

import java.util.ArrayList;
import java.util.List;

public final class BasicAttachmentsHolder implements AttachmentsHolder {

    private List<Attachment> attachments = new ArrayList<>();

    @Override
    public void addAttachment(@NonNull Uri uriPath, @NonNull Attachment.Type attachmentType, boolean isEncrypted) {
        Attachment attachment = new Attachment(uriPath.getLastPathSegment(), uriPath.getPath(), attachmentType);
        attachment.setEncrypted(isEncrypted);
        attachments.add(attachment);
    }

    @NonNull
    @Override
    public List<Attachment> getAttachments() {
        return attachments;
    }

    @Override
    public void setAttachments(@NonNull List<Attachment> list) {
        attachments = list;
    }
}
