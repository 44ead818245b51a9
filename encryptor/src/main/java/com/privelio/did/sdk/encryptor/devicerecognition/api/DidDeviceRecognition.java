/*
 * Supplies device identifiers backed by a Persistence store and a FingerprintEncryptor. Two
 * fingerprints exist, a SHA-1 hardware hash computed through DeviceData and a random UUID; each is
 * generated on first use, encrypted, stored, and read back through the encryptor on later calls. A
 * stored boolean flag picks which one getDeviceFingerprint returns, while per-account boolean
 * flags, keyed by strings ending in ConfApp.UPDATED_ACCOUNT_TAG, pick the one sent for a service
 * request. Key variants are the MD5 hex of a fingerprint.
 */
package com.privelio.did.sdk.encryptor.devicerecognition.api;

import android.os.Build;
import android.text.TextUtils;

import com.privelio.did.sdk.data.ConfApp;
import com.privelio.did.sdk.data.local.persistence.api.Persistence;
import com.privelio.did.sdk.data.utils.LogMessagePriority;
import com.privelio.did.sdk.data.utils.LogUtils;
import com.privelio.did.sdk.encryptor.devicerecognition.requests.DeviceInfoLegacy;
import com.privelio.did.sdk.encryptor.legacy.api.FingerprintEncryptor;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.UUID;

public class DidDeviceRecognition implements DeviceRecognition {

    private final FingerprintEncryptor encryptor;
    private Persistence persistence;
    /**
     * Sentinel returned by persistence.get when no legacy fingerprint is stored, treated the same
     * as null or empty.
     */
    private String defaultFingerprint = "notFingerprint";

    public DidDeviceRecognition(Persistence persistence, FingerprintEncryptor cryptoHelper) {
        this.persistence = persistence;
        this.encryptor = cryptoHelper;
    }

    @Override
    public void setPersistence(Persistence persistence) {
        this.persistence = persistence;
    }

    @Override
    public String getDeviceFingerprint() {
        return getFingerprintForVersion(hasUpdatedFingerprint());
    }


    @Override
    public String getDeviceFingerprintKey() {
        // Gives the 32-character MD5 hex of whichever fingerprint getDeviceFingerprint would
        // return.
        return hashWithAlgorithm(getFingerprintForVersion(hasUpdatedFingerprint()), "MD5");
    }

    @Override
    public String getDeviceFingerprintForServiceRequest(String accountUrl) {
        if (TextUtils.isEmpty(accountUrl)) {
            throw new IllegalArgumentException("Invalid client ID");
        }

        // For accountUrl "acct" the flag key is "acct-" followed by ConfApp.UPDATED_ACCOUNT_TAG; a
        // true flag returns the raw UUID, otherwise the MD5 of the legacy fingerprint.
        if (hasUpdatedFingerprintByClientId(String.format("%s-%s", accountUrl, ConfApp.UPDATED_ACCOUNT_TAG))) {
            return getUuidDeviceFingerprint();
        }
        return hashWithAlgorithm(getLegacyFingerprint(), "MD5");
    }

    @Override
    public String getUuidDeviceFingerprint() {
        String fingerprint;
        if (persistence.contains(ConfApp.UUID_FINGERPRINT)) {
            fingerprint = persistence.get(ConfApp.UUID_FINGERPRINT, "");
            // The stored value goes through decryptFingerprint only on KitKat and later; on older
            // releases it is returned as stored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                fingerprint = encryptor.decryptFingerprint(fingerprint);
            }
        } else {
            byte[] uuidByte = new byte[32];
            SecureRandom secureRandom = new SecureRandom();
            secureRandom.nextBytes(uuidByte);
            // The 32 random bytes are decoded as UTF-8 and re-encoded with the platform charset,
            // then nameUUIDFromBytes hashes them into a 36-character name-based UUID string.
            String randomStr = new String(uuidByte, Charset.forName("UTF-8"));
            fingerprint = UUID.nameUUIDFromBytes(randomStr.getBytes()).toString();

            String encryptedFingerprint = encryptor.encryptFingerprint(fingerprint);
            // Only the encrypted form is stored, so later calls take the branch above instead of
            // generating a new UUID.
            persistence.put(ConfApp.UUID_FINGERPRINT, encryptedFingerprint);
        }
        return fingerprint;
    }

    @Override
    public String getLegacyFingerprintKey() {
        return hashWithAlgorithm(getLegacyFingerprint(), "MD5");
    }

    @Override
    public String getLegacyFingerprint() {
        String storedFingerprint = persistence.get(ConfApp.LEGACY_FINGERPRINT, defaultFingerprint);
        String fingerprint = null;

        // Computes and stores a fingerprint only when none is stored yet; a stored value is
        // decrypted instead.
        if (storedFingerprint == null || storedFingerprint.equals("") || storedFingerprint.equals(defaultFingerprint)) {
            DeviceData deviceData = new DeviceData(persistence);
            // Both branches hash the same Build data; when FINGERPRINTVALID is set, the new
            // DeviceData has a null legacyFingerprint, so computeFingerprint(true) runs and copies
            // the hash into it.
            if (!deviceData.persistence.contains(ConfApp.FINGERPRINTVALID)) {
                deviceData.computeFingerprint(false);
                fingerprint = deviceData.fingerprint;
            } else {
                if (deviceData.legacyFingerprint == null) {
                    deviceData.computeFingerprint(true);
                }
                fingerprint = deviceData.legacyFingerprint;
            }
            String encryptedFingerprint = encryptor.encryptFingerprint(fingerprint);
            persistence.put(ConfApp.LEGACY_FINGERPRINT, encryptedFingerprint);
        } else {
            fingerprint = encryptor.decryptFingerprint(storedFingerprint);
        }
        return fingerprint;
    }

    @Override
    public boolean hasUpdatedFingerprint() {
        // Defaults to false, so a store without the flag yields the legacy fingerprint.
        return persistence.get(ConfApp.UPDATED_FINGERPRINT_TO_V730, false);
    }

    @Override
    public String getOs() {
        return String.format("%s %s", ConfApp.OS, Build.VERSION.RELEASE);
    }

    @Override
    public void setDeviceHardwareData(final DeviceInfoLegacy deviceInfo, final String model) {
        if (isGCMPushServiceActive()) {
            // Reads the stored GCM registration id, which is null when that key is missing.
            deviceInfo.phoneId = persistence.get(ConfApp.GCM_REG_ID_SP, null);
        } else {
            deviceInfo.phoneId = getUuidDeviceFingerprint();
        }

        // Model "Tab" with Build.MODEL "X1" gives "Tab (X1)"; a null model gives "(X1)".
        deviceInfo.model = (model != null ? model + " " : "");
        deviceInfo.model += String.format("(%s)", Build.MODEL);
    }

    @Override
    public String getAccountUpdatedTag(AccountParameters account) {
        // Organization "Org" and registration date 1000 give "Org-1000-" followed by
        // ConfApp.UPDATED_ACCOUNT_TAG.
        return String.format("%s-%s-%s",
                account.getOrganizationName(),
                account.getRegistrationDate(),
                ConfApp.UPDATED_ACCOUNT_TAG);
    }

    @Override
    public boolean isGCMPushServiceActive() {
        return persistence.get(ConfApp.PUSH_SERVICE_ENABLE, false);
    }

    @Override
    public boolean hasUpdatedFingerprintByClientId(String clientId) {
        // Uses the argument itself as the persistence key, so callers must pass a full flag key
        // such as the one getDeviceFingerprintForServiceRequest builds; missing keys read as
        // false.
        return persistence.get(clientId, false);
    }

    @Override
    public String getDevicesyncID() {
        return getLegacyFingerprint();
    }

    private String getFingerprintForVersion(boolean hasUpdatedFingerprint) {
        return hasUpdatedFingerprint ? getUuidDeviceFingerprint() : getLegacyFingerprint();
    }

    /**
     * Returns the  hash value of the all concatenated device identifiers with the algorithm
     * provided
     *
     * @param allHashingValues
     * @param algorithm
     * @return hashFromAlgorithm
     */
    private String hashWithAlgorithm(String allHashingValues, String algorithm) {
        // Returns "" after logging when the algorithm or UTF-8 is unavailable; a null input throws
        // NullPointerException, which is not caught.
        String hashFromAlgorithm = "";
        try {
            MessageDigest crypt = MessageDigest.getInstance(algorithm);
            crypt.update(allHashingValues.getBytes("UTF-8"));
            hashFromAlgorithm = DeviceData.convertToHex(crypt.digest());
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            LogUtils.logWarningWithPriority(getClass().getCanonicalName(), "getHashFromAlgorithm",
                    e.getMessage(), LogMessagePriority.IMPORTANT_AND_URGENT);
        }
        return hashFromAlgorithm;
    }
}
