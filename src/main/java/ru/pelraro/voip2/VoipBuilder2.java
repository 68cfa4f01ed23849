/*
 * Forwards each static call unchanged to the same-named static method of VoipImpl2, covering
 * engine creation from a Context, data directory and config string, crash-dump listing, NEON and
 * video support checks, and teardown.
 */
package ru.pelraro.voip2;

import android.content.Context;

public final class VoipBuilder2 {
    public static Voip2 Create(final Context context, final String dataDir, final String config) throws Voip2.VoipException {
        return VoipImpl2.Create(context, dataDir, config);
    }

    public static String[] GetCrashDumpFiles(final Context context) {
        return VoipImpl2.GetCrashDumpFiles(context);
    }

    public static boolean HasNeon() {
        return VoipImpl2.HasNeon();
    }

    public static boolean VideoSupported() { return VoipImpl2.VideoSupported(); }

    public static void Destroy() {
        VoipImpl2.Destroy();
    }
}
