package ru.pelraro.instantmessanger.dao.persist.store;

/**
 * One sticker of a pack, as the store lists it.
 */
public class Sticker {
    public int id;
    public Size size;
}
