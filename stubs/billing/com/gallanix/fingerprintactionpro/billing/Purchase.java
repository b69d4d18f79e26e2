/*
 * Part of the stand-in for the in-app billing service (see IabHelper): one bought product.
 */
package com.gallanix.fingerprintactionpro.billing;

public class Purchase {
    private final String sku;

    /**
     * Takes only the sku; the sample parses a purchase JSON.
     */
    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
