/*
 * Declares device identity operations: current, legacy and UUID fingerprints with their hashed
 * keys, per-account update flags, OS text, filling a DeviceInfoLegacy with phone id and model, and
 * swapping the backing Persistence store.
 */
package com.privelio.did.sdk.encryptor.devicerecognition.api;

import com.privelio.did.sdk.data.local.persistence.api.Persistence;
import com.privelio.did.sdk.encryptor.devicerecognition.requests.DeviceInfoLegacy;

public interface DeviceRecognition {

    String getDeviceFingerprint();

    String getDeviceFingerprintKey();

    String getLegacyFingerprint();

    String getLegacyFingerprintKey();

    String getDeviceFingerprintForServiceRequest(String accountUrl);

    String getUuidDeviceFingerprint();

    boolean hasUpdatedFingerprint();

    String getOs();

    String getAccountUpdatedTag(AccountParameters account);

    boolean isGCMPushServiceActive();

    boolean hasUpdatedFingerprintByClientId(String clientId);

    void setDeviceHardwareData(DeviceInfoLegacy deviceInfo, String model);

    String getDevicesyncID();

    void setPersistence(Persistence persistence);
}
