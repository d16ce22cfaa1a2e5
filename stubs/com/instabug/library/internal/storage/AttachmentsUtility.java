// Stands in for the host SDK's attachment encryption. Files are not transformed here: only the
// encrypted flag the host keeps for each attachment changes.
package com.instabug.library.internal.storage;

import com.instabug.library.internal.storage.cache.AttachmentsDbHelper;
import com.instabug.library.model.Attachment;

import java.util.List;

public final class AttachmentsUtility {

    public static boolean decryptAttachmentAndUpdateDb(Attachment attachment) {
        if (attachment.isEncrypted()) {
            attachment.setEncrypted(false);
            AttachmentsDbHelper.update(attachment);
        }
        return true;
    }

    public static void encryptAttachments(List<Attachment> attachments) {
        for (Attachment attachment : attachments) {
            attachment.setEncrypted(true);
            AttachmentsDbHelper.update(attachment);
        }
    }
}
