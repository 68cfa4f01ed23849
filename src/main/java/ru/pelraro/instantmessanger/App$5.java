package ru.pelraro.instantmessanger;

import ru.pelraro.toolkit.threads.TaskExecutor;
import ru.pelraro.sound.SoundManager;
import ru.pelraro.sound.SoundTheme;
import ru.pelraro.sound.SoundThemeType;
import ru.pelraro.sound.SoundThemes;

final class App$5 implements Runnable {
    final App app;

    App$5(App app) {
        this.app = app;
    }

    @Override
    public final void run() {
        SoundManager soundManager = this.app.soundManager;
        TaskExecutor.checkThread();
        // Preparation runs before any theme is parsed or applied, and checkThread is called first
        // so the manager is only touched from the expected thread.
        soundManager.prepare();
        SoundTheme theme = SoundThemes.parse(App.getPrefs().getString("sound_theme", ""));
        if (theme == null) {
            theme = SoundManager.getDefaultTheme();
        }
        if (theme.getType() == SoundThemeType.custom) {
            soundManager.customTheme = theme;
        } else {
            // A non-custom theme is active, but the saved custom theme is still loaded so it stays
            // available later; it may be null if nothing is stored.
            soundManager.customTheme = SoundThemes.parse(App.getPrefs().getString("custom_sound_theme", ""));
        }
        soundManager.setTheme(theme);
        // The listener is registered last, so preference changes only reach the manager once its
        // theme is set.
        App.getPrefs().registerOnSharedPreferenceChangeListener(soundManager);
    }
}
