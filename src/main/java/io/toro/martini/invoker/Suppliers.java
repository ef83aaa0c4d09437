package io.toro.martini.invoker;

import java.util.function.Supplier;

import static java.util.Objects.requireNonNull;

final class Suppliers {

    private Suppliers() {
    }

    /**
     * Returns a supplier that calls the delegate once, on the first get(), and returns that value
     * ever after, also to other threads.
     */
    static <T> Supplier<T> memoize(Supplier<T> delegate) {
        requireNonNull(delegate, "null delegate");
        return new Supplier<T>() {
            private boolean done;
            private T value;

            @Override
            public synchronized T get() {
                if (!done) {
                    value = delegate.get();
                    done = true;
                }
                return value;
            }
        };
    }
}
