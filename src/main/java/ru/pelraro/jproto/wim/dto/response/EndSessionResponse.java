package ru.pelraro.jproto.wim.dto.response;

/**
 * Класс для ответа на аннулирование сессии.
 * Не содержит свойств.
 */
public class EndSessionResponse extends WimResponse {
}
