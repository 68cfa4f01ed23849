/*
 * A growable array list that exposes its element count as the public field size. It adds bulk
 * operations that work on the backing array directly: a sort over the used range, an in-place
 * transform, a filtered copy and a partition. Structural changes bump modCount, so AbstractList
 * iterators fail fast when the list changes under them.
 */
package ru.pelraro.util;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Array list with its size open to readers and in-place filter, split and transform operations.
 */
public class FastArrayList<E> extends AbstractList<E> {
    /**
     * Slots from size to the end are kept null after removals, so dropped elements are not held.
     */
    private Object[] array = new Object[16];
    /**
     * Callers should only read this field; writing it directly puts it out of step with the array.
     */
    public int size;

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        // An index at or past size throws even when the array has room at that slot.
        if (index >= size)
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        return (E) array[index];
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public E set(int index, E element) {
        E old = get(index);
        array[index] = element;
        return old;
    }

    @Override
    public void add(int index, E element) {
        ensureCapacity(size + 1);
        // Shifts the tail right by one. Adding x at 1 in [a,b,c] moves b and c up, giving
        // [a,x,b,c].
        System.arraycopy(array, index, array, index + 1, size - index);
        array[index] = element;
        size++;
        modCount++;
    }

    @Override
    public E remove(int index) {
        E old = get(index);
        System.arraycopy(array, index + 1, array, index, size - index - 1);
        // Clears the vacated last slot so the removed element can be garbage-collected.
        array[--size] = null;
        modCount++;
        return old;
    }

    @Override
    public void clear() {
        Arrays.fill(array, 0, size, null);
        size = 0;
        modCount++;
    }

    public void ensureCapacity(int capacity) {
        if (capacity > array.length)
            array = Arrays.copyOf(array, Math.max(capacity, array.length * 2));
    }

    public void setItems(FastArrayList<? extends E> items) {
        clear();
        addAll(items);
    }

    public void addItems(FastArrayList<? extends E> items) {
        addAll(items);
    }

    /** Adds the item unless an element the comparator finds equal is already there. */
    public boolean addIfAbsent(E item, Comparator<? super E> comparator) {
        // This is a linear scan, so adding n items this way costs O(n²) comparisons.
        for (int i = 0; i < size; i++)
            if (comparator.compare(get(i), item) == 0)
                return false;
        return add(item);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void sort(Comparator<? super E> comparator) {
        // Sorts only the used range [0, size), so the null tail never reaches the comparator.
        Arrays.sort((E[]) array, 0, size, comparator);
        modCount++;
    }

    /** Replaces every element by its image under the function. */
    @SuppressWarnings("unchecked")
    public void transform(Function<?, ? extends E> function) {
        Function<Object, ? extends E> f = (Function<Object, ? extends E>) function;
        // The function receives and returns the raw stored elements, and each result is written
        // straight back into the array.
        for (int i = 0; i < size; i++)
            array[i] = f.apply(array[i]);
    }

    /** Adds the elements that pass the filter to target. */
    public void copyFiltered(Predicate<? super E> filter, FastArrayList<E> target) {
        for (int i = 0; i < size; i++)
            if (filter.apply(get(i)))
                target.add(get(i));
    }

    /** Moves the elements that pass the filter to target; the others stay here in order. */
    public void partition(Predicate<? super E> filter, FastArrayList<E> target) {
        int kept = 0;
        // kept never passes i, so writing array[kept] never overwrites an element not yet read.
        // For example, [1,2,3,4] with an even filter sends 2 and 4 to target and leaves [1,3].
        for (int i = 0; i < size; i++) {
            E e = get(i);
            if (filter.apply(e))
                target.add(e);
            else
                array[kept++] = e;
        }
        Arrays.fill(array, kept, size, null);
        size = kept;
        modCount++;
    }
}
