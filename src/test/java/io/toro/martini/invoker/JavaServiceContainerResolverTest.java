/*
 * Pins down how JavaServiceContainerResolver maps class names to containers of reflective method
 * services. The tests cover lookup, listing, parameter and return descriptions, type support,
 * Javadoc descriptions, instance creation and failure wrapping. The helper name builds the
 * toGenericString key that load expects, and service chains resolve, load and unwrap. JUnit
 * Jupiter creates a fresh test instance per method, so setInstanceProvider and
 * setParameterDiscoverer changes on the resolver field stay within one test.
 */
package io.toro.martini.invoker;

import com.toro.annotation.Documented;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.core.PrioritizedParameterNameDiscoverer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JavaServiceContainerResolverTest {

    /**
     * Covers an instance method with Documented, a static method, a generic Map parameter, a
     * generic return, a checked exception with a nested cause, and a method returning its own
     * receiver.
     */
    public static class Sample {

        @Documented("Adds two numbers.\n@param a the first number\n@return the sum")
        public int add(int a, int b) {
            return a + b;
        }

        public static String echo(String text) {
            return text;
        }

        public Object lookup(Map<String, Object> map, String key) {
            return map.get(key);
        }

        public List<String> names(int count) {
            return List.of();
        }

        /**
         * The IOException wraps an IllegalStateException "full", and the failure test expects that
         * inner exception as the cause.
         */
        public void fail() throws IOException {
            throw new IOException("disk", new IllegalStateException("full"));
        }

        /**
         * Returns the receiver, so a test can see which instance a call ran on.
         */
        public Object self() {
            return this;
        }
    }

    /**
     * Has no no-arg constructor, so creating an instance by default must fail.
     */
    public static class NoDefaultConstructor {

        public NoDefaultConstructor(int value) {
        }

        public void run() {
        }
    }

    public static class ThrowingConstructor {

        public ThrowingConstructor() {
            throw new IllegalStateException("boom");
        }

        public void run() {
        }
    }

    private final JavaServiceContainerResolver resolver = new JavaServiceContainerResolver(getClass().getClassLoader());

    private ServiceContainer container(Class<?> theClass) {
        return resolver.get(theClass.getName()).orElseThrow();
    }

    /**
     * Returns the generic string of the first public method, inherited ones included, with that
     * name, or throws AssertionError when there is none. Sample has no overloads, so the match is
     * unique.
     */
    static String name(Class<?> theClass, String method) {
        for (Method m : theClass.getMethods()) {
            if (m.getName().equals(method)) {
                return m.toGenericString();
            }
        }
        throw new AssertionError(method);
    }

    private Service service(Class<?> theClass, String method) {
        return container(theClass).load(name(theClass, method)).orElseThrow();
    }

    @Test
    void resolvesClassNameToContainer() {
        final ServiceContainer container = container(Sample.class);
        assertEquals(Sample.class.getName(), container.name());
        assertEquals("java", container.type());
        // Unknown, null and empty names all give an empty Optional rather than an exception.
        assertEquals(Optional.empty(), resolver.get("no.such.Sample"));
        assertEquals(Optional.empty(), resolver.get(null));
        assertEquals(Optional.empty(), resolver.get(""));
    }

    @Test
    void servicesListPublicMethodsWithObjectsAsAdvanced() {
        // The regex keeps the simple method name. For "public int ...Sample.add(int,int)", the
        // greedy .* backs off to the last dot followed by a word and "(", which leaves "add".
        final Map<Boolean, List<String>> byAdvanced = container(Sample.class).services().stream()
                .collect(Collectors.partitioningBy(Service::isAdvanced,
                        Collectors.mapping(s -> s.name().replaceAll(".*\\.(\\w+)\\(.*", "$1"), Collectors.toList())));
        // The list is sorted so the comparison does not depend on listing order.
        assertEquals(List.of("add", "echo", "fail", "lookup", "names", "self"),
                byAdvanced.get(false).stream().sorted().toList());
        // containsAll lets the advanced list hold more, such as the three wait overloads, which
        // all map to "wait".
        assertTrue(byAdvanced.get(true).containsAll(List.of("toString", "hashCode", "equals", "wait")));
    }

    @Test
    void loadFindsServiceByGenericString() {
        final ServiceContainer container = container(Sample.class);
        final Service add = container.load(name(Sample.class, "add")).orElseThrow();
        assertEquals("public int " + Sample.class.getName() + ".add(int,int)", add.name());
        // Loading the same name again must return the very same Service object.
        assertSame(add, container.load(add.name()).orElseThrow());
        assertEquals(Optional.empty(), container.load(null));
        assertEquals(Optional.empty(), container.load(""));
        // A method of another class, or a signature with the wrong parameter list, yields nothing.
        assertEquals(Optional.empty(), container.load(name(String.class, "length")));
        assertEquals(Optional.empty(), container.load("public int " + Sample.class.getName() + ".add(int)"));
    }

    @Test
    void executeRunsInstanceMethodOnProvidedInstance() {
        // With no provider set, the resolver creates the Sample itself.
        assertEquals(5, service(Sample.class, "add").execute(Map.of("a", 2, "b", 3)));

        final Sample sample = new Sample();
        resolver.setInstanceProvider(theClass -> sample);
        assertSame(sample, service(Sample.class, "self").execute(Map.of()));
    }

    @Test
    void parametersAndReturnTypeDescribeMethod() {
        final Service add = service(Sample.class, "add");
        assertEquals(List.of(Parameter.create(0, "a", int.class), Parameter.create(1, "b", int.class)),
                List.copyOf(add.parameters()));
        // A return type is described with index -1 and an empty name.
        assertEquals(Parameter.create(-1, "", int.class), add.returnType());

        // The test expects this discoverer to supply no names, so each parameter falls back to its
        // lowercased simple type name plus its index. Map at 0 gives map0, and String at 1 gives
        // string1.
        resolver.setParameterDiscoverer(new MethodParameterDiscoverer(new PrioritizedParameterNameDiscoverer()));
        assertEquals(List.of(Parameter.create(0, "map0", Map.class), Parameter.create(1, "string1", String.class)),
                List.copyOf(service(Sample.class, "lookup").parameters()));
    }

    @Test
    void supportsTypesThatAreTheParametersOrTheirSubtypes() {
        final Service lookup = service(Sample.class, "lookup");
        // Each key must name a parameter, and its class must be assignable to that parameter's
        // type. HashMap fits Map, a missing key fails, and Object is not a String.
        assertTrue(lookup.supports(Map.of("map", HashMap.class, "key", String.class)));
        assertFalse(lookup.supports(Map.of("map", Map.class)));
        assertFalse(lookup.supports(Map.of("map", Map.class, "key", Object.class)));
        // Integer is accepted for an int parameter, so boxed classes count for primitives.
        assertTrue(service(Sample.class, "names").supports(Map.of("count", Integer.class)));
    }

    @Test
    void descriptionIsDocumentedJavadocBeforeFirstBlockTag() {
        assertEquals("Adds two numbers.", service(Sample.class, "add").description());
        // echo carries no Documented, so its description is empty.
        assertEquals("", service(Sample.class, "echo").description());
    }

    @Test
    void staticMethodsRunWithoutInstanceAndOthersDoNot() {
        resolver.setInstanceProvider(theClass -> null);
        // The key whatever does not match echo's parameter text, yet "hi" is still expected back.
        assertEquals("hi", service(Sample.class, "echo").execute(Map.of("whatever", "hi")));
        // self needs a receiver, so a null instance gives IllegalStateException, not
        // ServiceExecutionException.
        assertThrows(IllegalStateException.class, () -> service(Sample.class, "self").execute(Map.of()));
    }

    @Test
    void executeFailuresComeBackAsServiceExecutionException() {
        final Service add = service(Sample.class, "add");
        final ServiceExecutionException wrongType = assertThrows(ServiceExecutionException.class,
                () -> add.execute(Map.of("a", 2, "b", "three")));
        assertTrue(wrongType.getMessage().contains("'b'"), wrongType.getMessage());

        final ServiceExecutionException failed = assertThrows(ServiceExecutionException.class,
                () -> service(Sample.class, "fail").execute(Map.of()));
        // getCause is expected to be the inner "full" exception, not the IOException that fail
        // throws.
        assertInstanceOf(IllegalStateException.class, failed.getCause());
        assertEquals("full", failed.getCause().getMessage());
    }

    @Test
    void instancesThatCannotBeCreatedFail() {
        final Service noDefault = service(NoDefaultConstructor.class, "run");
        // Without a no-arg constructor, default instance creation throws
        // UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> noDefault.execute(Map.of()));

        final Service throwing = service(ThrowingConstructor.class, "run");
        // A throwing constructor surfaces as a RuntimeException whose cause carries "boom".
        final RuntimeException e = assertThrows(RuntimeException.class, () -> throwing.execute(Map.of()));
        assertEquals("boom", e.getCause().getMessage());
    }

    @Test
    void containerMadeFromClassSharesOneInstance() {
        // A container built straight from the class shares one instance across its services. So
        // self returns the same object twice, and the inherited toString runs on that object too.
        final JavaServiceContainer container = new JavaServiceContainer(Sample.class);
        final Object self = container.load(name(Sample.class, "self")).orElseThrow().execute(Map.of());
        assertSame(self, container.load(name(Sample.class, "self")).orElseThrow().execute(Map.of()));
        final Service toString = container.services().stream()
                .filter(s -> s.name().equals(name(Object.class, "toString"))).findFirst().orElseThrow();
        assertEquals(self.toString(), toString.execute(Map.of()));
    }
}
