// Stands in for the host SDK's removal of a crash's attachment: its file and its record.
package com.instabug.crash.utils

import com.instabug.library.internal.storage.cache.AttachmentsDbHelper
import com.instabug.library.model.Attachment
import java.io.File

fun deleteAttachment(attachment: Attachment, sessionId: String) {
    attachment.localPath?.let { File(it).delete() }
    AttachmentsDbHelper.delete(attachment, sessionId)
}
