/*
 * Part of the stand-in for the in-app billing service (see IabHelper): the stand-in sells
 * nothing, so its inventory holds no purchase.
 */
package com.gallanix.fingerprintactionpro.billing;

public class Inventory {
    public Purchase getPurchase(String sku) {
        return null;
    }
}
