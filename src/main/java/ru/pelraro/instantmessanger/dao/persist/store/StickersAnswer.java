package ru.pelraro.instantmessanger.dao.persist.store;

import java.util.List;

/**
 * The store content list: every pack with its stickers, and the base URL of sticker images.
 */
public class StickersAnswer {
    public Stickers stickers;
    public String base_url;

    public static class Stickers {
        public List<StickerPack> sets;
    }
}
