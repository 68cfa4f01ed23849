/*
 * Parameter values grouped by area. EventBuilder logs a constant through String.valueOf, which
 * gives its name, e.g. "Sidebar".
 */
package ru.pelraro.statistics;

/**
 * Values of statistics event parameters.
 */
public final class StatValue {
    private StatValue() {
    }

    /** Where a call was started from. */
    public enum CallSource {
        EndCallScreen, Gallery, LongTap, SysContact
    }

    public enum GallerySource {
        Sidebar
    }

    public enum Pics {
        PicsTap
    }

    public enum Ptt {
        PttClick
    }
}
