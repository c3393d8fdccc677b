// Stand-in for NanoHTTPD 3.x's org.nanohttpd.protocols.http.NanoHTTPD, handing on to NanoHTTPD 2.3.1 (fi.iki.elonen).
package org.nanohttpd.protocols.http;

import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;

import java.io.IOException;

public abstract class NanoHTTPD {
    public static final String MIME_PLAINTEXT = "text/plain";
    private final fi.iki.elonen.NanoHTTPD server;

    public static class ResponseException extends Exception {
        private final Status status;

        public ResponseException(Status status, String message) {
            super(message);
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    public NanoHTTPD(int port) {
        server = new fi.iki.elonen.NanoHTTPD(port) {
            @Override
            public fi.iki.elonen.NanoHTTPD.Response serve(fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
                return NanoHTTPD.this.serve(new org.nanohttpd.protocols.http.IHTTPSession(session));
            }
        };
    }

    public void start() throws IOException {
        server.start();
    }

    public void stop() {
        server.stop();
    }

    /**
     * Abstract in this stub, so each subclass must supply it, unlike NanoHTTPD 3.x, whose default
     * serve answers 404 Not Found.
     */
    public abstract Response serve(IHTTPSession session);
}
