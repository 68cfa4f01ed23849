/*
 * The test a Chain.filter step applies; true keeps the element.
 */
package ru.pelraro.toolkit.collections;

/**
 * A test on one element.
 */
public interface Predicate<T> {
    boolean invoke(T item);
}
