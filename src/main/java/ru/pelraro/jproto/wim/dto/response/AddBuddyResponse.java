package ru.pelraro.jproto.wim.dto.response;

/**
 * Ответ об успешном добавлении пользователей в список контактов.
 */
public class AddBuddyResponse extends WimResponse {
}
