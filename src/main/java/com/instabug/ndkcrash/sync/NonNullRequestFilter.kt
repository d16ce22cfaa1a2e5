package com.instabug.ndkcrash.sync

import com.instabug.library.model.Attachment
import com.instabug.library.networkv2.request.Request

/**
 * Keeps the attachments for which a request was built.
 */
internal object NonNullRequestFilter : (Pair<Attachment, Request?>) -> Boolean {

    override fun invoke(p1: Pair<Attachment, Request?>): Boolean = p1.second != null

}
