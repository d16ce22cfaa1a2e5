/*
 * Gathers the successful attachment uploads of one crash into a shared list. Each success deletes
 * that attachment locally, and once the list is as long as the crash's attachment list, the syncer
 * deletes the crash. A failure encrypts the crash's attachments and logs, leaving the crash in
 * place.
 */
package com.instabug.ndkcrash.sync;

import com.instabug.crash.utils.DeleteCrashUtilsKt;
import com.instabug.library.internal.storage.AttachmentsUtility;
import com.instabug.library.model.Attachment;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.ndkcrash.models.NDKCrash;

import java.util.ArrayList;
import java.util.List;

public final class NDKCrashAttachmentsCallbacks implements Request.Callbacks {

    public final NdkCrashSyncer syncer;
    public final List<Attachment> attachments;
    public final NDKCrash crash;

    public NDKCrashAttachmentsCallbacks(
            NdkCrashSyncer syncer,
            ArrayList<Attachment> attachments,
            NDKCrash crash) {
        this.syncer = syncer;
        this.attachments = attachments;
        this.crash = crash;
    }

    @Override
    public void onSucceeded(Object data) {
        Attachment attachment = (Attachment) data;
        attachments.add(attachment);
        DeleteCrashUtilsKt.deleteAttachment(attachment, this.crash.sessionId);
        // For example, with 3 attachments the third success brings the size to 3, and 3 ≥ 3
        // deletes the crash.
        if (attachments.size() >= this.crash.getAttachments().size()) {
            syncer.deleteCrash(crash);
        }
    }

    @Override
    public void onFailed(Object data) {
        // Encrypts the crash's whole attachment list, not only the attachment that failed.
        AttachmentsUtility.encryptAttachments(crash.getAttachments());
        InstabugSDKLogger.e("IBG-NDK", "Sending NDK crash attachments got error: " + ((Throwable) data).toString());
    }
}
