/*
 * Collects item types through newItemType and add; build hands a copy of the list to an
 * ItemAdapter, so types added after build never reach that adapter. A type's index in the list
 * becomes its view type.
 */
package com.cyrevia.mobile.client.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an ItemAdapter from item types: each makes, matches, identifies and binds its items' views.
 */
public class AdapterBuilder {
    /** Tells whether an item is of a type. */
    public interface Matcher {
        boolean matches(Object item);
    }

    /** The stable id of an item. */
    public interface IdProvider {
        long getId(Object item);
    }

    /**
     * Order matters: ItemAdapter checks types from the last one added, so later types take
     * precedence.
     */
    final List<ItemTypeBuilder> types = new ArrayList<>();

    /**
     * The new type is not registered until add is called; its matcher, idProvider, view factory
     * and binder must all be set before the adapter uses it.
     */
    public ItemTypeBuilder newItemType() {
        return new ItemTypeBuilder();
    }

    public ItemAdapter build() {
        return new ItemAdapter(new ArrayList<>(types));
    }

    /** One item type; add() puts it after the types added before. */
    public final class ItemTypeBuilder {
        public Matcher matcher;
        public IdProvider idProvider;
        ViewFactory viewFactory;
        ItemBinder binder;

        /** The factory of the type's views; variant 0 is the only one items use. */
        public ItemTypeBuilder viewFactory(int variant, ViewFactory factory) {
            // Each call replaces the factory, whatever the variant.
            viewFactory = factory;
            return this;
        }

        public ItemTypeBuilder binder(ItemBinder binder) {
            this.binder = binder;
            return this;
        }

        public void add() {
            // Calling add twice registers the same type twice.
            types.add(this);
        }
    }
}
