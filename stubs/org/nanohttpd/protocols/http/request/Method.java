// Stand-in for NanoHTTPD 3.x's org.nanohttpd.protocols.http.request.Method (the methods NanoHTTPD 2.3.1 knows).
package org.nanohttpd.protocols.http.request;

public enum Method {
    GET, PUT, POST, DELETE, HEAD, OPTIONS, TRACE, CONNECT, PATCH, PROPFIND, PROPPATCH, MKCOL, MOVE, COPY, LOCK, UNLOCK
}
