/*
 * Plain holder with no accessors: association and online values as ints, plus two name strings.
 */
package ru.pelraro.jproto.wim.dto.response.events;

public class Config {
    private int associated;
    private int online;
    private String name;
    private String friendlyName;
}
