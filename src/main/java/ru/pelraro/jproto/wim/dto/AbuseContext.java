/*
 * The two places an abuse report can refer to.
 */
package ru.pelraro.jproto.wim.dto;

/**
 * Where reported abuse was seen.
 */
public enum AbuseContext {
    chat,
    profile
}
