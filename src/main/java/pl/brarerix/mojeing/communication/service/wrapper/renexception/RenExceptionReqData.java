/*
 * This is the request body for RenException, and its errors list is whatever that constructor
 * received, null included.
 */
package pl.brarerix.mojeing.communication.service.wrapper.renexception;

import java.util.List;

import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceReqData;

public class RenExceptionReqData extends WrapperServiceReqData {

    public List<RenExceptionError> errors;
}
