/*
 * Turns a saved string back into a new theme object on each call.
 */
package ru.pelraro.sound;

/**
 * Reads sound themes saved in preferences.
 */
public final class SoundThemes {
    private SoundThemes() {
    }

    /** The theme saved as its type name; null for an empty or unknown value. */
    public static SoundTheme parse(String saved) {
        // Exact, case-sensitive match on the constant name: "custom" gives a custom theme, while
        // "Custom" gives null.
        for (SoundThemeType type : SoundThemeType.values())
            if (type.name().equals(saved))
                return new SoundTheme(type);
        return null;
    }
}
