/*
 * Parcelable holders that let content shared into the app travel in intents and saved state.
 * TextData carries one string, and MailData carries a MailContent of recipients. Each type's
 * CREATOR reads fields in the same order its writeToParcel wrote them.
 */
package ru.pelraro.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Content shared into the app from outside: plain text, or mail addresses.
 */
public final class ExternalContentUtils {
    private ExternalContentUtils() {
    }

    /** Shared text. */
    public static class TextData implements Parcelable {
        public static final Creator<TextData> CREATOR = new Creator<TextData>() {
            @Override
            public TextData createFromParcel(Parcel in) {
                // Rebuilds the object from a single string; null content round-trips as null.
                return new TextData(in.readString());
            }

            @Override
            public TextData[] newArray(int size) {
                return new TextData[size];
            }
        };
        private final String content;

        public TextData(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(content);
        }
    }

    /** A mail's recipients. */
    public static class MailContent {
        /**
         * Starts as an empty list so the parcel reader can fill it in place.
         */
        public List<String> to = new ArrayList<>();
        public String cc;
        public String bcc;
    }

    /** A shared mail. */
    public static class MailData implements Parcelable {
        public static final Creator<MailData> CREATOR = new Creator<MailData>() {
            @Override
            public MailData createFromParcel(Parcel in) {
                MailContent content = new MailContent();
                // Fills the preset empty list. The reads must follow writeToParcel's order: to,
                // cc, bcc.
                in.readStringList(content.to);
                content.cc = in.readString();
                content.bcc = in.readString();
                return new MailData(content);
            }

            @Override
            public MailData[] newArray(int size) {
                return new MailData[size];
            }
        };
        private final MailContent content;

        public MailData(MailContent content) {
            this.content = content;
        }

        /**
         * The declared return type is Object, so reaching the MailContent takes a cast.
         */
        public Object getContent() {
            return content;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // A new field must be written here and read at the same position in CREATOR; otherwise
            // every later field is misread.
            out.writeStringList(content.to);
            out.writeString(content.cc);
            out.writeString(content.bcc);
        }
    }
}
