package ru.pelraro.jproto.wim.dto.response;

/**
 * Класс AttachPhoneResponse содержит в себе результат
 * привязки номера телефона к аккаунту.
 * Собственных полей не содержит.
 */
public class AttachPhoneResponse extends WimResponse {
}
