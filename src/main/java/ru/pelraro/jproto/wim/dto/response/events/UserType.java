/*
 * Account kinds, each with a fixed int code from 0 to 4 stored in value.
 */
package ru.pelraro.jproto.wim.dto.response.events;

public enum UserType {
    aim(0),
    icq(1),
    sms(2),
    interop(3),
    imserv(4),
    ;

    public final int value;

    UserType(int userType) {
        this.value = userType;
    }

}
