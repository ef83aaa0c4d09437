/*
 * Supplies a new instance of one class on each get() by calling its zero-arg constructor, whatever
 * that constructor's visibility.
 */
package io.toro.martini.invoker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.Objects;
import java.util.function.Supplier;

final class ReflectedInstance implements Supplier<Object> {
    private final Class<?> theClass;

    ReflectedInstance(Class<?> clazz) {
        this.theClass = Objects.requireNonNull(clazz);
    }

    @Override
    public Object get() {
        Constructor<?> zeroArgConstructor = null;
        try {
            // getDeclaredConstructor also finds a private or package-private no-arg constructor,
            // which is then opened with setAccessible; a class without one fails with
            // UnsupportedOperationException.
            zeroArgConstructor = theClass.getDeclaredConstructor();
            if (!Modifier.isPublic(zeroArgConstructor.getModifiers())) {
                // make the non-public constructor accessible
                zeroArgConstructor.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            throw new UnsupportedOperationException("Expecting a zero-arg constructor on '" +
                    theClass + "', but got none", e);
        }

        try {
            return zeroArgConstructor.newInstance();
        } catch (Exception e) {
            // get the root cause of this exception
            Throwable rootCause = e;
            // The innermost cause, such as an exception thrown by the constructor itself, becomes
            // the cause of the RuntimeException.
            while (rootCause.getCause() != null) {
                rootCause = rootCause.getCause();
            }
            throw new RuntimeException("Unexpected exception while creating instance of '" +
                    theClass + "'", rootCause);
        }
    }
}
