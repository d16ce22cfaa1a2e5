/*
 * Adapts AttachmentProcessor.attachmentFileExistsOrLog into an (Attachment) -> Boolean predicate
 * for filtering attachments.
 */
package com.instabug.ndkcrash.sync

import com.instabug.library.model.Attachment

internal class FileExistsOrLogFunction(private val attachmentProcessor: AttachmentProcessor) : (Attachment) -> Boolean{
    override fun invoke(attachment: Attachment): Boolean {
        return attachmentProcessor.attachmentFileExistsOrLog(attachment)
    }
}
