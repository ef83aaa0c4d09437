package io.toro.martini.invoker;

import java.util.Collection;

/**
 * Describes the parameters of an object that it supports, such as a Method.
 */
public interface ParameterDiscoverer {

    Collection<Parameter> getParameters(Object object);

    boolean supports(Object object);
}
