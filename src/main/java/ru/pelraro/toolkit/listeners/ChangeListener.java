/*
 * A two-argument callback whose argument types each user picks.
 */
package ru.pelraro.toolkit.listeners;

/**
 * Told when an object changes, with the changed object and a detail.
 */
public interface ChangeListener<A, B> {
    void onChanged(A first, B second);
}
