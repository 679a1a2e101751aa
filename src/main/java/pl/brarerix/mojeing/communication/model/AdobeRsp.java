/*
 * Exposes one visitor identifier, taken from Config and replaced by the Analytics tracking
 * identifier when that value is null or empty.
 */
package pl.brarerix.mojeing.communication.model;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

public class AdobeRsp extends ResultRsp
{
    public String visitorId = Config.getUserIdentifier();

    public AdobeRsp()
    {
        if (visitorId == null || visitorId.length() == 0)
        {
            visitorId = Analytics.getTrackingIdentifier();
        }
    }
}
