/*
 * Walks through the Calculator sample as a caller would. It resolves the class name to a container
 * and prints each non-advanced service with its parameters, return type and description. It then
 * filters the services by name and loads add and greet by their generic strings to run them with
 * named arguments. The two closing calls show failures arriving as ServiceExecutionException.
 */
package io.toro.martini.invoker;

import com.toro.annotation.Documented;

import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Does a caller's part: finds the services of a class by its name, lists and filters them,
 * describes them and executes them with named arguments.
 */
public class Example {

    /**
     * The sample class whose public methods become services.
     */
    public static class Calculator {

        /**
         * Only the text before the first block tag, here "Adds two numbers.", becomes the service
         * description.
         */
        @Documented("Adds two numbers.\n@param a the first number\n@param b the second number")
        public int add(int a, int b) {
            return a + b;
        }

        /**
         * Static, so it runs without any Calculator instance.
         */
        public static String greet(String name) {
            return "Hello, " + name;
        }

        /**
         * Its IllegalStateException is printed below as the cause of the
         * ServiceExecutionException.
         */
        public int fail() {
            throw new IllegalStateException("out of order");
        }
    }

    public static void main(String[] args) {
        final ServiceContainerResolver resolver = new JavaServiceContainerResolver(Example.class.getClassLoader());
        // An unknown class name gives an empty Optional instead of throwing, so this prints false.
        System.out.println("no.such.Class resolves: " + resolver.get("no.such.Class").isPresent());

        final ServiceContainer container = resolver.get(Calculator.class.getName()).orElseThrow();
        System.out.println("Container " + container.name() + " (" + container.type() + ")");
        for (Service service : container.services()) {
            // Advanced services include methods inherited from Object such as toString and equals.
            // Skipping them leaves only Calculator's own methods.
            if (service.isAdvanced()) {
                continue;
            }
            final String parameters = service.parameters().stream()
                    .map(p -> p.name() + ": " + p.type().getSimpleName())
                    .collect(Collectors.joining(", "));
            System.out.println("  " + service.name() + "\n    parameters: [" + parameters + "] returns: "
                    + service.returnType().type().getSimpleName() + " description: \"" + service.description() + "\"");
        }

        // The predicate sees the declaring class name, a dot and the method name, so
        // endsWith(".add") picks out add alone.
        final Predicate<String> query = name -> name.endsWith(".add");
        final ServicePredicate predicate = new MethodServicePredicate(query);
        for (Service service : container.services()) {
            // The predicate applies only to services it supports, so supports is checked before
            // test.
            if (predicate.supports(service) && predicate.test(service)) {
                System.out.println("Matches '.add': " + service.name());
            }
        }

        // Services are keyed by Method.toGenericString. The name must match it exactly, with
        // modifiers, return type and parameter types without spaces.
        final String addName = "public int " + Calculator.class.getName() + ".add(int,int)";
        final Service add = container.load(addName).orElseThrow();
        System.out.println("add supports {a: int, b: int}: " + add.supports(Map.of("a", int.class, "b", int.class)));
        // Arguments bind by parameter name, so a=2 and b=3 call add(2, 3) and print 5.
        System.out.println("add(a=2, b=3) = " + add.execute(Map.of("a", 2, "b", 3)));

        final Service greet = container.load("public static java.lang.String "
                + Calculator.class.getName() + ".greet(java.lang.String)").orElseThrow();
        System.out.println("greet(name=\"World\") = " + greet.execute(Map.of("name", "World")));

        try {
            // b is a String where add needs an int. The execution fails, and the message names the
            // parameter 'b'.
            add.execute(Map.of("a", 2, "b", "three"));
        } catch (ServiceExecutionException e) {
            System.out.println("add(a=2, b=\"three\") fails: " + e.getMessage());
        }

        try {
            // fail takes no parameters, so an empty map suffices.
            container.load("public int " + Calculator.class.getName() + ".fail()").orElseThrow().execute(Map.of());
        } catch (ServiceExecutionException e) {
            System.out.println("fail() fails with root cause: " + e.getCause());
        }
    }
}
