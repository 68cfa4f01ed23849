/*
 * Groups subclasses of Voip2.VoipException whose no-argument constructors each supply a fixed
 * message, so callers can tell failure kinds apart by type yet catch them all as one.
 */
package ru.pelraro.voip2;

public class VoipException2 {
    /**
     * Because these extend Voip2.VoipException, a catch around VoipBuilder2.Create, which declares
     * that type, also receives them.
     */
    public static class LoadLibrary extends Voip2.VoipException {
        public LoadLibrary()                { super("Load native VoIP library error!"); }
    }
    public static class NoNeonInstructionSet extends Voip2.VoipException {
        public NoNeonInstructionSet()       { super("Load native library error: no neon instruction set!"); }
    }
    public static class CreateError  extends Voip2.VoipException {
        public CreateError()                { super("CreateError");     }
    }
    public static class PermissionDeniedRecordAudio  extends Voip2.VoipException {
        public PermissionDeniedRecordAudio()  { super("PermissionDeniedRecordAudio");     }
    }
    public static class PermissionDeniedRecordVideo  extends Voip2.VoipException {
        public PermissionDeniedRecordVideo()  { super("PermissionDeniedRecordVideo");     }
    }
        
}
