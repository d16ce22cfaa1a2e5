package com.instabug.ndkcrash.sync

import com.instabug.library.model.Attachment
import com.instabug.library.networkv2.request.Request

/**
 * Keeps the attachments for which a request was built.
 */
internal object NonNullRequestFilter : (Pair<Attachment, Request?>) -> Boolean {

    override fun invoke(attachmentRequest: Pair<Attachment, Request?>): Boolean = attachmentRequest.second != null

}
