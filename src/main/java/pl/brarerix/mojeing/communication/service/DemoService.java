/*
 * Wraps a ready-made HTTP reply. The constructor fills an HttpRsp with the given data, a JSON
 * Content-Type header, status OK and code 200. setId later stamps an id onto that same response
 * object, so the id is set on whichever HttpRsp is current at the time of the call.
 */
package pl.brarerix.mojeing.communication.service;

import pl.brarerix.mojeing.communication.model.HttpRsp;

public class DemoService {

	private HttpRsp httpRsp;
	private String name;

	public DemoService(String name, String data) {
		this.name = name;
		this.httpRsp = new HttpRsp();
		this.httpRsp.setRspData(data);
		String headersText = "{\"Content-Type\":\"application/json\"}";
		this.httpRsp.setHeadersText(headersText);
		this.httpRsp.setStatus("OK");
		this.httpRsp.setCode("200");
	}

	public HttpRsp getHttpRsp() {
		return httpRsp;
	}
	
	public void setHttpRsp(HttpRsp httpRsp) {
		this.httpRsp = httpRsp;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setId(String id) {
		httpRsp.setId(id);
	}
}
