package pl.brarerix.mojeing.communication.event;

import pl.brarerix.mojeing.AppConstants;
import pl.brarerix.mojeing.utils.JsEscaper;

/**
 * A server answer handed to the page: the success twin of HttpErrorEvent.
 */
public class HttpEvent extends JsEvent {
    private String id;
    private String code;
    private String status;
    private String headersText;
    private String rspData;

    public HttpEvent(String id, String code, String status, String headersText, String rspData) {
        this.id = id;
        this.code = code;
        this.status = status;
        this.headersText = headersText;
        this.rspData = rspData;
    }

    public synchronized String toJsString() {
        // Each value is escaped, since the headers and the body are JSON text with quotes of
        // their own, e.g. nXMLHTTPRequestListener.onresponse('7', '200', 'OK', '{...}', '{...}').
        JsEscaper escaper = JsEscaper.getInstance();
        return String.format(AppConstants.jsCxhrSuccessCallback + "('%1$s', '%2$s', '%3$s', '%4$s', '%5$s')",
                escaper.escape(id), escaper.escape(code), escaper.escape(status),
                escaper.escape(headersText), escaper.escape(rspData));
    }
}
