/*
 * The four delivery states a sent message can be in.
 */
package ru.pelraro.jproto.wim.dto;

/**
 * Delivery state of a sent message.
 */
public enum ImState {
    sending,
    sent,
    delivered,
    failed
}
