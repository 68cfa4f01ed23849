package ru.pelraro.jproto.wim.dto.response.events;

/**
 * Kinds of group-chat action; Gson matches them by constant name against the method field of
 * ChatEventData.
 */
public enum ChatEventType {
    invite,
    turn_out,
    detached,
    add_members,
    del_members,
    members,
    create,
    modify,
}
