// Stand-in for NanoHTTPD 3.x's org.nanohttpd.protocols.http.response.Status: the statuses the app answers with.
package org.nanohttpd.protocols.http.response;

public enum Status implements fi.iki.elonen.NanoHTTPD.Response.IStatus {
    /**
     * Only these two; NanoHTTPD's Status holds many more.
     */
    BAD_REQUEST(400, "Bad Request"), INTERNAL_ERROR(500, "Internal Server Error");

    private final int code;
    private final String description;

    Status(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public int getRequestStatus() {
        return code;
    }

    @Override
    public String getDescription() {
        return code + " " + description;
    }
}
