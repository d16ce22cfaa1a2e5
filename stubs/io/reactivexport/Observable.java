// Stands in for the host SDK's repackaged RxJava: hands on to an RxJava observable.
package io.reactivexport;

import io.reactivexport.disposables.Disposable;
import io.reactivexport.functions.Consumer;

/**
 * Only onNext subscription exists in this stub; RxJava's Observable also has operators.
 */
public final class Observable<T> {

    private final io.reactivex.rxjava3.core.Observable<T> source;

    public Observable(io.reactivex.rxjava3.core.Observable<T> source) {
        this.source = source;
    }

    public Disposable subscribe(Consumer<? super T> onNext) {
        io.reactivex.rxjava3.disposables.Disposable subscription = source.subscribe(onNext::accept);
        return new Disposable() {
            @Override
            public void dispose() {
                subscription.dispose();
            }

            @Override
            public boolean isDisposed() {
                return subscription.isDisposed();
            }
        };
    }
}
