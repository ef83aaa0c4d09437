/*
 * Stand-in for the maker's com.toro library, which no registry serves: only what this project
 * calls.
 */
package com.toro.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Carries a method's Javadoc text at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Documented {

    String value();
}
