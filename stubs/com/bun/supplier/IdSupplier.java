// Stand-in for the older MSA OAID SDK's supplier (vendor AAR, not on Maven Central): see
// com.bun.miitmdid.core.MdidSdkHelper.
package com.bun.supplier;

public interface IdSupplier {

    String getOAID();
}
