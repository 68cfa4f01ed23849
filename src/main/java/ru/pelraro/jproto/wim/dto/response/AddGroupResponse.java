package ru.pelraro.jproto.wim.dto.response;

/**
 * Этот класс возвращается как ответ об успешном добавлении группы в список контактов.
 */
public class AddGroupResponse extends WimResponse {
}
