/*
 * Phone reply read from the data section per SectionName; getMsisdn returns the msisdn string.
 */
package ru.pelraro.jproto.wim.dto.response;

import ru.pelraro.jproto.wim.parser.SectionName;

@SectionName("data")
public class NormalizePhoneResponse extends WimResponse {

    private String msisdn;
    private String smsEnabled;

    public String getMsisdn() {
        return msisdn;
    }
}
