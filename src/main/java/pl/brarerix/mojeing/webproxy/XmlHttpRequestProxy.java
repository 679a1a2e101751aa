/*
 * Carries page XMLHttpRequest traffic to native HTTP: sendHandler parses a JSON request, refuses
 * URLs whose last path segment names a wrapper-only service, and otherwise hands an XhrRequestData
 * to HttpInvoker with this proxy as listener. Replies come back through httpInvocationSuccess or
 * httpInvocationError and, like refusals, are posted on the default EventBus tagged with the
 * request id.
 */
package pl.brarerix.mojeing.webproxy;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import pl.brarerix.mojeing.communication.event.HttpErrorEvent;
import pl.brarerix.mojeing.communication.event.HttpEvent;
import pl.brarerix.mojeing.communication.http.HttpInvocationListener;
import pl.brarerix.mojeing.communication.http.HttpInvoker;
import pl.brarerix.mojeing.communication.model.HttpRsp;
import pl.brarerix.mojeing.communication.model.XhrRequestData;
import pl.brarerix.mojeing.utils.JsEscaper;
import pl.brarerix.mojeing.utils.Logger;

public class XmlHttpRequestProxy implements HttpInvocationListener {
	private final String TAG = XmlHttpRequestProxy.class.getSimpleName();
	Context mContext;
	/**
	 * Path segments that must not be sent over HTTP; a request whose URL ends in one gets an
	 * unsupported-service error event instead.
	 */
	protected List<String> wrapperOnlyServices;

	XmlHttpRequestProxy(Context context) {
		mContext = context;
		wrapperOnlyServices = new ArrayList<String>();
		wrapperOnlyServices.add("renmobigetdevinfo");
		wrapperOnlyServices.add("renmobigetrate");
	}

	public void sendHandler(String requestJson) {
		Logger.debug(TAG, "sendHandler str: " + requestJson);
		Logger.debug(TAG, "------------------- SPEEDTEST sendHandler");
		try {
			JSONObject o = new JSONObject(requestJson);

			// Absent keys keep these defaults: empty strings, and null headers.
			String id = "";
			String method = "";
			String url = "";
			Map<String, Object> headers = null;
			String data = "";

			if (o.has("id")) {
				id = o.getString("id");
				Logger.debug(TAG, "------------------- SPEEDTEST id: " + id);
			}

			if (o.has("method")) {
				method = o.getString("method");
			}

			if (o.has("url")) {
				url = o.getString("url");
			}

			if (o.has("headers")) {
				// headers arrives as a JSON string inside the request, so it is parsed a second
				// time.
				String headersStr = o.getString("headers");
				headers = JsEscaper.parseHeaders(new JSONObject(headersStr));
			}

			if (o.has("data")) {
				data = o.getString("data");
			}

			boolean shouldProcceed = true;

			for (String service : wrapperOnlyServices) {
				List<String> items = new ArrayList<String>(Arrays.asList(url.split("/")));

				if (items.size() > 1) {
					if (items.get(items.size() - 1).equals(service)) {
						shouldProcceed = false;
					}
				}
			}

			if (shouldProcceed) {
				XhrRequestData xhrRequestData = new XhrRequestData(id, method, url, headers, data);
				new HttpInvoker(mContext, this).send(xhrRequestData);
			} else {
				EventBus.getDefault().post(new HttpErrorEvent().createUnsupportedServiceError(id));
			}

		} catch (JSONException e) {
			// Malformed JSON is only logged; no event is posted for the request.
			Logger.error(TAG, "JSONException", e);
		}
	}

	public void abortHandler(String data) {
		Logger.debug(TAG, "abortHandler str: " + data);
	}

	@Override
	public void httpInvocationSuccess(HttpRsp response) {
		Logger.debug(TAG, "------------------- SPEEDTEST httpInvocationSuccess id: " + response.getId());
		EventBus.getDefault().post(new HttpEvent(response.getId(), response.getCode(), response.getStatus(), response.getHeadersText(), response.getRspData()));
	}

	@Override
	public void httpInvocationError(HttpRsp response) {
		String msg = response.getMsg();

		// Falls back to the status text when the response message is null or empty.
		if (msg == null || msg.isEmpty()) {
			msg = response.getStatus();
		}

		EventBus.getDefault().post(new HttpErrorEvent(response.getCode(), msg, response.getId()));
	}
}
