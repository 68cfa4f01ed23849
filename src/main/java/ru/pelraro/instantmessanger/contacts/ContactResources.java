/*
 * Holds fixed lookup tables for contact display and service mapping, each filled once when the
 * class loads. Two tables pair each status mask drawable with a stroke drawable, one regular and
 * one alternate, and both use the same mask ids as keys so a caller can pick either stroke for a
 * given mask. A list of capability values, a map from parsed network names to service types and an
 * enum of square picture sizes complete the set.
 */
package ru.pelraro.instantmessanger.contacts;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.jproto.wim.WimNetwork;

public final class ContactResources {
    /**
     * Keys are mask drawable ids and values are the matching stroke ids, filled by the instance
     * initializer of an anonymous subclass. SparseIntArray keeps its keys sorted and finds them by
     * binary search. Calling get on a mask that is not listed returns 0 unless a default is
     * passed, so 0 means no stroke.
     */
    public static final SparseIntArray statusIconPairs = new SparseIntArray() {
        {
            // Each put adds one pair, and putting the same mask twice keeps only the later stroke.
            put(R.drawable.icq_status_online_mask, R.drawable.icq_status_online_stroke);
            put(R.drawable.icq_status_away_mask, R.drawable.icq_status_away_stroke);
            put(R.drawable.icq_status_dnd_mask, R.drawable.icq_status_dnd_stroke);
            put(R.drawable.icq_status_na_mask, R.drawable.icq_status_na_stroke);
            put(R.drawable.icq_status_occupied_mask, R.drawable.icq_status_occupied_stroke);
            put(R.drawable.icq_status_free_chat_mask, R.drawable.icq_status_free_chat_stroke);
            put(R.drawable.icq_status_invisible_mask, R.drawable.icq_status_invisible_stroke);
            put(R.drawable.icq_status_chat_mask, R.drawable.icq_status_chat_stroke);
            put(R.drawable.icq_status_birthday_mask, R.drawable.icq_status_birthday_stroke);
            put(R.drawable.icq_status_phone_mask, R.drawable.icq_status_phone_stroke);
            put(R.drawable.icq_status_mobile_mask, R.drawable.icq_status_mobile_stroke);
            put(R.drawable.icq_status_lunch_mask, R.drawable.icq_status_lunch_stroke);
            put(R.drawable.icq_status_privacy_mask, R.drawable.icq_status_privacy_stroke);
            put(R.drawable.icq_status_live_mask, R.drawable.icq_status_live_stroke);
            put(R.drawable.icq_status_tired_mask, R.drawable.icq_status_tired_stroke);
            put(R.drawable.icq_status_loving_mask, R.drawable.icq_status_loving_stroke);
            put(R.drawable.icq_status_vgame_mask, R.drawable.icq_status_vgame_stroke);
            put(R.drawable.icq_status_video_mask, R.drawable.icq_status_video_stroke);
            put(R.drawable.icq_status_homehospital_mask, R.drawable.icq_status_homehospital_stroke);
            put(R.drawable.icq_status_mapleleaf_mask, R.drawable.icq_status_mapleleaf_stroke);
            put(R.drawable.icq_status_cake_mask, R.drawable.icq_status_cake_stroke);
            put(R.drawable.icq_status_stink_mask, R.drawable.icq_status_stink_stroke);
            put(R.drawable.icq_status_cross_mask, R.drawable.icq_status_cross_stroke);
            put(R.drawable.icq_status_lolipop_mask, R.drawable.icq_status_lolipop_stroke);
            put(R.drawable.icq_status_evil_mask, R.drawable.icq_status_evil_stroke);
            put(R.drawable.icq_status_soccer_mask, R.drawable.icq_status_soccer_stroke);
            put(R.drawable.icq_status_religious_mask, R.drawable.icq_status_religious_stroke);
            put(R.drawable.icq_status_walkedin_mask, R.drawable.icq_status_walkedin_stroke);
            put(R.drawable.icq_status_frog_mask, R.drawable.icq_status_frog_stroke);
            put(R.drawable.icq_status_airplan_mask, R.drawable.icq_status_airplan_stroke);
            put(R.drawable.icq_status_todo_mask, R.drawable.icq_status_todo_stroke);
            put(R.drawable.icq_status_boring_mask, R.drawable.icq_status_boring_stroke);
            put(R.drawable.icq_status_beerclink_mask, R.drawable.icq_status_beerclink_stroke);
            put(R.drawable.icq_status_heart_mask, R.drawable.icq_status_heart_stroke);
            put(R.drawable.icq_status_shower_mask, R.drawable.icq_status_shower_stroke);
            put(R.drawable.icq_status_offline_mask, R.drawable.icq_status_offline_stroke);
            put(R.drawable.icq_status_dinner_mask, R.drawable.icq_status_dinner_stroke);
            put(R.drawable.icq_status_bomb_mask, R.drawable.icq_status_bomb_stroke);
        }
    };

    /**
     * Uses the same mask keys as statusIconPairs but maps them to the alternate strokes. A mask
     * added to one table needs its own entry here as well, or lookups for it in this table return
     * 0.
     */
    public static final SparseIntArray statusIconAltPairs = new SparseIntArray() {
        {
            put(R.drawable.icq_status_online_mask, R.drawable.icq_status_online_stroke_alt);
            put(R.drawable.icq_status_away_mask, R.drawable.icq_status_away_stroke_alt);
            put(R.drawable.icq_status_dnd_mask, R.drawable.icq_status_dnd_stroke_alt);
            put(R.drawable.icq_status_na_mask, R.drawable.icq_status_na_stroke_alt);
            put(R.drawable.icq_status_occupied_mask, R.drawable.icq_status_occupied_stroke_alt);
            put(R.drawable.icq_status_free_chat_mask, R.drawable.icq_status_free_chat_stroke_alt);
            put(R.drawable.icq_status_invisible_mask, R.drawable.icq_status_invisible_stroke_alt);
            put(R.drawable.icq_status_chat_mask, R.drawable.icq_status_chat_stroke_alt);
            put(R.drawable.icq_status_birthday_mask, R.drawable.icq_status_birthday_stroke_alt);
            put(R.drawable.icq_status_phone_mask, R.drawable.icq_status_phone_stroke_alt);
            put(R.drawable.icq_status_mobile_mask, R.drawable.icq_status_mobile_stroke_alt);
            put(R.drawable.icq_status_lunch_mask, R.drawable.icq_status_lunch_stroke_alt);
            put(R.drawable.icq_status_privacy_mask, R.drawable.icq_status_privacy_stroke_alt);
            put(R.drawable.icq_status_live_mask, R.drawable.icq_status_live_stroke_alt);
            put(R.drawable.icq_status_tired_mask, R.drawable.icq_status_tired_stroke_alt);
            put(R.drawable.icq_status_loving_mask, R.drawable.icq_status_loving_stroke_alt);
            put(R.drawable.icq_status_vgame_mask, R.drawable.icq_status_vgame_stroke_alt);
            put(R.drawable.icq_status_video_mask, R.drawable.icq_status_video_stroke_alt);
            put(R.drawable.icq_status_homehospital_mask, R.drawable.icq_status_homehospital_stroke_alt);
            put(R.drawable.icq_status_mapleleaf_mask, R.drawable.icq_status_mapleleaf_stroke_alt);
            put(R.drawable.icq_status_cake_mask, R.drawable.icq_status_cake_stroke_alt);
            put(R.drawable.icq_status_stink_mask, R.drawable.icq_status_stink_stroke_alt);
            put(R.drawable.icq_status_cross_mask, R.drawable.icq_status_cross_stroke_alt);
            put(R.drawable.icq_status_lolipop_mask, R.drawable.icq_status_lolipop_stroke_alt);
            put(R.drawable.icq_status_evil_mask, R.drawable.icq_status_evil_stroke_alt);
            put(R.drawable.icq_status_soccer_mask, R.drawable.icq_status_soccer_stroke_alt);
            put(R.drawable.icq_status_religious_mask, R.drawable.icq_status_religious_stroke_alt);
            put(R.drawable.icq_status_walkedin_mask, R.drawable.icq_status_walkedin_stroke_alt);
            put(R.drawable.icq_status_frog_mask, R.drawable.icq_status_frog_stroke_alt);
            put(R.drawable.icq_status_airplan_mask, R.drawable.icq_status_airplan_stroke_alt);
            put(R.drawable.icq_status_todo_mask, R.drawable.icq_status_todo_stroke_alt);
            put(R.drawable.icq_status_boring_mask, R.drawable.icq_status_boring_stroke_alt);
            put(R.drawable.icq_status_beerclink_mask, R.drawable.icq_status_beerclink_stroke_alt);
            put(R.drawable.icq_status_heart_mask, R.drawable.icq_status_heart_stroke_alt);
            put(2130838040, 2130838041);
            put(R.drawable.icq_status_shower_mask, R.drawable.icq_status_shower_stroke_alt);
            put(R.drawable.icq_status_offline_mask, R.drawable.icq_status_offline_stroke_alt);
            put(R.drawable.icq_status_dinner_mask, R.drawable.icq_status_dinner_stroke_alt);
            put(R.drawable.icq_status_bomb_mask, R.drawable.icq_status_bomb_stroke_alt);
        }
    };

    /**
     * This is a fixed-size list from Arrays.asList: set works, but add or remove throws
     * UnsupportedOperationException. Order is as written, and contains with an int argument
     * autoboxes it to Integer before comparing.
     */
    public static final List<Integer> capabilityFlags = Arrays.asList(16, 20480, 24576, 16384);

    /**
     * Maps a parsed network name to the service type of a contact. HashMap is used because it
     * accepts a null key, which the first entry relies on.
     */
    public static final Map<WimNetwork.NetworkNameParser, ServiceType> networkTypes = new HashMap<WimNetwork.NetworkNameParser, ServiceType>() {
        {
            // A lookup with a null key returns ICQ, so a contact without a parsed network name
            // resolves to ICQ.
            put(null, ServiceType.ICQ);
            // Any parser value not listed here makes get return null rather than a default type.
            put(WimNetwork.NetworkNameParser.FACEBOOK, ServiceType.FACEBOOK);
            put(WimNetwork.NetworkNameParser.GOOGLE_TALK, ServiceType.GOOGLE_TALK);
            put(WimNetwork.NetworkNameParser.ODNOKLASSNIKI, ServiceType.ODNOKLASSNIKI);
        }
    };

    /**
     * Both constants are square, with width equal to height.
     */
    public enum PicSize {
        MEDIUM_PIC(128, 128),
        BIG_PIC(640, 640);

        /**
         * Both fields are set once in the constructor; they are public and final, so callers read
         * them directly.
         */
        public final int width;
        public final int height;

        /**
         * A mutable ArrayList copy of values() in declaration order, MEDIUM_PIC then BIG_PIC.
         * Static fields of an enum are initialized after its constants, so values() is already
         * complete when this line runs.
         */
        private static final List<PicSize> types = new ArrayList<PicSize>(Arrays.asList(PicSize.values()));

        /**
         * Enum constructors are implicitly private; each constant passes its own width and height.
         */
        PicSize(int w, int h) {
            width = w;
            height = h;
        }
    }
}
