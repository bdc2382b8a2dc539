package com.qualadex.android.network;

import androidx.annotation.NonNull;

/**
 * The result of a network request.
 */
public class Response {

    /** Whether the request succeeded. */
    public boolean successful = false;

    /** The HTTP status code. */
    public int status = 0;

    /** The response body. */
    public String content;

    /** The server's Date header, in seconds. */
    public long time = 0;

    /** A message to show the user when the request failed. */
    public String message;

    public Response() {
    }

    public Response(String message) {
        this.message = message;
    }

    @NonNull
    @Override
    public String toString() {
        return "Response{successful=" + successful + ", status=" + status + ", time=" + time + ", message=" + message + '}';
    }
}
