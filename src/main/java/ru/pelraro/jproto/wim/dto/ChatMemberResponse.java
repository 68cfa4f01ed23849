/*
 * Serializable record holding only the member's sn field.
 */
package ru.pelraro.jproto.wim.dto;

import java.io.Serializable;

/**
 * One member of a group chat as the server lists it.
 */
public class ChatMemberResponse implements Serializable {
    public String sn;
}
