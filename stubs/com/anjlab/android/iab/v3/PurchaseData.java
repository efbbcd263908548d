// Stand-in for the billing client's PurchaseData: the purchase token.
package com.anjlab.android.iab.v3;

public class PurchaseData {
    public String purchaseToken;
}
