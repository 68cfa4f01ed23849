/*
 * A message subclass for stored data of an unrecognised kind. It passes the data and contact
 * straight to IMMessage and adds no behaviour.
 */
package ru.pelraro.instantmessanger.robusto;

import ru.pelraro.dao.MessageData;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * A stored message of a kind this version cannot show; it is kept as it came.
 */
public class UnknownMessage extends IMMessage {
    public UnknownMessage(MessageData data, IMContact contact) {
        super(data, contact);
    }
}
