// Stands in for the host SDK's event buses: delivers each posted event to the live subscribers.
package com.instabug.library.core.eventbus;

import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;
import io.reactivexport.Observable;
import io.reactivexport.disposables.Disposable;
import io.reactivexport.functions.Consumer;

public class EventBus<T> {

    private final Subject<T> subject = PublishSubject.<T>create().toSerialized();

    public Observable<T> getEventObservable() {
        return new Observable<>(subject);
    }

    public Disposable subscribe(Consumer<? super T> consumer) {
        return getEventObservable().subscribe(consumer);
    }

    /** The host posts an event. */
    public void post(T event) {
        subject.onNext(event);
    }
}
