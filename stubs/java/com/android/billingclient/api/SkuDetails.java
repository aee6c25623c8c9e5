// Stand-in for Google Play Billing (not the real library): a product's details, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        new JSONObject(jsonSkuDetails);
        this.originalJson = jsonSkuDetails;
    }

    public String getTitle() {
        return field("title");
    }

    public String getDescription() {
        return field("description");
    }

    public String getPrice() {
        return field("price");
    }

    private String field(String name) {
        try {
            return new JSONObject(originalJson).optString(name);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
