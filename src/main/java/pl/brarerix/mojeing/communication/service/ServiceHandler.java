/*
 * The callback contract that receives a WrapperService after that service has handled its reply or
 * its error.
 */
package pl.brarerix.mojeing.communication.service;

import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperService;

public interface ServiceHandler {
	
	public void handle(WrapperService service);

}
