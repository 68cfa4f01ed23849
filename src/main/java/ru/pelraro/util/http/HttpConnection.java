/*
 * Holds the checked exception that reports a server status; status 500, for example, gives the
 * message "Server status 500".
 */
package ru.pelraro.util.http;

/**
 * HTTP access; a server's refusal comes as a {@link ServerException} with its status.
 */
public final class HttpConnection {
    public static class ServerException extends Exception {
        public ServerException(int status) {
            super("Server status " + status);
        }
    }
}
