/*
 * Records one use of an editor feature. The kind's name is copied into the string field type, and
 * kind itself is transient, so serialized forms carry only type and id. The id defaults to an
 * empty string.
 */
package com.cyrevia.mobile.photoeditor;

import java.io.Serializable;

import ru.pelraro.util.Gsonable;

public class PhotoEditorTrack implements Serializable, Gsonable {

    private final String type;

    public final transient Kind kind;
    public final String id;

    public enum Kind {
        sticker,
        badge,
        mask,
        text,
        paint,
        vinci,
        artisto,
        sticker_pipe
    }

    public PhotoEditorTrack(Kind kind) {
        this(kind, "");
    }

    public PhotoEditorTrack(Kind kind, String id) {
        this.kind = kind;
        this.type = kind.name();
        this.id = id;
    }
}
