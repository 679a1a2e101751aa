/*
 * Immutable holder of a service name and its request-data, response and response-data classes,
 * which concrete services build and WrapperService reads in its constructor. The generic
 * parameters tie the three classes together at the call site, while WrapperService takes it as a
 * raw type.
 */
package pl.brarerix.mojeing.communication.service.wrapper.wrapperservice;

public class WrapperServiceSubclass<ReqData, Rsp, RspData> {
	
	private String serviceName;
	private Class<ReqData> reqDataClass;
	private Class<Rsp> rspClass;
	private Class<RspData> rspDataClass;

	public WrapperServiceSubclass(String serviceName, Class<ReqData> reqDataClass, Class<Rsp> rspClass, Class<RspData> rspDataClass) {
		this.serviceName = serviceName;
		this.reqDataClass = reqDataClass;
		this.rspClass= rspClass;
		this.rspDataClass= rspDataClass;
	}
	
	public String getServiceName() { return serviceName; }
	public Class<ReqData> getReqDataClass() { return reqDataClass; }
	public Class<Rsp> getRspClass() { return rspClass; }
	public Class<RspData> getRspDataClass() { return rspDataClass; }
}
