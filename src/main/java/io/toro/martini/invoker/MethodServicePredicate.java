/*
 * Filters services by the qualified method name taken from their generic-string names, such as
 * "a.B.c" from "public int a.B.c(int)", applying the caller's predicate to it. Names without a
 * parenthesized part are unsupported, and names the pattern cannot parse fail the test.
 */
package io.toro.martini.invoker;

import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MethodServicePredicate implements ServicePredicate {

    private static final Pattern METHOD_PATTERN = Pattern.compile("\\(.*\\)");
    private static final Pattern METHOD_NAME = Pattern.compile(".*\\s([a-zA-Z].+)\\(.+");

    private final Predicate<String> query;

    public MethodServicePredicate(Predicate<String> query) {
        this.query = Objects.requireNonNull(query, "query is null");
    }

    @Override
    public boolean supports(Service service) {
        return METHOD_PATTERN.matcher(service.name()).find();
    }

    @Override
    public boolean test(Service service) {
        final String name = service.name();

        final Matcher matcher = METHOD_NAME.matcher(name);
        if (matcher.matches()) {
            return query.test(matcher.group(1));
        }

        return false;
    }
}
