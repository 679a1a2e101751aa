/*
 * Request payload for the rate service; its only field, devid, is read from the local database
 * each time the object is built.
 */
package pl.brarerix.mojeing.communication.service.wrapper.renmobigetrate;

import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceReqData;
import pl.brarerix.mojeing.utils.DatabaseHelper;

public class RenMobiGetRateReqData extends WrapperServiceReqData {

  public String devid = DatabaseHelper.getInstance().getValue(DatabaseHelper.DEVICE_ID);

  public RenMobiGetRateReqData() {

  }
}
