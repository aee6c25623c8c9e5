// Stand-in for Google Play Billing (not the real library): a purchase, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;

    /**
     * The signature argument is dropped here, while the library's Purchase keeps it and returns it
     * from getSignature.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        new JSONObject(jsonPurchaseInfo);
        this.originalJson = jsonPurchaseInfo;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPurchaseToken() {
        JSONObject json = json();
        return json.optString("token", json.optString("purchaseToken"));
    }

    public long getPurchaseTime() {
        return json().optLong("purchaseTime");
    }

    public boolean isAutoRenewing() {
        return json().optBoolean("autoRenewing");
    }

    public boolean isAcknowledged() {
        return json().optBoolean("acknowledged", true);
    }

    private JSONObject json() {
        try {
            return new JSONObject(originalJson);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
