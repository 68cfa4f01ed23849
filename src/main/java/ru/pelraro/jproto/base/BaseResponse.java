package ru.pelraro.jproto.base;

/**
 * Base of every protocol response.
 */
public abstract class BaseResponse {
}
