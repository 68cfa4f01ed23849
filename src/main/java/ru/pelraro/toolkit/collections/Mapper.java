/*
 * The function a Chain.map step applies to every element in order.
 */
package ru.pelraro.toolkit.collections;

/**
 * Turns one element into another.
 */
public interface Mapper<F, T> {
    T invoke(F item);
}
