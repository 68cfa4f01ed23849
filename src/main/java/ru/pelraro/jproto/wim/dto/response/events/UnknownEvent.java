/*
 * Event built around a raw type string instead of a parsed EventType. The string is fixed at
 * construction, and toString prints it along with the base seqNum and type.
 */
package ru.pelraro.jproto.wim.dto.response.events;

public class UnknownEvent extends Event {
    private final String typeString;
    private String json;

    public UnknownEvent(String typeString) {
        this.typeString = typeString;
    }

    public String getTypeString() {
        return typeString;
    }

    @Override
    public String toString() {
        return "UnknownEvent type=" + typeString + " {" + super.toString() + "}";
    }
}
