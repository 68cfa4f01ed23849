/*
 * Wraps a DataItem with a selection index, where -1 means not selected. Equality and hashing use
 * only the item's id and uri, so two wrappers of the same media compare equal whatever their
 * selection.
 */
package com.cyrevia.mobile.client.gallery;

public final class SelectableDataItem {
    final DataItem dataItem;
    int selectedIndex = -1;

    /**
     * The uri is checked because equals and hashCode both dereference it, so a null uri fails here
     * instead of later.
     */
    public SelectableDataItem(DataItem dataItem) {
        this.dataItem = dataItem;
        if (dataItem.uri == null) {
            throw new NullPointerException("uri shouldn't be null");
        }
    }

    public final boolean isSelected() {
        return this.selectedIndex != -1;
    }

    public final void setSelectedIndex(int index) {
        if (this.selectedIndex != index) {
            this.selectedIndex = index;
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SelectableDataItem that = (SelectableDataItem) o;
        if (this.dataItem.id != that.dataItem.id) {
            return false;
        }
        if (this.dataItem.uri.equals(that.dataItem.uri)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The long id is folded to an int by xoring its high and low halves (id 5 gives 5) and
        // added to 31 times the uri hash; this matches equals, which uses the same two fields.
        return (this.dataItem.uri.hashCode() * 31) + ((int) (this.dataItem.id ^ (this.dataItem.id >>> 32)));
    }
}
