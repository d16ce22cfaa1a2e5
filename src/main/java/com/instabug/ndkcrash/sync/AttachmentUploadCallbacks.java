package com.instabug.ndkcrash.sync;

import com.instabug.commons.logging.ExtensionsKt;
import com.instabug.library.model.Attachment;
import com.instabug.library.networkv2.request.Request;

/**
 * Callbacks for uploading a single NDK crash attachment. On success the uploaded
 * {@link Attachment} is passed on to the delegate; failures are forwarded as they are.
 */
public final class AttachmentUploadCallbacks implements Request.Callbacks {

    public final Request.Callbacks delegate;
    public final Attachment attachment;

    /**
     * The delegate receives the Attachment on success instead of the raw response.
     */
    public AttachmentUploadCallbacks(NDKCrashAttachmentsCallbacks delegate, Attachment attachment) {
        this.delegate = delegate;
        this.attachment = attachment;
    }

    public final void notifySucceeded() {
        ExtensionsKt.logVerbose("Uploading NDK crash attachment succeeded");
        delegate.onSucceeded(attachment);
    }

    @Override
    public final void onSucceeded(Object data) {
        notifySucceeded();
    }

    @Override
    public final void onFailed(Object data) {
        // Assumes data is a Throwable or null; any other type throws ClassCastException.
        Throwable throwable = (Throwable) data;
        ExtensionsKt.logVerbose("Uploading NDK crash attachment failed with error " + (throwable != null ? throwable.getMessage() : null));
        delegate.onFailed(throwable);
    }
}
