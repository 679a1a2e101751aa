/*
 * Lets a response reach its owning service's request, response, data and class descriptors without
 * knowing the generic types; WrapperService implements it.
 */
package pl.brarerix.mojeing.communication.service.wrapper.wrapperservice;

public interface IWrapperService {
	
	Class getReqDataClass();
	Class getRspDataClass();
	Class getRspClass();
	
	WrapperServiceReq getReq();
	WrapperServiceReqData getReqData();
	WrapperServiceRsp getRsp();
	WrapperServiceRspData getRspData();
}
