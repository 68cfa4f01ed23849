package ru.pelraro.libverify.api;

/**
 * Stand-in for the libverify phone verification SDK: it takes the number and reports it verified.
 */
public final class VerificationApi {
    /** Why a verification failed. */
    public enum FailReason {
        GENERAL_ERROR
    }

    /** Told how the verification ended. */
    public interface Listener {
        void onVerified(String phone);

        void onFailed(FailReason reason);
    }

    public static void verify(String phone, Listener listener) {
        listener.onVerified(phone);
    }
}
