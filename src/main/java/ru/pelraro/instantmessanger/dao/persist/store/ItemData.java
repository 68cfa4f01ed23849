package ru.pelraro.instantmessanger.dao.persist.store;

/**
 * A pack as the showcase offers it.
 */
public class ItemData {
    public int id;
    public String store_id;
    public boolean purchased;
}
