/*
 * Wraps one reflected Method, plus a supplier of the object to call it on, as a Service invoked
 * with a map of named arguments. execute takes a target from the supplier, builds the argument
 * array in resolveArguments from the discovered parameters, invokes the method reflectively and
 * rethrows failures as ServiceExecutionException carrying the innermost cause. supports and
 * resolveArguments match map entries by the same parameter names and types.
 */
package io.toro.martini.invoker;

import com.toro.annotation.Documented;
import com.toro.doc.Documentation;
import com.toro.doc.JavaDocParser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ClassUtils;

import static io.toro.martini.invoker.Suppliers.memoize;
import static java.util.Objects.requireNonNull;

class JavaService implements Service {

    private static final Logger logger = LoggerFactory.getLogger(JavaService.class);

    private final Supplier<Object> object;
    private final Supplier<Collection<Parameter>> parameters;
    final Method method;

    JavaService(Object object, Method method) {
        this(() -> object, method);
    }

    JavaService(Supplier<Object> object, Method method) {
        this(object, method, new MethodParameterDiscoverer());
    }

    JavaService(Supplier<Object> object, Method method, ParameterDiscoverer parameterDiscoverer) {
        // A null supplier is accepted only for static methods, where invoke ignores the target;
        // for an instance method requireNonNull below throws.
        if (object == null && Modifier.isStatic(method.getModifiers())) {
            this.object = () -> null;
        } else {
            this.object = requireNonNull(object, "null object supplier");
        }
        this.method = requireNonNull(method, "null method");
        requireNonNull(parameterDiscoverer, "null ParameterNameDiscoverer");

        // Discovery runs inside the supplier, so nothing is inspected until parameters(), supports
        // or execute first asks for it.
        parameters = memoize(() -> parameterDiscoverer.getParameters(method));
    }

    @Override
    public String name() {
        // The generic string, such as "public int a.B.c(int)", is also the key
        // JavaServiceContainer caches and finds services by.
        return method.toGenericString();
    }

    @Override
    public Object execute(Map<String, Object> params) {
        logger.debug("Executing service: {}", name());
        final Object target = object.get();

        if (target == null && !Modifier.isStatic(method.getModifiers())) {
            throw new IllegalStateException("The method '" + name() + "' is " +
                    "not static, but an object is not provided");
        }

        final Object[] args = resolveArguments(params);

        try {
            return method.invoke(target, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // get the root cause of this exception
            Throwable rootCause = e;
            // Walks to the innermost cause, so an InvocationTargetException wrapping what the
            // method threw surfaces as that exception itself.
            while (rootCause.getCause() != null) {
                rootCause = rootCause.getCause();
            }
            throw new ServiceExecutionException(rootCause);
        } finally {
            logger.debug("Finished executing service: {}", name());
        }
    }

    @Override
    public boolean isAdvanced() {
        // Methods inherited from Object, such as toString, and synthetic methods are flagged so
        // they can be set apart from the class's own services.
        return method.getDeclaringClass() == Object.class || method.isSynthetic();
    }

    @Override
    public Collection<Parameter> parameters() {
        return parameters.get();
    }

    @Override
    public Parameter returnType() {
        // The return type is described as a Parameter with index -1 and an empty name, since it
        // has neither a position nor a name.
        return Parameter.create(-1, "", method.getReturnType());
    }

    @Override
    public boolean supports(Map<String, Class> typeMap) {
        final Collection<Parameter> parameters = parameters();
        for (Parameter parameter : parameters) {
            // Optional parameters never make a map unsupported, even when the map has no entry for
            // them.
            if (parameter.optional()) {
                continue;
            }

            final Class actual = typeMap.get(parameter.name());
            // Passes when the mapped class fits the parameter as resolveArguments checks it: the
            // parameter's type, a subtype, or a wrapper of a primitive. An Object parameter matches
            // String, but a String parameter does not match Object.
            if (actual != null && ClassUtils.isAssignable(parameter.type(), actual)) {
                continue;
            }

            // A required parameter missing from the map or mapped to an incompatible class rejects
            // the whole map.
            return false;
        }
        return true;
    }

    private Object[] resolveArguments(Map<String, Object> argMap) {
        final Collection<Parameter> parameters = parameters();

        final int len = parameters.size();

        if (len == 0) {
            return new Object[0];
        }

        // With one parameter and one map entry, the value is passed whatever its key and without
        // the type check below, so {"x": 5} fills a parameter named "count".
        if (len == 1 && argMap.size() == 1) {
            return new Object[]{argMap.values().iterator().next()};
        }

        int i = 0;
        final Object[] args = new Object[len];

        for (Parameter parameter : parameters) {
            final Object value = argMap.get(parameter.name());
            if (value == null) {
                logger.debug("No value matching parameter name '{}' from: {}",
                        parameter.name(), argMap.keySet());
                args[i++] = null;
                continue;
            }

            // isAssignable accepts a wrapper for a primitive parameter, so an Integer value passes
            // for an int.
            if (!ClassUtils.isAssignable(parameter.type(), value.getClass())) {
                final String message = String.format("Expecting parameter of type '%s' for '%s', but got '%s'",
                        parameter.type(), parameter.name(), value.getClass());
                throw new ServiceExecutionException(message);
            }

            args[i++] = value;
        }

        return args;
    }

    @Override
    public String description() {
        Documentation doc = null;

        // Only a @Documented annotation supplies text: its value is parsed as Javadoc, and with no
        // annotation or no parsed result the description is empty.
        final Documented d = method.getAnnotation(Documented.class);
        if (d != null) {
            doc = JavaDocParser.parseMethodJavaDoc(d.value());
        }

        if (doc != null) {
            return doc.getDescription();
        }

        return "";
    }
}
