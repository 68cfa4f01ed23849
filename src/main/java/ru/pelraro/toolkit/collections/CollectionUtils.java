/*
 * Copies an Iterable or array into a fresh list, so later changes to the source do not reach the
 * chain, then runs each step into a new list. A null source gives an empty chain. filter and map
 * keep element order, and toList hands out the last step's list itself.
 */
package ru.pelraro.toolkit.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fluent filtering, mapping and joining over a copy of a collection or array.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static <T> Chain<T> of(Iterable<? extends T> items) {
        return from(items);
    }

    public static <T> Chain<T> of(T[] items) {
        return fromArray(items);
    }

    public static <T> Chain<T> from(Iterable<? extends T> items) {
        ArrayList<T> list = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                list.add(item);
            }
        }
        return new Chain<>(list);
    }

    public static <T> Chain<T> fromArray(T[] items) {
        // Arrays.asList is a fixed-size view backed by the array; the extra copy keeps the chain
        // apart from it.
        return new Chain<>(items == null ? new ArrayList<T>() : new ArrayList<>(Arrays.asList(items)));
    }

    /**
     * The elements at one step of the chain; each step makes a new list.
     */
    public static final class Chain<T> {
        private final ArrayList<T> items;

        Chain(ArrayList<T> items) {
            this.items = items;
        }

        public Chain<T> filter(Predicate<? super T> predicate) {
            ArrayList<T> result = new ArrayList<>();
            for (T item : items) {
                if (predicate.invoke(item)) {
                    result.add(item);
                }
            }
            return new Chain<>(result);
        }

        public <R> Chain<R> map(Mapper<? super T, ? extends R> mapper) {
            ArrayList<R> result = new ArrayList<>(items.size());
            for (T item : items) {
                // The mapper's result is added as is, nulls included; skipNulls can drop them
                // afterwards.
                result.add(mapper.invoke(item));
            }
            return new Chain<>(result);
        }

        public Chain<T> skipNulls() {
            return filter(item -> item != null);
        }

        public Chain<T> filterNonNull() {
            return skipNulls();
        }

        public List<T> toList() {
            // Not a copy: editing this list also changes what further steps on this chain see.
            return items;
        }

        public String toString(String separator) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < items.size(); i++) {
                // No separator goes before the first element: ["a","b","c"] with ", " gives "a, b,
                // c". An empty chain gives "", and a null element gives "null".
                sb.append(i == 0 ? "" : separator).append(items.get(i));
            }
            return sb.toString();
        }
    }
}
