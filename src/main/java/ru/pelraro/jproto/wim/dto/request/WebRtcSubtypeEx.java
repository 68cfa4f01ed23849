/*
 * Maps each enum constant to and from its wire string, which is stored in the WireName annotation
 * on the constant's field. selectByName scans the declared fields for a match, and toString reads
 * the annotation back.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.lang.reflect.Field;

import ru.pelraro.toolkit.json.annotation.WireName;

public enum WebRtcSubtypeEx {
	@WireName("MISSED_CALL")
	MISSED_CALL
	;

    /**
     * Returns null when no constant's annotation equals name, including when name is null. Fields
     * without the annotation are skipped.
     */
    public static WebRtcSubtypeEx selectByName(String name) {
        Field[] declaredFields = WebRtcSubtypeEx.class.getDeclaredFields();
        for (Field declaredField : declaredFields) {
            WireName wireName = declaredField.getAnnotation(WireName.class);
            if (wireName != null && wireName.value().equals(name)) {
                try {
                    return (WebRtcSubtypeEx) declaredField.get(null);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public final String toString() {
        try {
            return WebRtcSubtypeEx.class.getField(name()).getAnnotation(WireName.class).value();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return null;
        }
    }
}
