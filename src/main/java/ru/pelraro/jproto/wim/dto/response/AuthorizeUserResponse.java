/*
 * Empty reply type; it carries only what WimResponse itself holds.
 */
package ru.pelraro.jproto.wim.dto.response;

public class AuthorizeUserResponse extends WimResponse {
}
