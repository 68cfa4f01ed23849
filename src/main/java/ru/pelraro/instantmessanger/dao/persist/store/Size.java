package ru.pelraro.instantmessanger.dao.persist.store;

/**
 * A sticker's width and height.
 */
public class Size {
    public int w;
    public int h;

    public Size(int w, int h) {
        this.w = w;
        this.h = h;
    }
}
