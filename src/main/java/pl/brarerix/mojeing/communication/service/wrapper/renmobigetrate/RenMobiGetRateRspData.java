/*
 * Shape of the rate reply data: one card rate and one account rate, each carrying its own
 * ResultRsp fields plus a value, a currency and a rate type.
 */
package pl.brarerix.mojeing.communication.service.wrapper.renmobigetrate;

import pl.brarerix.mojeing.communication.model.ResultRsp;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceRspData;

public class RenMobiGetRateRspData extends WrapperServiceRspData {
	public Card card;
	public Acct acct;
	public class Card extends ResultRsp {
		public String ctx;
		/**
		 * Boxed, so a value absent from the JSON stays null rather than 0.
		 */
		public Double value;
		public String name;
		public String rateType;
		public String currency;
	}
	public class Acct extends ResultRsp {
		public String ctx;
		public Double value;
		public String accountName;
		public String accountType; 
		public String currency;
		public String custAccountName;
		public String rateType;
	}
}
