// Stands in for the host SDK's repackaged RxJava: a subscription that can be ended, as RxJava's.
package io.reactivexport.disposables;

public interface Disposable extends io.reactivex.rxjava3.disposables.Disposable {
}
