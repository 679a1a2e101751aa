/*
 * This is the request body for RenLogin, and RenLogin's constructor fills in both package-private
 * fields.
 */
package pl.brarerix.mojeing.communication.service.wrapper.renlogin;

import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceReqData;

public class RenLoginReqData extends WrapperServiceReqData {

    String authtype;
    String pwdhash;
}
