/*
 * Checks an attachment before upload. Each check returns false and logs a warning that names the
 * attachment type when it fails.
 */
package com.instabug.ndkcrash.sync

import com.instabug.commons.logging.logWarning
import com.instabug.library.internal.storage.AttachmentsUtility
import com.instabug.library.model.Attachment
import com.instabug.library.networkv2.NetworkManager

import java.io.File

internal class AttachmentProcessor(val networkManager: NetworkManager) {
    /**
     * decrypts the file attachment
     */
    fun decryptOrLog(attachment: Attachment): Boolean {
        // decryptAttachmentAndUpdateDb does the decryption; when it returns true, the method
        // returns right away without logging.
        if (AttachmentsUtility.decryptAttachmentAndUpdateDb(attachment))
            return true

        // not decrypted successfully
        logWarning(
            "Skipping Attachment file of type %s because it was not decrypted successfully.".format(attachment.type)
        )

        return false
    }

    fun attachmentFileExistsOrLog(attachment: Attachment): Boolean {
        attachment.localPath?.let { attachmentPath ->
            val attachmentFile = File(attachmentPath).takeIf { it.exists() }
            // A null local path, a missing file and a zero-length file all fall through to the
            // same warning.
            if (attachmentFile != null && attachmentFile.length() > 0)
                return true
        }

        logWarning(
            "Skipping attachment file of type %s because it's either not found or empty.".format(attachment.type)
        )

        return false
    }


}
