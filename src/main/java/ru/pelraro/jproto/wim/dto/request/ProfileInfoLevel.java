package ru.pelraro.jproto.wim.dto.request;

/**
 * What level of info the remote site should return.
 */
public enum ProfileInfoLevel {
    /**
     * The lowercase constant names are presumably sent as the parameter values.
     */
    min,
    mid,
    full;
}
