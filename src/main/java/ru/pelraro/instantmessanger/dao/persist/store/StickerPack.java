package ru.pelraro.instantmessanger.dao.persist.store;

import java.util.List;

/**
 * A sticker pack of the store's content list.
 */
public class StickerPack {
    public int id;
    public boolean purchased;
    public boolean is_free;
    public String sticker_picker_icon;
    public List<Sticker> content;

    public boolean isFree() {
        return is_free;
    }
}
