/*
 * Holds the files to send. The single-item constructor wraps the item in an immutable one-element
 * list, and any list is kept as passed.
 */
package com.cyrevia.mobile.ui.send.data;

import com.cyrevia.mobile.ui.send.SendItem;

import java.util.Collections;
import java.util.List;

/**
 * Files to send, one item each.
 */
public class FileSendData extends SendData {
    public final List<SendItem> items;

    public FileSendData(SendItem item) {
        this(Collections.singletonList(item));
    }

    public FileSendData(List<SendItem> items) {
        this.items = items;
    }
}
