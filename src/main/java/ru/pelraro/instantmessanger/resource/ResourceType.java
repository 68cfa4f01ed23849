/*
 * Maps each resource kind to the type name used for Android resources, for example Color gives
 * "color".
 */
package ru.pelraro.instantmessanger.resource;

public enum ResourceType {
    Drawable {
        @Override
        public final String getType() {
            return "drawable";
        }
    },
    Color {
        @Override
        public final String getType() {
            return "color"; 
        }
    },
    Raw {
        @Override
        public final String getType() {
            return "raw"; 
        }
    }
    ;

    /**
     * Each constant supplies its own resource type name.
     */
    public abstract String getType();
}
