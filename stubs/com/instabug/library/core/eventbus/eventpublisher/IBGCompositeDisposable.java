// Stands in for the host SDK's container of core event subscriptions.
package com.instabug.library.core.eventbus.eventpublisher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IBGCompositeDisposable implements IBGDisposable {

    private final List<IBGDisposable> disposables = new CopyOnWriteArrayList<>();

    public void add(IBGDisposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public void dispose() {
        for (IBGDisposable disposable : disposables) disposable.dispose();
        disposables.clear();
    }
}
