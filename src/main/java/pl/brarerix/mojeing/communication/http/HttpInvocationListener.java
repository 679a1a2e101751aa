/*
 * Callback pair through which HttpInvoker hands each finished response to its caller on the main
 * thread.
 */
package pl.brarerix.mojeing.communication.http;

import pl.brarerix.mojeing.communication.model.HttpRsp;

public interface HttpInvocationListener {
    void httpInvocationSuccess(HttpRsp rsp);
    void httpInvocationError(HttpRsp rsp);
}
