// Stand-in for the device identifier service (see README).
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
