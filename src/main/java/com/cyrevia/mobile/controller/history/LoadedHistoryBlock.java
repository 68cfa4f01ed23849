/*
 * Holds one loaded page of history for a HistoryBlock: the messages, a persons list, several
 * message and history id markers, an unread count, and an optional patch list with its version.
 * Instances are made only through Builder, whose public fields are set and then passed to build().
 * The constructor copies every field and sorts the messages by history id. All fields except patch
 * and patchVersion are final after construction.
 */
package com.cyrevia.mobile.controller.history;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.jproto.wim.dto.RobustoMessage;
import ru.pelraro.jproto.wim.dto.response.GetHistoryResponse;
import ru.pelraro.jproto.wim.dto.response.Person;

public class LoadedHistoryBlock {

    private static final Comparator<RobustoMessage> historyIdComparator = new Comparator<RobustoMessage>() {
        @Override
        public int compare(RobustoMessage lhs, RobustoMessage rhs) {
            // Longs.compare returns -1, 0 or 1 and avoids the overflow that subtracting two longs
            // could cause.
            return com.google.common.primitives.Longs.compare(lhs.getHistoryId(), rhs.getHistoryId());
        }
    };
    final HistoryBlock block;
    final List<Person> persons;
    final List<RobustoMessage> messages;
    final long newerMsgId;
    final long olderMsgId;
    final long fromHistoryId;
    final long toHistoryId;
    final long nextHistoryId;
    final long lastMsgId;
    final int unreadCount;
    List<GetHistoryResponse.PatchItem> patch;
    String patchVersion;

    private LoadedHistoryBlock(Builder builder) {
        this.block = builder.block;
        this.messages = builder.messages;
        this.newerMsgId = builder.newerMsgId;
        this.olderMsgId = builder.olderMsgId;
        this.fromHistoryId = builder.fromHistoryId;
        this.toHistoryId = builder.toHistoryId;
        this.nextHistoryId = builder.nextHistoryId;
        this.lastMsgId = builder.lastMsgId;
        this.unreadCount = builder.unreadCount;
        this.persons = builder.persons;
        this.patch = builder.patch;
        this.patchVersion = builder.patchVersion;
        // Sorts in place the same list the builder holds, ascending by history id, so the
        // builder's list changes too. messages must be non-null and modifiable, or this throws.
        Collections.sort(messages, historyIdComparator);
    }

    public static final class Builder {

        public HistoryBlock block;
        public List<Person> persons;
        public List<RobustoMessage> messages;
        public long newerMsgId;
        public long olderMsgId;
        public long fromHistoryId;
        public long toHistoryId;
        public int unreadCount;
        public long lastMsgId;
        public long nextHistoryId;
        public List<GetHistoryResponse.PatchItem> patch;
        public String patchVersion;

        /**
         * Each call builds a new object over the same lists and sorts the shared messages list
         * again.
         */
        public final LoadedHistoryBlock build() {
            return new LoadedHistoryBlock(this);
        }

    }
}
