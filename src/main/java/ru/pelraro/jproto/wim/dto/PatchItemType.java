/*
 * Whether a history patch deletes or modifies a message.
 */
package ru.pelraro.jproto.wim.dto;

/**
 * Kind of change a history patch makes to a stored message.
 */
public enum PatchItemType {
    delete,
    modify
}
