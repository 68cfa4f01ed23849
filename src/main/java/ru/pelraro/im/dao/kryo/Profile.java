/*
 * Serializable, so the whole object can be written out; nickname is its only data.
 */
package ru.pelraro.im.dao.kryo;

import java.io.Serializable;

/**
 * A stored profile as the account list shows it.
 */
public class Profile implements Serializable {
    public String nickname;
}
