/*
 * Describes a Method's parameters as Parameter objects in declaration order, taking names from
 * Spring's ParameterNameDiscoverer and, when it finds none, building each name from the
 * parameter's type and position.
 */
package io.toro.martini.invoker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.ParameterNameDiscoverer;

class MethodParameterDiscoverer implements ParameterDiscoverer {

    private final ParameterNameDiscoverer parameterNameDiscoverer;

    MethodParameterDiscoverer() {
        this(new DefaultParameterNameDiscoverer());
    }

    MethodParameterDiscoverer(ParameterNameDiscoverer parameterNameDiscoverer) {
        this.parameterNameDiscoverer = Objects.requireNonNull(parameterNameDiscoverer);
    }

    @Override
    public Collection<Parameter> getParameters(Object object) {
        if (!(object instanceof Method)) {
            // Anything other than a Method is rejected with an AssertionError; supports reports
            // which inputs are acceptable.
            throw new AssertionError("Expecting a " + Method.class + ", but got: " + object);
        }

        final Method method = (Method) object;

        final int len = method.getParameterCount();
        if (len <= 0) {
            // A method without parameters yields an empty set rather than an empty list.
            return Collections.emptySet();
        }

        final String[] names = parameterNameDiscoverer.getParameterNames(method);

        final List<Parameter> params = new ArrayList<>(len);

        for (int i = 0; i < len; i++) {
            final Class<?> type = method.getParameters()[i].getType();

            String nameToUse;
            if (names != null) {
                nameToUse = names[i];
            } else { // couldn't be found, use our convention
                // The fallback name is the simple type name with its first letter lowered plus the
                // index, so a String at index 1 becomes "string1" and an int at index 0 "int0".
                nameToUse = type.getSimpleName();
                nameToUse = Character.toLowerCase(nameToUse.charAt(0)) + nameToUse.substring(1);
                // add the index as a suffix, to use as the name
                nameToUse += i;
            }
            final Parameter param = Parameter.create(i, nameToUse, type);
            params.add(param);
        }

        return params;
    }

    @Override
    public boolean supports(Object object) {
        return object instanceof Method;
    }
}
