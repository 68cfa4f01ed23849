/*
 * A value object for a pack purchase or removal in progress, identified by its profile and product
 * id; itemData does not take part in equality.
 */
package ru.pelraro.instantmessanger.modernui.store;

import java.util.Objects;

import ru.pelraro.instantmessanger.dao.persist.store.ItemData;
import ru.pelraro.instantmessanger.icq.ICQProfile;

/**
 * A pack purchase or removal in flight; equal for the same profile and product.
 */
public class PendingPack {
    public final ICQProfile profile;
    public final String productId;
    public final ItemData itemData;

    public PendingPack(ICQProfile profile, String productId, ItemData itemData) {
        this.profile = profile;
        this.productId = productId;
        this.itemData = itemData;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PendingPack)) {
            return false;
        }
        PendingPack other = (PendingPack) o;
        // Profiles are compared by reference and product ids by null-safe equals. Two entries
        // differing only in itemData are equal.
        return profile == other.profile && Objects.equals(productId, other.productId);
    }

    @Override
    public int hashCode() {
        // Hashes only productId, which stays consistent with equals because equal objects share
        // it. The same product on two profiles gives the same hash but the objects are not equal.
        return Objects.hashCode(productId);
    }
}
