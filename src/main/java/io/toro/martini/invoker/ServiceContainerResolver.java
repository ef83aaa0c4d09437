package io.toro.martini.invoker;

import java.util.Optional;

/**
 * Finds the service container of a name, or none when the name resolves to nothing.
 */
public interface ServiceContainerResolver {

    Optional<ServiceContainer> get(String name);
}
