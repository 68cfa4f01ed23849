/*
 * Marks response types whose nested objects ResponseParser flattens into them; it is kept at
 * runtime and inherited by subclasses.
 */
package ru.pelraro.jproto.wim.parser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JSON sub-objects whose keys are read into the annotated type besides its own object;
 * "a->b" names the object b inside a.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SectionName {
    /**
     * Each entry is one path of keys joined by "->"; the entries are applied in the order they are
     * listed.
     */
    String[] value();
}
