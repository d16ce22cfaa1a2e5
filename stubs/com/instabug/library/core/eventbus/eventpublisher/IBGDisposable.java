// Stands in for the host SDK's subscription to its core events.
package com.instabug.library.core.eventbus.eventpublisher;

public interface IBGDisposable {
    void dispose();
}
