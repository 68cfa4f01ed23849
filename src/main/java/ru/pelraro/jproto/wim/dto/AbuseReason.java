/*
 * The reasons a contact can be reported for.
 */
package ru.pelraro.jproto.wim.dto;

/**
 * Why a contact is reported.
 */
public enum AbuseReason {
    spam,
    porn,
    violation,
    other
}
