/*
 * Exposes the public methods of one class as Services, each keyed by Method.toGenericString, built
 * on first request by createService and then kept in a map so later lookups by the same key return
 * the same Service. load searches only for names that mention this class, and services() turns
 * every public method into a Service. Each Service gets the instance provider and parameter
 * discoverer that were set when it was built.
 */
package io.toro.martini.invoker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import static io.toro.martini.invoker.Suppliers.memoize;
import static java.util.Objects.requireNonNull;

class JavaServiceContainer implements ServiceContainer {

    private final Map<String, Service> services;
    /**
     * Changing this or parameterDiscoverer affects only services created afterwards; services
     * already cached keep the supplier and discoverer they were built with.
     */
    private Supplier<Object> instanceProvider;
    final Class<?> theClass;
    ParameterDiscoverer parameterDiscoverer;

    JavaServiceContainer(Class<?> theClass) {
        // With only a class given, instances come from its zero-arg constructor via
        // ReflectedInstance.
        this(theClass, memoize(new ReflectedInstance(theClass)));
    }

    JavaServiceContainer(Object object) {
        this(object.getClass(), () -> object);
    }

    JavaServiceContainer(Class<?> theClass, Supplier<Object> instanceProvider) {
        this.theClass = requireNonNull(theClass, "class is required");
        this.services = new HashMap<>();
        this.instanceProvider = requireNonNull(instanceProvider, "instanceProvider is required");
        this.parameterDiscoverer = new MethodParameterDiscoverer();
    }

    /**
     * Sets the instance provider that is responsible for supplying the object
     * from which service methods can be executed. By default, this uses the reflection
     * method to instantiate a class using the no-arg constructor.
     *
     * @param instanceProvider The instance provider
     */
    public void setInstanceProvider(Supplier<Object> instanceProvider) {
        this.instanceProvider = instanceProvider;
    }

    /**
     * Sets the parameter discoverer responsible for inspecting params of a service method. By
     * default, this uses {@link org.springframework.core.DefaultParameterNameDiscoverer} to
     * supply method parameter information.
     *
     * @param parameterDiscoverer The param discovery strategy
     */
    public void setParameterDiscoverer(ParameterDiscoverer parameterDiscoverer) {
        this.parameterDiscoverer = parameterDiscoverer;
    }

    @Override
    public String name() {
        return theClass.getName();
    }

    @Override
    public String type() {
        return "java";
    }

    @Override
    public Optional<Service> load(String name) {
        if (name == null || name.isEmpty()) {
            return Optional.empty();
        }
        // skip names that cannot belong to this container
        if (!name.contains(name())) {
            return Optional.empty();
        }

        return doLoad(name);
    }

    Optional<Service> doLoad(String name) {
        final Method method = findMethod(name);
        if (method == null) {
            return Optional.empty();
        }

        final Service service = serviceFrom(method);

        return Optional.ofNullable(service);
    }

    @Override
    public Collection<Service> services() {
        // getMethods returns public methods only, including inherited ones such as those of
        // Object, which JavaService marks as advanced.
        final Method[] methods = theClass.getMethods();

        final List<Service> services = new ArrayList<>(methods.length);
        for (Method method : methods) {
            final Service service = serviceFrom(method);
            if (service != null) {
                services.add(service);
            }
        }

        return Collections.unmodifiableList(services);
    }

    private Method findMethod(String genericString) {
        for (Method current : theClass.getMethods()) {
            // Matches the exact generic string, so a name must carry modifiers, return type,
            // qualified name and parameter types, as JavaService.name() produces them.
            if (Objects.equals(genericString, current.toGenericString())) {
                return current;
            }
        }

        return null;
    }

    Service serviceFrom(Method method) {
        final String key = method.toGenericString();
        // Overloads differ in their parameter lists and so get different keys.
        Service service = services.get(key);
        if (service != null) {
            return service;
        }

        service = createService(instanceProvider, method, parameterDiscoverer);
        services.put(key, service);

        return service;
    }

    /**
     * A subclass may return null here; services() then leaves the method out and doLoad yields an
     * empty Optional.
     */
    protected Service createService(Supplier<Object> object, Method method, ParameterDiscoverer parameterDiscoverer) {
        return new JavaService(object, method, parameterDiscoverer);
    }
}
