/*
 * Holds one group row: an id that stays null until the row is inserted, and its text.
 */
package ru.pelraro.dao;

/**
 * A group of messages sent together, with the text shown for the group.
 */
public class MessageGroup {
    public Long id;
    public String text;

    public MessageGroup() {}

    public MessageGroup(Long id, String text) {
        this.id = id;
        this.text = text;
    }
}
