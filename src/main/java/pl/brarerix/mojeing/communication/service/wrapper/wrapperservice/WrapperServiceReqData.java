/*
 * Empty base type for the request payload classes that WrapperServiceReq builds and serializes.
 */
package pl.brarerix.mojeing.communication.service.wrapper.wrapperservice;

public class WrapperServiceReqData {
}
