// Stands in for the host SDK's repackaged RxJava: the consumer of an observable's items.
package io.reactivexport.functions;

public interface Consumer<T> {
    void accept(T t);
}
