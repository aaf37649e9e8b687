package com.cq1080.rest;

import lombok.Getter;

/**
 * Stand-in for the framework's rest module: an error that carries the code the API answers with.
 */
@Getter
public class APIError extends RuntimeException {
    private final int code;

    public APIError(int code, String message) {
        super(message);
        this.code = code;
    }

    public static void e(int code, String message) {
        throw new APIError(code, message);
    }
}
