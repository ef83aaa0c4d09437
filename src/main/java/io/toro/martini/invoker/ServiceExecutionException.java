package io.toro.martini.invoker;

/**
 * Thrown when a service cannot be executed or what it runs fails.
 */
public class ServiceExecutionException extends RuntimeException {

    ServiceExecutionException(String message) {
        super(message);
    }

    ServiceExecutionException(Throwable cause) {
        super(cause);
    }
}
