/*
 * Serial names that tag background tasks; ThreadPool routes the DAO, NETWORK, SHORT_TASK and MASKS
 * serials to its own executors.
 */
package ru.pelraro.util.concurrency;

public final class BackgroundSerial {

    public static final String NETWORK = "NETWORK";
    public static final String DAO = "DAO";
    public static final String SHORT_TASK = "SHORT_TASK";
    public static final String MASKS = "MASKS";
    public static final String CONTENT_CACHE = "CONTENT_CACHE";


    private BackgroundSerial() {
    }
}
