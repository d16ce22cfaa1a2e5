/*
 * Maps an attachment of a crash to a pair of the attachment and its upload request. The request is
 * null when the crash has no temporary server token yet. Otherwise the request is a multipart POST
 * that carries the type, the duration for audio only, and the file when both name and local path
 * are set.
 */
package com.instabug.ndkcrash.sync

import com.instabug.library.model.Attachment
import com.instabug.library.networkv2.request.FileToUpload
import com.instabug.library.networkv2.request.Request
import com.instabug.library.networkv2.request.RequestParameter
import com.instabug.library.networkv2.request.getTokenFromState
import com.instabug.ndkcrash.models.NDKCrash

internal class AttachmentRequestBuilder(
    private val processor: AttachmentProcessor,
    private val crashTarget: NDKCrash
) : (Attachment) -> Pair<Attachment, Request?> {
    override fun invoke(attachment: Attachment): Pair<Attachment, Request?> {
        // crash token is needed to upload attachments
        val crashServerToken =
            crashTarget.temporaryServerToken ?: return attachment to null

        // For example, token abc gives /crashes/abc/attachments.
        val endpoint = "/crashes/:crash_token/attachments".replace(Regex(":crash_token"), crashServerToken)

        val request = Request.Builder()
            .endpoint(endpoint)
            .method("POST")
            .type(2) // multipart request
            .getTokenFromState(crashTarget.state)

        // type and fileType are separate fields: type goes into metadata[file_type], while
        // fileType goes into the file part.
        attachment.type?.let { attachmentType ->
            request.addParameter(
                RequestParameter(
                    "metadata[file_type]", attachmentType
                )
            )
        }

        attachment.duration
            ?.takeIf { attachment.type == Attachment.Type.AUDIO } // duration is for voice notes only.
            ?.let { duration ->
                RequestParameter("metadata[duration]", duration)
                    .also { request.addParameter(it) }
            }

        val attachmentName = attachment.name
        val attachmentPath = attachment.localPath
        // If the name or the path is missing, the request is still built, just without a file
        // part.
        if (attachmentName != null && attachmentPath != null) {
            request.fileToUpload(
                FileToUpload(
                    "file",
                    attachmentName,
                    attachmentPath,
                    attachment.fileType
                )
            )
        }

        return (attachment to request.build())
    }
}
