/*
 * City, state and country of an address, with no accessors.
 */
package ru.pelraro.jproto.wim.dto.request;

/**
 * A postal address of a profile.
 */
public class Address {
    private String city;
    private String state;
    private String country;
}
