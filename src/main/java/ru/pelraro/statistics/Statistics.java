/*
 * Entry points that turn app actions into EventBuilder events; each builds the event, adds its
 * parameters and sends it at once. tracker is set by the StatisticsTracker constructor and stays
 * null until one is made. calls is a shared instance for the non-static Calls method.
 */
package ru.pelraro.statistics;

import android.os.SystemClock;

/**
 * Statistics events of the app's areas.
 */
public final class Statistics {
    public static StatisticsTracker tracker;
    public static final Calls calls = new Calls();

    private Statistics() {
    }

    public static final class Calls {
        public static void report(StatEvent event, StatParams.CallStatus status) {
            // Example: report(Calls_Accepted, Accepted) logs Calls_Accepted with
            // {Status=Accepted}.
            new EventBuilder(event).param("Status", status).send();
        }

        /** A call has lasted 10 seconds. */
        public void call_10s() {
            // Unlike report, this is an instance method, reached through Statistics.calls.
            new EventBuilder(StatEvent.Calls_10s).send();
        }
    }

    public static final class AnalyticsBase {
        public static void trackEventNoValue(String category, String action, String label) {
            // The event name joins category and action with "_": ("Chat", "Open", "x") gives
            // Chat_Open with Label=x.
            new EventBuilder(category + "_" + action).param("Label", label).send();
        }
    }

    public static final class Popup {
        public enum PopupAnswerType {
            attach
        }

        public enum PopupAction {
            answer
        }
    }

    public static final class Messages {
        public static void onTextSent(int length) {
            // Only the length goes into the event, not the text.
            new EventBuilder(StatEvent.Messages_Text_sent).param("Length", length).send();
        }
    }

    public static final class ChatStats {
        public static final class GalleryStats {
            public static void trackGalleryOpen(StatValue.GallerySource source) {
                new EventBuilder("Gallery_open").param("Source", source).send();
            }
        }
    }

    public static final class FileSharing {
        public enum Source {
            ContactList
        }
    }

    public static final class Status {
        public static final class StatusStats {
            public static void trackStatusSet(String kind) {
                new EventBuilder("Status_set").param("Type", kind).send();
            }
        }
    }

    public static final class FacebookImport {
        public enum Source {
            setting
        }

        public static void track(Source source) {
            new EventBuilder("Facebook_import").param("Source", source).send();
        }
    }

    public enum Settings {
        AttachPhone, ReplaceAccount;

        public static void trackEvent(String name) {
            new EventBuilder(name).send();
        }

        public void send() {
            // Example: AttachPhone.send() logs "Settings_AttachPhone", while the static trackEvent
            // logs the given name with no prefix.
            new EventBuilder("Settings_" + name()).send();
        }
    }

    public static final class EventSender {
        public static void sendEvent(StatEvent event) {
            new EventBuilder(event).send();
        }
    }

    public static final class SettingsStats {
        public static final class StartTimeStats {
            /** Marks when the app's data starts loading. */
            public static void markDataStart() {
                // Milliseconds since boot, counting deep sleep, so the value keeps growing while
                // the device sleeps.
                new EventBuilder("Data_start").param("Uptime", SystemClock.elapsedRealtime()).send();
            }
        }
    }
}
