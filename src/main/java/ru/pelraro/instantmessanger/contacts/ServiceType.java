package ru.pelraro.instantmessanger.contacts;

/**
 * The network a contact belongs to.
 */
public enum ServiceType {
    ICQ, FACEBOOK, GOOGLE_TALK, ODNOKLASSNIKI
}
