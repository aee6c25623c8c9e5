// Stand-in for Google Play Billing (not the real library): the Play account's owned purchases.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** FOR TESTS ONLY: no production code may touch this. Empty means unpaid. */
public final class PlayStoreStandIn {

    /**
     * FOR TESTS ONLY. Purchases a test adds here are answered by queryPurchasesAsync and
     * returned by launchBillingFlow; empty (the default) the store is unpaid.
     */
    public static final List<Purchase> purchases = new ArrayList<>();

    private PlayStoreStandIn() {
    }
}
