/*
 * Confirmation request payload; the public field names become the JSON keys code, docId and
 * pwdhash when the envelope is serialized.
 */
package pl.brarerix.mojeing.communication.service.intercepted.renconfirm;

import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceReqData;

public class RenConfirmReqData  extends WrapperServiceReqData {
    

        public String code;
        public String docId;
        public String pwdhash;

        public RenConfirmReqData(){
            
        }
}
