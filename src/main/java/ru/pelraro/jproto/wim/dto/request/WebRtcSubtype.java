/*
 * Maps signalling subtypes to the names held in their ParamName annotations. selectByName scans
 * the enum's declared fields by reflection and returns the constant whose annotation matches, or
 * null if none does. toString reads the annotation on the constant's own field, so for example
 * KeepAlive prints "KEEP_ALIVE".
 */
package ru.pelraro.jproto.wim.dto.request;

import java.lang.reflect.Field;

import ru.pelraro.toolkit.serialization.annotation.ParamName;

public enum WebRtcSubtype {
    @ParamName("INVITE") Invite,
    @ParamName("ACCEPT") Accept,
    @ParamName("DECLINE") Decline,
    @ParamName("ERROR") Error,
    @ParamName("INCOMPATIBLE_VERSION") IncompatibleVersion,
    @ParamName("NO_HARDWARE") NoHardware,
    @ParamName("BUSY") Busy,
    @ParamName("SIGNALLING_DATA") SignallingData,
    @ParamName("HANDLED_BY_ANOTHER_INSTANCE") HandledByAnotherInstance,
    @ParamName("KEEP_ALIVE") KeepAlive,
    @ParamName("RINGING") Ringing
    ;

    public static WebRtcSubtype selectByName(String name) {
        for(Field f : WebRtcSubtype.class.getDeclaredFields()) {
            ParamName attr = f.getAnnotation(ParamName.class);
            // Fields without the annotation are skipped.
            if(attr != null) {
                // The match is exact and case-sensitive, and a null name matches nothing, so the
                // method returns null.
                if(attr.value().equals(name)) {
                    try {
                        // Static fields are read with a null target.
                        return (WebRtcSubtype) f.get(null);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return null;
    }

    @Override
    public final String toString() {
        try {
            // Enum constants are public fields, so getField finds each one by name(). If that
            // fails, the catch only logs and the method returns null.
            return WebRtcSubtype.class.getField(name()).getAnnotation(ParamName.class).value();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }
}
