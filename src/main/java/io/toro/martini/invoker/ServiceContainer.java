package io.toro.martini.invoker;

import java.util.Collection;
import java.util.Optional;

/**
 * A named group of services, such as the public methods of one class.
 */
public interface ServiceContainer {

    String name();

    String type();

    Optional<Service> load(String name);

    Collection<Service> services();
}
