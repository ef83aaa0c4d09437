package io.toro.martini.invoker;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * Resolves a fully qualified class name to a Java service container through the given class
 * loader.
 */
class JavaServiceContainerResolver implements ServiceContainerResolver {

    private final ClassLoader classLoader;
    protected Function<Class, Object> instanceProvider;
    private ParameterDiscoverer parameterDiscoverer;

    JavaServiceContainerResolver(ClassLoader classLoader) {
        this.classLoader = Objects.requireNonNull(classLoader);

        // initialize to the default
        this.instanceProvider = clazz -> new ReflectedInstance(clazz).get();
        this.parameterDiscoverer = new MethodParameterDiscoverer();
    }

    /**
     * Sets the instance provider that is responsible for supplying the object
     * from which service methods can be executed. By default, this uses the reflection
     * method to instantiate a class using the no-arg constructor.
     *
     * @param instanceProvider The instance provider
     */
    public void setInstanceProvider(Function<Class, Object> instanceProvider) {
        this.instanceProvider = instanceProvider;
    }

    /**
     * Sets the parameter discoverer responsible for inspecting params of a service method.
     * It is passed to every container this resolver creates.
     *
     * @param parameterDiscoverer The param discovery strategy
     */
    public void setParameterDiscoverer(ParameterDiscoverer parameterDiscoverer) {
        this.parameterDiscoverer = parameterDiscoverer;
    }

    @Override
    public Optional<ServiceContainer> get(String name) {
        if (name == null || name.isEmpty()) {
            return Optional.empty();
        }

        try {
            final Class<?> clazz = classLoader.loadClass(name);

            final JavaServiceContainer container = createServiceContainer(clazz);
            container.setParameterDiscoverer(parameterDiscoverer);

            // The lambda reads the instanceProvider field at call time, so a later
            // setInstanceProvider also affects containers already returned. It replaces the
            // container's memoized default provider.
            container.setInstanceProvider(() -> instanceProvider.apply(clazz));

            return Optional.of(container);
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
            // the name doesn't resolve to a class this resolver can load
            return Optional.empty();
        }
    }

    protected JavaServiceContainer createServiceContainer(Class<?> theClass) {
        return new JavaServiceContainer(theClass);
    }
}
