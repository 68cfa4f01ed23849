/*
 * Code and reason of a JSON-RPC status; the private fields are filled by deserialization and read
 * through getters.
 */
package ru.pelraro.jproto.wim.dto;

/**
 * Status of a JSON-RPC answer: 20000 (or 200) is success.
 */
public class RobustoStatus {
    private int code;
    private String reason;

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }
}
