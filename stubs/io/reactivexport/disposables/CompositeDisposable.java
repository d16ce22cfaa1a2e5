// Stands in for the host SDK's repackaged RxJava: hands on to RxJava's CompositeDisposable.
package io.reactivexport.disposables;

public final class CompositeDisposable implements Disposable {

    private final io.reactivex.rxjava3.disposables.CompositeDisposable disposables =
            new io.reactivex.rxjava3.disposables.CompositeDisposable();

    /** Disposed at once, and not kept, when this container is already disposed. */
    public boolean add(Disposable disposable) {
        return disposables.add(disposable);
    }

    /** Disposes the disposable and lets it go, when this container holds it. */
    public boolean remove(Disposable disposable) {
        return disposables.remove(disposable);
    }

    @Override
    public void dispose() {
        disposables.dispose();
    }

    @Override
    public boolean isDisposed() {
        return disposables.isDisposed();
    }
}
