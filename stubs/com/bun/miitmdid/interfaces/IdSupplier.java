// Stand-in for the MSA OAID SDK's supplier (vendor AAR, not on Maven Central): see MdidSdkHelper.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    String getOAID();
}
