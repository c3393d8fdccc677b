// Stand-in for NanoHTTPD 3.x's org.nanohttpd.protocols.http.IHTTPSession, wrapping a NanoHTTPD 2.3.1 session.
package org.nanohttpd.protocols.http;

import org.nanohttpd.protocols.http.request.Method;
import org.nanohttpd.protocols.http.response.Status;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class IHTTPSession {
    private final fi.iki.elonen.NanoHTTPD.IHTTPSession session;

    IHTTPSession(fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
        this.session = session;
    }

    public Method getMethod() {
        return session.getMethod() == null ? null : Method.valueOf(session.getMethod().name());
    }

    public Map<String, String> getHeaders() {
        return session.getHeaders();
    }

    public void parseBody(Map<String, String> files) throws IOException, NanoHTTPD.ResponseException {
        try {
            session.parseBody(files);
        } catch (fi.iki.elonen.NanoHTTPD.ResponseException e) {
            boolean badRequest = e.getStatus() == fi.iki.elonen.NanoHTTPD.Response.Status.BAD_REQUEST;
            // Any status but 400 becomes 500 here, while NanoHTTPD 3.x keeps the thrown status.
            throw new NanoHTTPD.ResponseException(badRequest ? Status.BAD_REQUEST : Status.INTERNAL_ERROR, e.getMessage());
        }
    }

    public Map<String, List<String>> getParameters() {
        return session.getParameters();
    }
}
