/*
 * Rewrites request and response bodies for selected REST services, choosing a service by whether
 * the request path contains its key. interceptReq parses matching bodies into
 * InterceptedServiceReq subclasses, lets them process their data and reserializes them. It returns
 * the new body together with the docId of a renconfirm request. interceptRsp takes that docId
 * back: replies that carry a docId are queued in the static confirmDocIds list with a response
 * class, and a later renconfirm reply without a mode is matched against that list and processed as
 * the queued class. The other listed replies are processed for their side effects.
 */
package pl.brarerix.mojeing.communication.service;

import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import pl.brarerix.mojeing.communication.model.HttpRsp;
import pl.brarerix.mojeing.communication.service.intercepted.interceptedservice.InterceptedServiceReq;
import pl.brarerix.mojeing.communication.service.intercepted.interceptedservice.InterceptedServiceRsp;
import pl.brarerix.mojeing.communication.service.intercepted.renblikgencode.RenBlikGenCode;
import pl.brarerix.mojeing.communication.service.intercepted.renblikgetcodests.RenBlikGetCodeSts;
import pl.brarerix.mojeing.communication.service.intercepted.renconfirm.RenConfirm;
import pl.brarerix.mojeing.communication.service.intercepted.renconfirm.RenConfirmReqData;
import pl.brarerix.mojeing.communication.service.intercepted.renlogin.RenLogin;
import pl.brarerix.mojeing.communication.service.intercepted.renlogout.RenLogout;
import pl.brarerix.mojeing.communication.service.intercepted.renmobipairdev.RenMobiPairDev;
import pl.brarerix.mojeing.communication.service.intercepted.rerenlogin.RenReLogin;
import pl.brarerix.mojeing.utils.Logger;

public class ServiceInterceptor {

    /**
     * Maps a service key to its request class. Matching is a case-insensitive substring test on
     * the path, so one path can match more than one key.
     */
    Map<String, Class> interceptedReqs;
    /**
     * Services whose replies can carry a docId that must be remembered, each keyed to the response
     * class used once the final renconfirm reply arrives.
     */
    Map<String, Class> interceptedConfirmRsps;
    /**
     * Replies that are processed by processData. Their bodies are passed on unchanged unless the
     * path also contains logout.
     */
    Map<String, Class> interceptedOtherRsps;

    private final String TAG = "ServiceInterceptor";

    Context context;
    /**
     * Static, so pending docIds are shared by every interceptor instance. addDocId caps the list
     * at six pairs by dropping the oldest first.
     */
    public static LinkedList<Pair<String, Class>> confirmDocIds = new LinkedList<Pair<String, Class>>();


    public ServiceInterceptor(Context context) {
        this.context = context;
        interceptedReqs = new HashMap<String, Class>();
        interceptedReqs.put("renlogout", RenLogout.Req.class);
        interceptedReqs.put("renconfirm", RenConfirm.Req.class);
        interceptedReqs.put("renmobipairdev", RenMobiPairDev.Req.class);

        interceptedConfirmRsps = new HashMap<String, Class>();
        interceptedConfirmRsps.put("renmobipairdev", RenMobiPairDev.Rsp.class);
        interceptedConfirmRsps.put("renconfirm", RenConfirm.Rsp.class);

        interceptedOtherRsps = new HashMap<String, Class>();
        interceptedOtherRsps.put("renlogin", RenLogin.Rsp.class);
        interceptedOtherRsps.put("renrelogin", RenReLogin.Rsp.class);
        interceptedOtherRsps.put("renblikgetcodests", RenBlikGetCodeSts.Rsp.class);
        interceptedOtherRsps.put("renblikgencode", RenBlikGenCode.Rsp.class);    

    }

    /**
     * Trimming happens only when the list already holds more than five entries before the add, so
     * the list settles at six: with six stored, one is removed and the new pair makes six again.
     */
    private void addDocId(String docId, Class rspClazz) {
        if (confirmDocIds.size() > 5) {
            confirmDocIds.removeFirst();
        }
        confirmDocIds.addLast(new Pair<String, Class>(docId, rspClazz));
    }

    /**
     * Scans every entry and returns the last one whose docId equals the given id, or null if none
     * does. A match is removed only when the response body's status is OK, so a reply with any
     * other status leaves the pair in the list.
     */
    private Pair<String, Class> getConfirmPair(String docId, String rspData) {
        Pair<String, Class> confirmPair = null;
        for (int i = 0; i < confirmDocIds.size(); i++) {
            if (confirmDocIds.get(i).first.equals(docId)) {
                confirmPair = confirmDocIds.get(i);

                HttpRsp httpRsp = new Gson().fromJson(rspData, HttpRsp.class);
                if ("OK".equals(httpRsp.getStatus())) {
                    confirmDocIds.remove(i);
                }
            }
        }
        return confirmPair;
    }

    //przechwyceie requestu i zwraca zmodyfikowane pole data +ewentualnie docid   
    public Pair<String, String> interceptReq(String path, String data) {
        // Stays empty unless a renconfirm request is seen; callers get it back as the second value
        // of the pair.
        String docId = "";
        for (Map.Entry<String, Class> entry : interceptedReqs.entrySet()) {
            // A renconfirm path is handled only on the renconfirm entry, where the body is parsed
            // to read its docId and then reserialized without processData. Every other entry falls
            // through to the substring test below.
            if (path.toLowerCase().contains("renconfirm".toLowerCase()) && entry.getKey().toLowerCase().contains("renconfirm".toLowerCase())) {
                Gson gson = new Gson();
                Logger.debug(TAG, "1:" + data);
                InterceptedServiceReq req = (InterceptedServiceReq)gson.fromJson(data, entry.getValue());
                // This assumes the request's data is RenConfirmReqData. Unlike the branch below, a
                // parse or cast failure here is not caught and reaches the caller.
                docId = ((RenConfirmReqData)req.data).docId;
                data = req.toJson();
                Logger.debug(TAG, "2:" + data);
            } else if (path.toLowerCase().contains(entry.getKey().toLowerCase())) {
                // HTML escaping is off, so characters such as < or = keep their literal form in
                // the reserialized body.
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                 try {
                	 InterceptedServiceReq req = (InterceptedServiceReq) gson.fromJson(data, entry.getValue());
                     req.processData(context);
                     data = req.toJson();
                     Logger.debug(TAG, data);
				} catch (Exception e) {
					Logger.error(TAG, "gson ex", e);
				}
            }
        }
        // The first value is the possibly rewritten body; the second is the docId, or an empty
        // string.
        return new Pair<String, String>(data, docId);
    }

    //przechwyceie response i zwraca zmodyfikowane pole data
    public String interceptRsp(String path, String data, String docId) {

        // For each confirm-capable service, the body is parsed as RenConfirm.Rsp whatever the path
        // is. A parse failure leaves renConfirmRsp null, which disables both branches below for
        // that entry.
        for (Map.Entry<String, Class> entry : interceptedConfirmRsps.entrySet()) {
            Gson gson = new Gson();
            RenConfirm.Rsp renConfirmRsp = null;
            try {
                renConfirmRsp = gson.fromJson(data, RenConfirm.Rsp.class);   
            } catch (Exception e) {
                Logger.debug(TAG, "Nie mozna zrzutowac na renconfirm");
            }
            // Reset for every entry, so only the renconfirm entry can ever set it to true.
            boolean rconfirmModePresent = false;
            if (path.toLowerCase().contains("renconfirm".toLowerCase()) && entry.getKey().toLowerCase().contains("renconfirm".toLowerCase())) {
                rconfirmModePresent = renConfirmRsp != null && renConfirmRsp.data != null && renConfirmRsp.data.mode != null && !renConfirmRsp.data.mode.isEmpty();
                // A renconfirm reply without a mode is taken as final. It is looked up by the
                // docId from interceptReq, and the remembered response class then processes and
                // rewrites the body. For example, a renmobipairdev reply with docId D queues (D,
                // RenMobiPairDev.Rsp), and a later modeless renconfirm reply for request docId D
                // is parsed as RenMobiPairDev.Rsp.
                if (!rconfirmModePresent) {                    
                    Pair<String, Class> confirmPair = getConfirmPair(docId, data);
                    if (confirmPair != null) {
                        // This parse is not inside a try, so a failure here propagates to the
                        // caller.
                        InterceptedServiceRsp serviceRsp = (InterceptedServiceRsp)gson.fromJson(data, confirmPair.second);
                        serviceRsp.processData(context);
                        data = serviceRsp.toJson();
                    }
                }
                Logger.debug(TAG, data);
            }
            // A response carrying a docId, on a matching path other than renconfirm or with a mode,
            // is remembered so that its later final response can be matched.
            if ((path.toLowerCase().contains(entry.getKey().toLowerCase()) && !"renconfirm".equals(entry.getKey())) || rconfirmModePresent) {
                // A pair is queued only when the reply has both data and a docId, and the body is
                // then replaced by the reserialized RenConfirm.Rsp. A renconfirm reply that has a
                // mode and docId D2 therefore queues (D2, RenConfirm.Rsp).
                if (renConfirmRsp != null && renConfirmRsp.data != null && renConfirmRsp.data.docId != null) {
                    addDocId(renConfirmRsp.data.docId, entry.getValue());
                    data = renConfirmRsp.toJson();                        
                }                
                Logger.debug(TAG, data);
            }
        }

        // Every entry whose key appears in the path is parsed and processed. processData runs for
        // its side effects even when the body itself is not replaced.
        for (Map.Entry<String, Class> entry : interceptedOtherRsps.entrySet()) {

            if (path.toLowerCase().contains(entry.getKey().toLowerCase())) {
                Gson gson = new Gson();
                try {
                    Logger.debug(TAG, "interceptedOtherRsps");
                    InterceptedServiceRsp serviceRsp = (InterceptedServiceRsp) gson.fromJson(data, entry.getValue());
                    serviceRsp.processData(context);
                    // The rewritten body is kept only when the path also contains logout;
                    // otherwise the original data is returned.
                    if (path.contains("logout")){
                        data = serviceRsp.toJson();
                    }                    
                } catch (Exception e) {
                    // A failure is logged and data is left as it arrived.
                    Logger.error(TAG, "Blad przy processData", e);
                }
            }        
            Logger.debug(TAG, "");
        }
        return data;
    }
}
