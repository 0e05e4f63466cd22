/*
 * Declares a final class with no declared fields, constructors or methods.
 */
package com.zennetia.android.sdk.scanid.Licence.crypto;

public final class LicenceCryptoHolder {
}
