package ru.pelraro.instantmessanger.dao.persist.store;

import java.util.Map;

/**
 * The store's short list: pack ids to show, keyed by slot.
 */
public class ShortListAnswer {
    public int status;
    public Map<String, Integer> data;
}
