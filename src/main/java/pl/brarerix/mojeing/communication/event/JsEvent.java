/*
 * Base for events sent to the JavaScript side: each subclass produces its script text through
 * toJsString, and any event can carry an optional HttpInvocationListener.
 */
package pl.brarerix.mojeing.communication.event;

import pl.brarerix.mojeing.communication.http.HttpInvocationListener;

public abstract class JsEvent {
    /**
     * Stays null unless setHttpInvokerListener is called.
     */
    protected HttpInvocationListener httpInvokerListener = null;

    protected JsEvent() {

    }

    public HttpInvocationListener getHttpInvokerListener() {
        return httpInvokerListener;
    }

    public void setHttpInvokerListener(HttpInvocationListener httpInvokerListener) {
        this.httpInvokerListener = httpInvokerListener;
    }

    public abstract String toJsString();
}
