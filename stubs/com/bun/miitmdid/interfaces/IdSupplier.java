/* Stand-in for the MSA identifier SDK's answer: the OAID the device reported, or null. */
package com.bun.miitmdid.interfaces;

public class IdSupplier {

    private final String oaid;

    public IdSupplier(String oaid) {
        this.oaid = oaid;
    }

    public String getOAID() {
        return oaid;
    }
}
