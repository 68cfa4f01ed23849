/*
 * Parses every response with one Gson that is set up three ways: a naming strategy that honours
 * WireName and then FieldName, a factory that flattens SectionName sub-objects into their parent,
 * and a deserializer that turns each Event into its concrete class. parse first finds the
 * request's response class by walking its generic superclasses. It then flattens the envelope into
 * a single object, so a field binds the same way whether it sits at the top level or inside data
 * or results.
 */
package ru.pelraro.jproto.wim.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.jproto.base.BaseRequest;
import ru.pelraro.jproto.wim.dto.request.WimRequest;
import ru.pelraro.jproto.wim.dto.response.RobustoResponse;
import ru.pelraro.jproto.wim.dto.response.WimResponse;
import ru.pelraro.jproto.wim.dto.response.events.Event;
import ru.pelraro.jproto.wim.dto.response.events.EventType;
import ru.pelraro.jproto.wim.dto.response.events.UnknownEvent;
import ru.pelraro.toolkit.json.annotation.FieldName;
import ru.pelraro.toolkit.json.annotation.WireName;

/**
 * Reads a response body into the response type of its request.
 * WIM bodies are {"response": {statusCode, statusText, requestId, data}}: the type's fields come
 * from data (and response); JSON-RPC bodies are {status, reqId, results}: fields come from results.
 * A type with {@link SectionName} also reads the keys of the named sub-objects. Events are
 * {type, seqNum, eventData} and become the class their {@link EventType} names.
 */
public class ResponseParser {
    private final Gson gson = new GsonBuilder()
            .setFieldNamingStrategy(field -> {
                // WireName wins over FieldName; with neither, the Java field name is used as the
                // JSON key.
                WireName wireName = field.getAnnotation(WireName.class);
                FieldName fieldName = field.getAnnotation(FieldName.class);
                return wireName != null ? wireName.value() : fieldName != null ? fieldName.value() : field.getName();
            })
            .registerTypeAdapterFactory(new SectionFactory())
            .registerTypeAdapter(Event.class, (JsonDeserializer<Event>) (json, type, context) -> readEvent(json, context))
            .create();

    public <T extends WimResponse> T parse(Reader reader, WimRequest<T> request) {
        // T is read from the request class's generic ancestry, with WimResponse as the fallback
        // when it cannot be resolved.
        @SuppressWarnings("unchecked")
        Class<T> responseType = (Class<T>) responseType(request.getClass());
        // The body is parsed into a tree first. A body that is not an object makes getAsJsonObject
        // throw IllegalStateException, which WimNetwork.execute reports as an unreadable response.
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        JsonObject merged = new JsonObject();
        if (RobustoResponse.class.isAssignableFrom(responseType)) {
            // Top-level keys such as status and reqId go in first; results keys are merged
            // afterwards and overwrite any top-level key of the same name.
            mergeInto(merged, root);
            mergeInto(merged, root.get("results"));
        } else {
            // The response wrapper is unwrapped when present. Its data keys then overwrite
            // same-named keys: {"response":{"statusCode":200,"data":{"x":1}}} is read as
            // statusCode 200, data, and x 1.
            JsonElement response = root.has("response") ? root.get("response") : root;
            mergeInto(merged, response);
            mergeInto(merged, response.getAsJsonObject().get("data"));
        }
        return gson.fromJson(merged, responseType);
    }

    private static Event readEvent(JsonElement json, com.google.gson.JsonDeserializationContext context) {
        JsonObject object = json.getAsJsonObject();
        // A missing type gives an empty name, which matches no EventType, so the event becomes an
        // UnknownEvent.
        String typeName = object.has("type") ? object.get("type").getAsString() : "";
        EventType eventType = eventType(typeName);
        JsonElement data = object.get("eventData");
        JsonObject fields = new JsonObject();
        // Only an object eventData is flattened into the fields; an array eventData is read as
        // sub-events further down.
        if (data != null && data.isJsonObject()) {
            mergeInto(fields, data);
        }
        // seqNum is copied from the envelope after eventData, so it overrides any seqNum inside
        // eventData.
        if (object.has("seqNum")) {
            fields.add("seqNum", object.get("seqNum"));
        }
        if (eventType == null) {
            // An unknown event keeps its raw type name and its eventData as JSON text; json is
            // null when eventData is absent.
            fields.addProperty("typeString", typeName);
            fields.addProperty("json", data == null ? null : data.toString());
            return context.deserialize(fields, UnknownEvent.class);
        }
        // The concrete class is deserialized, not Event, so this deserializer, registered for
        // Event alone, is not entered again. The type is set afterwards because fields holds no
        // key for it.
        Event event = context.deserialize(fields, eventType.clazz);
        event.setEventType(eventType);
        // Each array item is a complete event, read directly as its class without flattening and
        // without seqNum. Items whose type is unknown are dropped, not turned into UnknownEvent.
        if (data != null && data.isJsonArray()) {
            List<Event> subEvents = new ArrayList<>();
            for (JsonElement item : data.getAsJsonArray()) {
                EventType subType = eventType(item.getAsJsonObject().get("type").getAsString());
                if (subType != null) {
                    Event subEvent = context.deserialize(item, subType.clazz);
                    subEvent.setEventType(subType);
                    subEvents.add(subEvent);
                }
            }
            event.setSubEvents(subEvents);
        }
        return event;
    }

    private static EventType eventType(String name) {
        // The match is exact and case-sensitive on the constant name, and no match gives null
        // instead of the exception that valueOf would throw.
        for (EventType type : EventType.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }

    private static void mergeInto(JsonObject target, JsonElement source) {
        // A shallow copy: the entries are shared, not cloned, later merges overwrite same-named
        // keys, and a null or non-object source adds nothing.
        if (source != null && source.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : source.getAsJsonObject().entrySet()) {
                target.add(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * The response type argument a request class gives its BaseRequest.
     */
    static Class<?> responseType(Class<?> requestClass) {
        // Records what each class in the chain binds its type variables to. Take a request class
        // that extends X<FooResponse>, where X<T> extends BaseRequest<T>: at X the binding is T to
        // FooResponse, and at BaseRequest its variable resolves through X's T to FooResponse.
        Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        Type type = requestClass;
        while (type != null) {
            // Every superclass is either a parameterized type or a plain class, so the cast yields
            // its raw class.
            Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
            if (type instanceof ParameterizedType) {
                Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
                TypeVariable<?>[] variables = raw.getTypeParameters();
                for (int i = 0; i < arguments.length; i++) {
                    // An argument that is itself a type variable is resolved through the bindings
                    // recorded lower down; an unbound one maps to null.
                    bindings.put(variables[i], arguments[i] instanceof TypeVariable ? bindings.get(arguments[i]) : arguments[i]);
                }
            }
            if (raw == BaseRequest.class) {
                Type response = bindings.get(raw.getTypeParameters()[0]);
                // An argument that is still a variable or is parameterized is not a Class, so
                // WimResponse is returned.
                return response instanceof Class ? (Class<?>) response : WimResponse.class;
            }
            // getGenericSuperclass keeps the type arguments, and it returns null above Object,
            // which ends the loop.
            type = raw.getGenericSuperclass();
        }
        // Reached when BaseRequest is not an ancestor of the class.
        return WimResponse.class;
    }

    /**
     * Adds the keys of a type's sections to its object before the type is read.
     */
    private static final class SectionFactory implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            // SectionName is @Inherited, so subclasses of an annotated type get this wrapper too;
            // returning null lets Gson choose another adapter.
            final SectionName sections = typeToken.getRawType().getAnnotation(SectionName.class);
            if (sections == null) {
                return null;
            }
            // getDelegateAdapter skips this factory, so the delegate reads the type normally
            // without coming back here.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, typeToken);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    // The whole value is read as a tree so that it can be reshaped before binding.
                    JsonElement element = JsonParser.parseReader(in);
                    if (!element.isJsonObject()) {
                        // A value that is not an object, such as JSON null, goes to the delegate
                        // unchanged.
                        return delegate.fromJsonTree(element);
                    }
                    JsonObject merged = new JsonObject();
                    mergeInto(merged, element);
                    // Paths are applied in order, and each overwrites same-named keys from earlier
                    // paths and from the object's own keys. Path "a->b" on {"a":{"b":{"x":1}}}
                    // adds x=1 at the top level.
                    for (String path : sections.value()) {
                        JsonElement section = element;
                        for (String key : path.split("->")) {
                            // A missing step, or one that is not an object, leaves section null,
                            // so nothing is merged for that path.
                            section = section != null && section.isJsonObject() ? section.getAsJsonObject().get(key) : null;
                        }
                        mergeInto(merged, section);
                    }
                    return delegate.fromJsonTree(merged);
                }
            };
        }
    }
}
