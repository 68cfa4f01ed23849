package ru.pelraro.instantmessanger.background;

import ru.pelraro.instantmessanger.R;

/**
 * The backgrounds a chat can have; a contact keeps the id of its chat's background.
 */
public enum Background {
    DEFAULT("default", R.string.chat2_background_default, R.color.chat2_background_default),
    SKY("sky", R.string.chat2_background_sky, R.color.chat2_background_sky),
    MINT("mint", R.string.chat2_background_mint, R.color.chat2_background_mint),
    SAND("sand", R.string.chat2_background_sand, R.color.chat2_background_sand);

    public final String id;
    public final int titleRes;
    public final int colorRes;

    Background(String id, int titleRes, int colorRes) {
        this.id = id;
        this.titleRes = titleRes;
        this.colorRes = colorRes;
    }

    /** The background of the id; DEFAULT for none or an unknown one. */
    public static Background fromId(String id) {
        for (Background background : values()) {
            if (background.id.equals(id)) {
                return background;
            }
        }
        return DEFAULT;
    }
}
