/*
 * Retained at runtime for reflection. The FIELD target also covers enum constants in Java.
 */
package ru.pelraro.toolkit.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The name a field (or enum constant) has on the wire, in JSON and in request parameters.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface WireName {
    String value();
}
