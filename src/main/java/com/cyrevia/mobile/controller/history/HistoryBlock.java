/*
 * Describes a range of one contact's message history as an immutable pair of history ids, with
 * factory methods for the common shapes and value equality. A fromHistoryId of -1 marks an open
 * start, which isOpenStart tests. ofStart and latest set toHistoryId to 0, ofEnd sets
 * fromHistoryId to -1, and empty sets both to 0.
 */
package com.cyrevia.mobile.controller.history;

import ru.pelraro.instantmessanger.contacts.IMContact;

public class HistoryBlock {

    public final IMContact contact;
    public final long fromHistoryId;
    public final long toHistoryId;

    public HistoryBlock(IMContact contact, long fromHistoryId, long toHistoryId) {
        this.contact = contact;
        this.fromHistoryId = fromHistoryId;
        this.toHistoryId = toHistoryId;
    }

    /**
     * Same as ofStart(contact, -1), so the block has an open start and toHistoryId 0.
     */
    public static HistoryBlock latest(IMContact contact) {
        return ofStart(contact, -1L);
    }

    public static HistoryBlock empty(IMContact contact) {
        return new HistoryBlock(contact, 0, 0);
    }

    /**
     * Negative ids such as -1 also return true; only Integer.MAX_VALUE and above return false.
     */
    public static boolean isIntRange(long historyId) {
        return historyId < Integer.MAX_VALUE;
    }

    public static HistoryBlock ofStart(IMContact contact, long fromHistoryId) {
        return new HistoryBlock(contact, fromHistoryId, 0L);
    }

    public static boolean isOpenStart(HistoryBlock historyBlock) {
        return historyBlock.fromHistoryId == -1;
    }

    public static HistoryBlock ofEnd(IMContact contact, long toHistoryId) {
        return new HistoryBlock(contact, -1, toHistoryId);
    }

    /**
     * Also true for empty, where both ids are 0.
     */
    public static boolean isPoint(HistoryBlock historyBlock) {
        return historyBlock.toHistoryId == historyBlock.fromHistoryId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        HistoryBlock that = (HistoryBlock) o;

        // contact must be non-null, since its equals is called directly.
        return fromHistoryId == that.fromHistoryId && toHistoryId == that.toHistoryId && contact.equals(that.contact);

    }

    @Override
    public int hashCode() {
        int result = contact.hashCode();
        // Folds each long into an int by XOR of its high and low 32 bits, the same mixing as
        // Long.hashCode.
        result = 31 * result + (int) (fromHistoryId ^ (fromHistoryId >>> 32));
        result = 31 * result + (int) (toHistoryId ^ (toHistoryId >>> 32));
        return result;
    }
}
