/*
 * Runtime-retained field annotation. With only value set, it names a single plain parameter.
 */
package ru.pelraro.toolkit.serialization.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a field's request parameter (or an enum constant's wire name).
 * repeated: each element of a collection goes as its own parameter; nested: each non-null field of
 * the value goes as its own "name=value" entry under this name; dependsOn: the parameter is left out
 * while the named boolean field of the same request is true.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ParamName {
    String value();

    boolean repeated() default false;

    boolean nested() default false;

    /**
     * The empty default names no field, so the parameter has no condition.
     */
    String dependsOn() default "";
}
