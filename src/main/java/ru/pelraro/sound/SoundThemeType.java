/*
 * Constant names are the saved preference values, so renaming one breaks saved themes.
 */
package ru.pelraro.sound;

/**
 * Kinds of sound themes: the built-in one or one set up by the user.
 */
public enum SoundThemeType {
    standard, custom
}
