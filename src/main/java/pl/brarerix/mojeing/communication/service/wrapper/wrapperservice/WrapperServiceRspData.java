/*
 * Base for response data payloads, inheriting the ResultRsp fields and keeping a public
 * no-argument constructor.
 */
package pl.brarerix.mojeing.communication.service.wrapper.wrapperservice;

import pl.brarerix.mojeing.communication.model.ResultRsp;

public class WrapperServiceRspData extends ResultRsp {
	public WrapperServiceRspData() {
		// overloadable
	}
}
