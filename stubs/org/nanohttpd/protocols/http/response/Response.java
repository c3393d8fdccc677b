// Stand-in for NanoHTTPD 3.x's org.nanohttpd.protocols.http.response.Response, a NanoHTTPD 2.3.1 response.
package org.nanohttpd.protocols.http.response;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

public class Response extends fi.iki.elonen.NanoHTTPD.Response {
    private Response(byte[] body) {
        super(Status.OK, "text/html; charset=UTF-8", new ByteArrayInputStream(body), body.length);
    }

    public static Response newFixedLengthResponse(String msg) {
        return new Response(msg.getBytes(StandardCharsets.UTF_8));
    }
}
