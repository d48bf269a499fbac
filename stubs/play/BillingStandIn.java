package play;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play's in-app billing service, which is not rebuilt here.
 * It answers unpaid: billing is supported, nothing is owned, every purchase and
 * subscription comes back not bought (response 1) and there is nothing to consume.
 * Only a test's own call to markPaid lets one buy of an item go through: then the
 * buy intent carries the purchase data that Play's purchase screen returns, and the
 * item is owned until it is consumed.
 */
public class BillingStandIn extends IInAppBillingService.Stub {
    public static final Intent BIND = new Intent("com.android.vending.billing.InAppBillingService.BIND")
            .setPackage("com.android.vending");

    private final Context context;
    private final Set<String> paid = new HashSet<>();
    private final Map<String, String> ownedData = new LinkedHashMap<>();
    private final Map<String, String> ownedType = new LinkedHashMap<>();

    public BillingStandIn(Context context) {
        this.context = context;
    }

    /** For tests only: the buyer pays for the next buy of sku. */
    public synchronized void markPaid(String sku) {
        paid.add(sku);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Bundle answer = new Bundle();
        // Unpaid, no buy intent is returned at all; Play returns one and the user cancels on its
        // screen.
        if (!paid.remove(sku)) {
            answer.putInt("RESPONSE_CODE", 1);
            return answer;
        }
        String token = UUID.randomUUID().toString();
        String data;
        try {
            data = new JSONObject().put("packageName", packageName).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ownedData.put(token, data);
        ownedType.put(token, type);
        Intent screen = new Intent("com.android.vending.billing.PURCHASE")
                .putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data);
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                                            String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        for (Map.Entry<String, String> owned : ownedData.entrySet())
            if (type.equals(ownedType.get(owned.getKey())))
                data.add(owned.getValue());
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        // Only the data list is filled and continuationToken is ignored; Play also returns the
        // item and signature lists.
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        ownedType.remove(purchaseToken);
        return ownedData.remove(purchaseToken) == null ? 8 : 0;
    }
}
