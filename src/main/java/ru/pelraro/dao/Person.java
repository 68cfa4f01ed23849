/*
 * Holds one PERSON row: sn is the primary key and name is the display name, which may be null.
 */
package ru.pelraro.dao;

/**
 * The last known display name of a message sender, keyed by the sender id.
 */
public class Person {
    public String sn;
    public String name;

    public Person(String sn, String name) {
        this.sn = sn;
        this.name = name;
    }
}
