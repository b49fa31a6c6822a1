// Stand-in for the MSA OAID SDK's listener (vendor AAR, not on Maven Central): see MdidSdkHelper.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
