package ru.pelraro.instantmessanger.dao.persist.store;

import java.util.List;

/**
 * The store showcase: the packs offered on top.
 */
public class ShowcaseAnswer {
    public Data data;

    public static class Data {
        public List<ItemData> top;

        /**
         * The offered item of the given pack, or null.
         */
        public ItemData getItem(int id) {
            for (ItemData item : top) {
                if (item.id == id) {
                    return item;
                }
            }
            return null;
        }
    }
}
