/*
 * Reads the data section; of its fields, only trans_id has a getter, getTransId.
 */
package ru.pelraro.jproto.wim.dto.response;

import ru.pelraro.jproto.wim.parser.SectionName;

@SectionName("data")
public class ValidatePhoneResponse extends WimResponse {

    private String[] call_regex;
    private String code_regex;
    private String key_regex;
    private int ivr_timeout;
    private String msisdn;
    private String trans_id;


    public String getTransId() {
        return trans_id;
    }
}
