/*
 * Checks MethodServicePredicate on services of the resolver test's Sample. The query receives the
 * declaring class name, a dot and the method name, and a service passes only when both supports
 * and test hold.
 */
package io.toro.martini.invoker;

import org.junit.jupiter.api.Test;

import static io.toro.martini.invoker.JavaServiceContainerResolverTest.name;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MethodServicePredicateTest {

    private static final Class<?> SAMPLE = JavaServiceContainerResolverTest.Sample.class;

    private final ServiceContainer container = new JavaServiceContainerResolver(getClass().getClassLoader())
            .get(SAMPLE.getName()).orElseThrow();

    private boolean accepts(String method, String query) {
        final Service service = container.load(name(SAMPLE, method)).orElseThrow();
        // The query compares with equals, so a match needs exactly the class name, a dot and the
        // query. add against echo fails.
        final MethodServicePredicate predicate = new MethodServicePredicate((SAMPLE.getName() + "." + query)::equals);
        return predicate.supports(service) && predicate.test(service);
    }

    @Test
    void acceptsServicesWhoseQualifiedMethodNameMatches() {
        assertTrue(accepts("add", "add"));
        assertTrue(accepts("names", "names"));
        assertTrue(accepts("fail", "fail"));
        assertFalse(accepts("add", "echo"));
    }
}
