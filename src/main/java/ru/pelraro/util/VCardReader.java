/*
 * Turns a vCard referenced by a content: URI into plain text. readContent opens the URI,
 * parseVCard scans its lines and keeps name, phone and email entries in the lines list, and
 * joinLines joins them with CRLF. Phone and email values get a label built from app string
 * resources in the constructor. Quoted-printable values are decoded, across soft line breaks,
 * before use. Any other non-empty URL is returned as is, and any failure while reading gives null.
 */
package ru.pelraro.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.instantmessanger.App;

public final class VCardReader {
    /**
     * Matched with startsWith in this order, and the first prefix that fits picks the label, so
     * "TEL;TYPE=CELL:..." maps to the phone label; names match only in the "N;" form with a
     * semicolon.
     */
    private static final String[] fieldPrefixes = new String[]{"N;", "TEL", "EMAIL"};

    private final List<String> lines;
    /**
     * Maps each prefix to the text put before its value; the indexes of fieldPrefixes and
     * fieldPostfixes line up.
     */
    private final Map<String, String> labels;

    public VCardReader() {
        labels = new HashMap<String, String>(fieldPrefixes.length);
        lines = new ArrayList<String>();
        // Resource strings are read through the App instance, so it must exist before a reader is
        // created.
        final String phoneLabel = App.getInstance().getString(2131231423) + ": ";
        final String emailLabel = App.getInstance().getString(2131231421) + ": ";
        final String[] fieldPostfixes = {"", phoneLabel, emailLabel};
        for (int i = 0; i < fieldPrefixes.length; ++i) {
            labels.put(fieldPrefixes[i], fieldPostfixes[i]);
        }
    }

    /**
     * Appends one entry to lines for each matched line; readContent ignores the returned value.
     */
    private boolean parseVCard(BufferedReader reader) throws IOException {
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            String startWith = null;
            for (String f : fieldPrefixes) {
                if (line.startsWith(f)) {
                    startWith = f;
                    break;
                }
            }
            if (startWith != null) {
                final int index = line.indexOf(':');
                // Everything after the first colon is the value; a line with no colon, or one that
                // starts with a colon, is skipped.
                if (index > 0) {
                    boolean qp = line.contains("ENCODING=QUOTED-PRINTABLE");
                    String value = line.substring(index + 1);
                    if (qp) {
                        if (TextUtils.isEmpty(value)) {
                            value = "";
                        } else {
                            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // A false return means the chunk ended in a soft break, so the next
                            // line is decoded into the same buffer; if the stream ends first,
                            // readLine gives null and the decoder throws, which makes readContent
                            // return null.
                            while (!decodeQuotedPrintable(value, baos)) {
                                value = reader.readLine();
                            }
                            // Bytes become text in the platform default charset, and
                            // semicolon-separated components are joined with spaces, so "Doe;John"
                            // becomes "Doe John"; split drops trailing empty components.
                            final String data = new String(baos.toByteArray());
                            final String[] parts = data.split(";");
                            final StringBuilder builder = new StringBuilder();
                            for (String s : parts) {
                                if (builder.length() > 0) {
                                    builder.append(' ');
                                }
                                builder.append(s);
                            }
                            value = builder.toString();
                        }
                    }
                    // Values that are not quoted-printable are kept raw, semicolons included.
                    lines.add(labels.get(startWith) + value);
                }
            }
        }
        return false;
    }

    /**
     * Writes the decoded bytes to out and returns true when the line is complete, or false when it
     * ends in a soft break.
     */
    private static boolean decodeQuotedPrintable(final String in, OutputStream out) throws IOException {
        if (in == null) {
            throw new IOException();
        }
        final int len = in.length();
        for (int i = 0; i < len; i++) {
            char c = in.charAt(i);
            if (c == '=') {
                if (i + 1 == len) {
                    // Soft line break: the value continues on the next line
                    return false;
                }
                if (i + 2 == len) {
                    throw new IOException();
                }
                char c1 = in.charAt(i + 1);
                char c2 = in.charAt(i + 2);
                int d1 = Character.digit(c1, 16);
                if (d1 == -1) {
                    throw new IOException();
                }
                int d2 = Character.digit(c2, 16);
                if (d2 == -1) {
                    throw new IOException();
                }
                // Two hex digits form one byte: "=4A" gives 4 * 16 + 10 = 74.
                d2 += (d1 << 4);
                out.write(d2);
                i += 2;
            } else {
                // Plain characters are written as single bytes, because OutputStream.write keeps
                // only the low 8 bits.
                out.write(c);
            }
        }
        return true;
    }


    /**
     * Puts CRLF only between entries, so an empty list gives an empty string.
     */
    private String joinLines() {
        final StringBuilder builder = new StringBuilder();
        for (String line : lines) {
            if (builder.length() > 0) {
                builder.append("\r\n");
            }
            builder.append(line);
        }
        return builder.toString();
    }

    public final String readContent(final String url) {
        // A null or empty url gives null, and a url that is not a content: URI is returned
        // unchanged without being read.
        if (TextUtils.isEmpty(url)) {
            return null;
        } else if (url.startsWith("content:")) {
            FileInputStream inputStream = null;
            try {
                final Context context = App.getInstance();
                final Uri uri = Uri.parse(url);
                final AssetFileDescriptor afd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
                inputStream = afd.createInputStream();
                final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                parseVCard(reader);
                return joinLines();
            } catch (Throwable ex) {
                return null;
            } finally {
                // inputStream is still null here if opening failed before it was assigned.
                AndroidUtils.closeQuietly(inputStream);
            }
        } else {
            return url;
        }
    }
}
