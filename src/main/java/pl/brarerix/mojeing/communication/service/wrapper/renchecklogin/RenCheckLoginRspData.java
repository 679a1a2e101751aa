/*
 * Carries the check-login reply as five public string fields, with no logic of its own.
 */
package pl.brarerix.mojeing.communication.service.wrapper.renchecklogin;

import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceRspData;

public class RenCheckLoginRspData extends WrapperServiceRspData {

    public String salt;
    public String mask;
    public String pinok;
    public String mobimask;
    public String key;
}
