// Stand-in for the older MSA OAID SDK's listener (vendor AAR, not on Maven Central): see
// com.bun.miitmdid.core.MdidSdkHelper.
package com.bun.supplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
