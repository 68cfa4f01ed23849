/*
 * A plain row object whose id stays null until insert, while dao is set when ChatInfoDao attaches
 * it and is left out of Java serialization.
 */
package ru.pelraro.dao;

/**
 * Stored details of a group chat.
 */
public class ChatInfo {
    public Long id;
    public boolean locked;
    public transient ChatInfoDao dao;

    public ChatInfo(Long id, boolean locked) {
        this.id = id;
        this.locked = locked;
    }
}
