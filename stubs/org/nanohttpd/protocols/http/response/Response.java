// Stand-in for NanoHTTPD 3.x's org.nanohttpd.protocols.http.response.Response, a NanoHTTPD 2.3.1 response.
package org.nanohttpd.protocols.http.response;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

public class Response extends fi.iki.elonen.NanoHTTPD.Response {
    private Response(IStatus status, String mimeType, byte[] body) {
        super(status, mimeType, new ByteArrayInputStream(body), body.length);
    }

    public static Response newFixedLengthResponse(String msg) {
        return newFixedLengthResponse(fi.iki.elonen.NanoHTTPD.Response.Status.OK, "text/html; charset=UTF-8", msg);
    }

    public static Response newFixedLengthResponse(IStatus status, String mimeType, String msg) {
        // A null msg throws here; NanoHTTPD sends an empty body instead.
        return new Response(status, mimeType, msg.getBytes(StandardCharsets.UTF_8));
    }
}
