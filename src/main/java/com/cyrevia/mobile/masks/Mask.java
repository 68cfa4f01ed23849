/*
 * Equality and hash rest on name alone, so masks with equal names collapse in sets and maps; a
 * mask whose name is null equals no mask, itself included.
 */
package com.cyrevia.mobile.masks;

/**
 * A face mask from the masks list; masks are the same when their names are.
 */
public class Mask extends MaskSource {
    public String name;
    public String image;

    @Override
    public boolean equals(Object o) {
        return o instanceof Mask && name != null && name.equals(((Mask) o).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
