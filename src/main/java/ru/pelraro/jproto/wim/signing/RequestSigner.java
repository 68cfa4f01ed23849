/*
 * Does two jobs for building requests. toQueryString reflects a request object into a sorted,
 * encoded parameter string, reading fields through read and readField and naming them through
 * wireName. sign appends an HMAC-SHA256 of method, URL and query, made with the key of the bound
 * WimSession. Names come from ParamName first, then WireName, then the Java field name, and enum
 * values are renamed the same way.
 */
package ru.pelraro.jproto.wim.signing;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import ru.pelraro.jproto.wim.WimSession;
import ru.pelraro.toolkit.Util;
import ru.pelraro.toolkit.json.annotation.WireName;
import ru.pelraro.toolkit.serialization.annotation.ParamName;

/**
 * Turns a request's fields into query or form parameters and signs queries with the session key
 * (HMAC-SHA256 over "METHOD&amp;enc(url)&amp;enc(query)", appended as sig_sha256).
 * Fields go by name, static and superclass fields included; transient and null fields are
 * skipped; ParamName or WireName rename; parameters are sorted by name.
 */
public class RequestSigner {
    public enum HttpMethod {
        GET,
        POST
    }

    /**
     * Matches one existing percent escape: a '%' and two hex digits.
     */
    private static final Pattern ESCAPE = Pattern.compile("%[0-9A-Fa-f]{2}");

    private final WimSession session;

    public RequestSigner(WimSession session) {
        this.session = session;
    }

    /**
     * The request's fields as "name=value" pairs joined with '&amp;'.
     */
    public String toQueryString(Object request) {
        List<String[]> params = new ArrayList<>();
        // Walks from the concrete class up to Object, so inherited fields are collected after the
        // subclass's own.
        for (Class<?> type = request.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                addField(params, request, field);
            }
        }
        // Only names are compared, and List.sort is stable, so repeated or nested parameters that
        // share a name keep their order.
        params.sort(Comparator.comparing((String[] param) -> param[0]));
        StringBuilder sb = new StringBuilder();
        for (String[] param : params) {
            // Names are written as they are; only the values were encoded, in addField.
            sb.append(sb.length() == 0 ? "" : "&").append(param[0]).append('=').append(param[1]);
        }
        return sb.toString();
    }

    /**
     * The query followed by its signature made with the session key.
     */
    public String sign(HttpMethod method, String url, String query) {
        String base = method.name() + '&' + Util.encode(url) + '&' + Util.encode(query);
        // The signature is appended after the query and is not part of the sorted parameters.
        return query + "&sig_sha256=" + Util.encode(computeSignature(base, session.sessionKey));
    }

    /**
     * Base64 of HMAC-SHA256 of data under key.
     */
    public String computeSignature(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The key is the UTF-8 bytes of sessionKey; a null key makes getBytes throw
            // NullPointerException, which is rethrown below as IllegalStateException.
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Any exception, including a missing algorithm or an invalid key, is rethrown as
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static void addField(List<String[]> params, Object request, Field field) {
        // Synthetic and transient fields never become parameters.
        if (field.isSynthetic() || Modifier.isTransient(field.getModifiers())) {
            return;
        }
        ParamName paramName = field.getAnnotation(ParamName.class);
        // dependsOn names another field of the request; this field is left out only when that
        // field is Boolean.TRUE, and a missing, null or false field keeps it.
        if (paramName != null && !paramName.dependsOn().isEmpty() && Boolean.TRUE.equals(readField(request, paramName.dependsOn()))) {
            return;
        }
        Object value = read(field, request);
        // Null values are left out entirely, so an unset optional field sends nothing.
        if (value == null) {
            return;
        }
        String name = wireName(field);
        // Static final fields take the escape-preserving encodeValue path; every other value is
        // encoded whole.
        boolean constant = Modifier.isStatic(field.getModifiers()) && Modifier.isFinal(field.getModifiers());
        if (paramName != null && paramName.nested()) {
            // Gives one parameter per non-null instance field of the value, all under the outer
            // name, with "inner=value" encoded as the value. For field p holding x=1 and y=2, that
            // is p=enc("x=1") and p=enc("y=2"). Only fields declared on the value's own class are
            // read.
            for (Field inner : value.getClass().getDeclaredFields()) {
                Object innerValue = Modifier.isStatic(inner.getModifiers()) ? null : read(inner, value);
                if (innerValue != null) {
                    params.add(new String[]{name, Util.encode(wireName(inner) + '=' + valueString(innerValue))});
                }
            }
        } else if (value instanceof Collection && paramName != null && paramName.repeated()) {
            // A repeated collection gives one pair per item; a collection without repeated becomes
            // a single comma-joined value through valueString.
            for (Object item : (Collection<?>) value) {
                params.add(new String[]{name, Util.encode(valueString(item))});
            }
        } else {
            params.add(new String[]{name, constant ? encodeValue(valueString(value)) : Util.encode(valueString(value))});
        }
    }

    private static String wireName(Field field) {
        ParamName paramName = field.getAnnotation(ParamName.class);
        WireName wireName = field.getAnnotation(WireName.class);
        return paramName != null ? paramName.value() : wireName != null ? wireName.value() : field.getName();
    }

    private static String valueString(Object value) {
        if (value instanceof Enum) {
            try {
                // Looks up the enum constant as a field, so a ParamName or WireName on the
                // constant renames it; getDeclaringClass also handles constants that have bodies.
                return wireName(((Enum<?>) value).getDeclaringClass().getField(((Enum<?>) value).name()));
            } catch (NoSuchFieldException e) {
                return ((Enum<?>) value).name();
            }
        }
        if (value instanceof Collection) {
            StringBuilder sb = new StringBuilder();
            // Recursive and comma-joined: [a, [b, c]] gives "a,b,c", and an empty collection gives
            // an empty string.
            for (Object item : (Collection<?>) value) {
                sb.append(sb.length() == 0 ? "" : ",").append(valueString(item));
            }
            return sb.toString();
        }
        // Other values use their Java text form, for example 42 or true.
        return String.valueOf(value);
    }

    /**
     * Encodes a constant's value, keeping escapes that are already in it so that nothing is
     * encoded twice (ClientLoginRequest's clientName holds one). Other values are encoded whole.
     */
    private static String encodeValue(String value) {
        StringBuilder sb = new StringBuilder();
        Matcher matcher = ESCAPE.matcher(value);
        int start = 0;
        // For "a%20b c", this produces encode("a") + "%20" + encode("b c"), so the existing escape
        // is kept as it is.
        while (matcher.find()) {
            sb.append(Util.encode(value.substring(start, matcher.start()))).append(matcher.group());
            start = matcher.end();
        }
        return sb.append(Util.encode(value.substring(start))).toString();
    }

    private static Object readField(Object request, String name) {
        // Searches each declaring class up to and including Object; the result is null when no
        // class declares a field of that name.
        for (Class<?> type = request.getClass(); type != null; type = type.getSuperclass()) {
            try {
                return read(type.getDeclaredField(name), request);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Object read(Field field, Object owner) {
        try {
            // setAccessible lets private fields be read, and static fields are read with a null
            // owner.
            field.setAccessible(true);
            return field.get(Modifier.isStatic(field.getModifiers()) ? null : owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
