package io.toro.martini.invoker;

import java.util.Collection;
import java.util.Map;

/**
 * An operation that a caller finds by name, describes and executes with a map of named
 * arguments.
 */
public interface Service {

    String name();

    Object execute(Map<String, Object> params);

    /**
     * Whether this service is meant for advanced callers only, and is left out of plain listings.
     */
    boolean isAdvanced();

    Collection<Parameter> parameters();

    Parameter returnType();

    /**
     * Whether arguments of the classes in typeMap, keyed by parameter name, fit this service.
     */
    boolean supports(Map<String, Class> typeMap);

    String description();
}
