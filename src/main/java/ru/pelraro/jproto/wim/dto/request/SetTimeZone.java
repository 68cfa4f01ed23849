/*
 * Carries one offset value for a "timezone/set" call. The field keeps the capitalised name
 * TimeZoneOffset.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.WimResponse;

public class SetTimeZone extends ApiBasedRequest<WimResponse>{
    private final long TimeZoneOffset;

    public SetTimeZone(long TimeZoneOffset){
        super("timezone/set");
        this.TimeZoneOffset = TimeZoneOffset;
    }
}
