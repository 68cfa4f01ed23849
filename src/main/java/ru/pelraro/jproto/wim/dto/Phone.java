/*
 * Immutable pair of a phone number and its type label, set once in the constructor and read
 * through getters.
 */
package ru.pelraro.jproto.wim.dto;

/**
 * A phone number of a contact with its kind (mobile, home, ...).
 */
public class Phone {
    private String number;
    private String type;

    public Phone(String number, String type) {
        this.number = number;
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }
}
