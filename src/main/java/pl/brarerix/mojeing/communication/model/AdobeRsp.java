package pl.brarerix.mojeing.communication.model;

import com.adobe.mobile.a;
import com.adobe.mobile.f;

public class AdobeRsp extends ResultRsp
{
    public String visitorId = f.b();

    public AdobeRsp()
    {
        // Only when the field initializer gave null or an empty string is it replaced.
        if (visitorId == null || visitorId.length() == 0)
        {
            visitorId = a.a();
        }
    }
}
