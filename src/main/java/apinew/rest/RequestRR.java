/*
 * Pairs an OkHttp Request with a long time value named timeMs; both fields are public, so the
 * getters are not the only way in.
 */
package apinew.rest;

import okhttp3.Request;

public class RequestRR {

    public Request request;
    public long timeMs;

    public RequestRR(Request request, long timeMs) {
        this.request = request;
        this.timeMs = timeMs;
    }

    public Request getRequest() {
        return request;
    }

    public long getTimeMs() {
        return timeMs;
    }

}
