// Stand-in for the MSA device identifier service's id supplier (not served here).
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
