package ru.pelraro.jproto.base;

/**
 * Base of every protocol request; T is the response type the request is answered with.
 */
public abstract class BaseRequest<T extends BaseResponse> {
}
