/*
 * Reports a change of contact id from old to new.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import ru.pelraro.toolkit.json.annotation.FieldName;

public class ReplaceEvent extends Event {
    /**
     * The JSON key is new, which is a Java keyword, so the field is named _new and the FieldName
     * annotation carries the key.
     */
    @FieldName("new")
    private String _new;
    private String old;

    public String getNewContactId() {
        return _new;
    }

    public String getOldContactId() {
        return old;
    }
}
