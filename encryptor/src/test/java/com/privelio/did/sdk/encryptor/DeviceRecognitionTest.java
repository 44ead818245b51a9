/*
 * Checks DeviceRecognition with a key-store provider added to the JVM's security providers, so
 * fingerprint encryption can run under Robolectric. Fingerprints are made on first request, kept
 * encrypted in Persistence and read back by any later instance over the same store. Boolean flags
 * in that store then decide which fingerprint and which MD5 key the getters return. The
 * GeneralEncryptor built with empty keys serves only getHashMD5, to work out the expected keys.
 */
package com.privelio.did.sdk.encryptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.privelio.did.sdk.data.local.persistence.api.Persistence;
import com.privelio.did.sdk.data.local.persistence.api.PersistenceFactory;
import com.privelio.did.sdk.encryptor.devicerecognition.api.AccountParameters;
import com.privelio.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.privelio.did.sdk.encryptor.devicerecognition.api.DeviceRecognitionFactory;
import com.privelio.did.sdk.encryptor.devicerecognition.requests.DeviceInfo;
import com.privelio.did.sdk.encryptor.legacy.FingerprintEncryptorHelper;
import com.privelio.did.sdk.encryptor.legacy.api.EncryptorFactory;
import com.privelio.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.privelio.did.sdk.stubs.AndroidKeyStoreProvider;

import java.security.Security;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceRecognitionTest {

    private Context context;
    private Persistence persistence;
    private DeviceRecognition recognition;
    private GeneralEncryptor md5;

    @Before
    public void setUp() {
        // Registered before anything touches the key store, so lookups of the store named
        // AndroidKeyStore can be served inside the JVM.
        Security.addProvider(new AndroidKeyStoreProvider());
        context = RuntimeEnvironment.getApplication();
        persistence = PersistenceFactory.getNewPersistenceInstance(context);
        recognition = DeviceRecognitionFactory.getNewDeviceRecognitionInstance(context, persistence);
        md5 = EncryptorFactory.getNewEncryptorInstance(context, "", "");
    }

    @Test
    public void fingerprintsAreMadeOnceAndStoredEncrypted() {
        // A UUID and a 40-hex-digit legacy fingerprint are made on first use; a second instance
        // over the same persistence must return the same values, so they are read back rather than
        // made again.
        String uuid = recognition.getUuidDeviceFingerprint();
        String legacy = recognition.getLegacyFingerprint();
        DeviceRecognition again = DeviceRecognitionFactory.getNewDeviceRecognitionInstance(context, persistence);

        assertTrue(uuid.matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
        assertTrue(legacy.matches("[0-9a-f]{40}"));
        assertEquals(uuid, again.getUuidDeviceFingerprint());
        assertEquals(legacy, again.getLegacyFingerprint());
        assertEquals(legacy, again.getDevicesyncID());
        // The stored strings must not contain the plain fingerprints, which shows they are kept
        // encrypted.
        assertFalse(persistence.get("uuid_fingerprint", "").contains(uuid));
        assertFalse(persistence.get("legacy_fingerprint", "").contains(legacy));
    }

    @Test
    public void theUpdatedFlagChoosesTheFingerprintAndItsKey() {
        // The expected legacy key is the MD5 hex of the legacy fingerprint.
        String legacyKey = md5.getHashMD5(recognition.getLegacyFingerprint());
        // With no updatedFingerprintToV730 flag stored, the device fingerprint and its key are the
        // legacy ones.
        assertFalse(recognition.hasUpdatedFingerprint());
        assertEquals(recognition.getLegacyFingerprint(), recognition.getDeviceFingerprint());
        assertEquals(legacyKey, recognition.getDeviceFingerprintKey());
        assertEquals(legacyKey, recognition.getLegacyFingerprintKey());

        // Once the flag is true, the device fingerprint switches to the UUID and its key to the
        // UUID's MD5, while the legacy key stays the legacy fingerprint's MD5; the same instance
        // changes its answer, so the flag is read on each call.
        persistence.put("updatedFingerprintToV730", true);
        assertTrue(recognition.hasUpdatedFingerprint());
        assertEquals(recognition.getUuidDeviceFingerprint(), recognition.getDeviceFingerprint());
        assertEquals(md5.getHashMD5(recognition.getUuidDeviceFingerprint()), recognition.getDeviceFingerprintKey());
        assertEquals(legacyKey, recognition.getLegacyFingerprintKey());
    }

    @Test
    public void serviceRequestFingerprintFollowsTheAccountFlag() {
        // An empty client id is refused; for an account with no updated flag the request carries
        // the legacy fingerprint key, and once "client-updatedAccountTag" is true it carries the
        // plain UUID fingerprint instead.
        assertThrows(IllegalArgumentException.class, () -> recognition.getDeviceFingerprintForServiceRequest(""));
        assertEquals(recognition.getLegacyFingerprintKey(), recognition.getDeviceFingerprintForServiceRequest("client"));

        persistence.put("client-updatedAccountTag", true);
        assertTrue(recognition.hasUpdatedFingerprintByClientId("client-updatedAccountTag"));
        assertEquals(recognition.getUuidDeviceFingerprint(), recognition.getDeviceFingerprintForServiceRequest("client"));
    }

    @Test
    public void describesTheDeviceAndTheAccount() {
        assertEquals("Android " + Build.VERSION.RELEASE, recognition.getOs());
        // The tag is the organization, the long value and a fixed suffix, joined by hyphens.
        assertEquals("Org-1500-updatedAccountTag",
                recognition.getAccountUpdatedTag(new AccountParameters("id", "url", "Org", 1500L)));

        // For a DeviceInfo, phoneId gets the UUID fingerprint and model gets the given name
        // followed by the device model in parentheses.
        DeviceInfo info = new DeviceInfo();
        recognition.setDeviceHardwareData(info, "Phone");
        assertEquals(recognition.getUuidDeviceFingerprint(), info.phoneId);
        assertEquals("Phone (" + Build.MODEL + ")", info.model);

        // With push enabled and a registration id stored, the nested record's phoneId becomes that
        // id, and a null name leaves only the parenthesised model.
        persistence.put("push_service_enable", true);
        persistence.put("registration_id", "push-id");
        recognition.setDeviceHardwareData(info.dataToUpdate, null);
        assertTrue(recognition.isGCMPushServiceActive());
        assertEquals("push-id", info.dataToUpdate.phoneId);
        assertEquals("(" + Build.MODEL + ")", info.dataToUpdate.model);
    }

    @Test
    public void fingerprintEncryptionRoundTripsThroughTheKeyStore() {
        // Encrypting the same text twice gives different outputs, so the output is not
        // deterministic; a fresh helper over the same key store still decrypts it back to the
        // text.
        String encrypted = new FingerprintEncryptorHelper(context).encryptFingerprint("fingerprint");

        assertNotEquals("fingerprint", encrypted);
        assertNotEquals(encrypted, new FingerprintEncryptorHelper(context).encryptFingerprint("fingerprint"));
        assertEquals("fingerprint", new FingerprintEncryptorHelper(context).decryptFingerprint(encrypted));
    }
}
