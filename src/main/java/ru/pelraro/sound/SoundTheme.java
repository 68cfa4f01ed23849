/*
 * Immutable wrapper of a theme type. toString gives the type name, the form SoundThemes.parse
 * reads back.
 */
package ru.pelraro.sound;

/**
 * A set of sounds for the app's events.
 */
public final class SoundTheme {
    private final SoundThemeType type;

    public SoundTheme(SoundThemeType type) {
        this.type = type;
    }

    public SoundThemeType getType() {
        return type;
    }

    @Override
    public String toString() {
        return type.name();
    }
}
