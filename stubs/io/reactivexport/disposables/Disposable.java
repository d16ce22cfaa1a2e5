// Stands in for the host SDK's repackaged RxJava: a subscription that can be ended.
package io.reactivexport.disposables;

public interface Disposable {
    void dispose();

    boolean isDisposed();
}
