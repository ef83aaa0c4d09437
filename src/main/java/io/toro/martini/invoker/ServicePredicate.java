package io.toro.martini.invoker;

import java.util.function.Predicate;

/**
 * Filters services. It applies only to the services it supports.
 */
public interface ServicePredicate extends Predicate<Service> {

    boolean supports(Service service);
}
