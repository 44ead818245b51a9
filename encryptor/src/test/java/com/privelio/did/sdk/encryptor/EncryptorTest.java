/*
 * Exercises the GeneralEncryptor from EncryptorFactory: AES with a main and a fallback hex key,
 * MD5, RSA pair creation, per-account key files, RSA encryption and signing, and DSA key files.
 * Key files sit in the app's files directory under a name made of the account and the file name
 * joined by a hyphen, which is why an "acc-taken" directory blocks a later save. The RSA tests
 * share storeProtectedPair, which fills three fields with a fresh 1024-bit pair that is written
 * protected and read back.
 */
package com.privelio.did.sdk.encryptor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.privelio.did.sdk.encryptor.legacy.DecryptEncryptFilesException;
import com.privelio.did.sdk.encryptor.legacy.SaveRsaKeyEncryption;
import com.privelio.did.sdk.encryptor.legacy.api.EncryptorFactory;
import com.privelio.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.privelio.did.sdk.encryptor.legacy.api.RsaException;
import com.privelio.did.sdk.encryptor.model.AccountPairKey;
import com.privelio.did.sdk.encryptor.utils.ShaUtils;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptorTest {

    /**
     * Three 32-digit hex AES keys: the encryptor's own key, its fallback, and one the encryptor
     * holds neither of.
     */
    private static final String KEY = "6ae98c523460d1b5f08b7f4ba41042ce";
    private static final String FALLBACK_KEY = "00112233445566778899aabbccddeeff";
    private static final String OTHER_KEY = "ffeeddccbbaa99887766554433221100";

    private final GeneralEncryptor encryptor =
            EncryptorFactory.getNewEncryptorInstance(RuntimeEnvironment.getApplication(), KEY, FALLBACK_KEY);

    @Test
    public void aesDataRoundTripsWithTheKeyOrTheFallbackKey() {
        // Random keys come as 32 lowercase hex digits and differ from call to call.
        String randomKey = encryptor.generateRandomAESkey();
        assertTrue(randomKey.matches("[0-9a-f]{32}"));
        assertNotEquals(randomKey, encryptor.generateRandomAESkey());

        assertEquals("secret", encryptor.decryptAESData(encryptor.encryptAESData("secret", randomKey), randomKey));
        // The string form gives hex text equal to the hex of the byte form's output, so the two
        // overloads encrypt alike.
        String encrypted = encryptor.encryptAESData("secret", OTHER_KEY);
        assertTrue(ShaUtils.isHexadecimalString(encrypted));
        assertEquals(encrypted, ShaUtils.toHexadecimal(encryptor.encryptAESData("secret".getBytes(), OTHER_KEY)));
        // Without a key argument, encryption and decryption use the encryptor's own key.
        assertEquals("secret", encryptor.decryptAESData(encryptor.encryptAESData("secret")));

        // Keyless decryption also accepts data made with the fallback key, but data made with a
        // key the encryptor doesn't hold decrypts to the empty string instead of throwing.
        assertEquals("secret", encryptor.decryptAESData(encryptor.encryptAESData("secret", FALLBACK_KEY)));
        assertEquals("", encryptor.decryptAESData(encrypted));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", encryptor.getHashMD5("abc"));
    }

    /**
     * Shared by the RSA tests and set only through storeProtectedPair.
     */
    private AccountPairKey pair;
    private RSAPublicKey publicKey;
    private RSAPrivateKey privateKey;

    private void storeProtectedPair() {
        // Passing true writes the pair protected into files "prv" and "pub" of account "acc";
        // reading them back yields the key objects the later asserts use.
        pair = encryptor.getRSAPairKey(1024);
        encryptor.createRSAPairKey(true, pair, "acc", "prv", "pub");
        publicKey = encryptor.readRSAPublicKeyFromFile("acc", "pub");
        privateKey = encryptor.readRSAPrivateKeyFromFile("acc", "prv");
    }

    @Test
    public void rsaKeyFilesGiveWorkingKeys() throws Exception {
        storeProtectedPair();
        assertEquals(pair.pblKey.getModulus(), publicKey.getModulus());
        assertEquals(pair.prvKey.getPrivateExponent(), privateKey.getPrivateExponent());
        // A round trip through rsaEncrypt and rsaDecrypt shows the read-back keys form a working
        // pair.
        assertEquals("text", encryptor.rsaDecrypt(encryptor.rsaEncrypt("text", publicKey), privateKey));

        AccountPairKey copy = encryptor.getAccountPairKey(publicKey, privateKey);
        assertEquals(pair.pblKey.getPublicExponent(), copy.pblKey.getPublicExponent());
        assertEquals(pair.prvKey.getModulus(), copy.prvKey.getModulus());

        // The key-object overload writes unprotected files with a null account, and reading with
        // either null or an empty account finds them.
        encryptor.createRSAPairKey(false, privateKey, publicKey, null, "plainPrv", "plainPub");
        assertEquals(publicKey, encryptor.readRSAPublicKeyFromFile(null, "plainPub"));
        assertEquals(privateKey, encryptor.readRSAPrivateKeyFromFile("", "plainPrv"));

        // removeKey gives true only when a file was there; after removal the read gives null and a
        // second removal gives false.
        assertTrue(encryptor.removeKey("acc", "pub"));
        assertNull(encryptor.readRSAPublicKeyFromFile("acc", "pub"));
        assertFalse(encryptor.removeKey("acc", "pub"));

        // A directory holding the name the private key file would take makes the write fail with
        // SaveRsaKeyEncryption.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "acc-taken").mkdir());
        assertThrows(SaveRsaKeyEncryption.class, () -> encryptor.createRSAPairKey(false, pair, "acc", "taken", "pub"));
    }

    @Test
    public void keyFilesAreWrittenAgainProtected() {
        // The device pair is written under DevicePrivateKeyFileName and DevicePublicKeyFileName,
        // the names decryptAndEncryptKeysFromFiles is expected to rewrite, while the DID public
        // key is expected to end up under DIDPublicKeyFileName.
        AccountPairKey device = encryptor.getRSAPairKey(1024);
        encryptor.createRSAPairKey(false, device, "acc", "DevicePrivateKeyFileName", "DevicePublicKeyFileName");
        RSAPublicKey devicePublic = encryptor.readRSAPublicKeyFromFile("acc", "DevicePublicKeyFileName");
        RSAPrivateKey devicePrivate = encryptor.readRSAPrivateKeyFromFile("acc", "DevicePrivateKeyFileName");
        AccountPairKey did = encryptor.getRSAPairKey(1024);
        encryptor.createRSAPairKey(false, did, "did", "prv", "pub");
        RSAPublicKey didPublic = encryptor.readRSAPublicKeyFromFile("did", "pub");

        // Without the DID public key the rewrite fails with DecryptEncryptFilesException; with it,
        // the account's files read back as the same keys, the DID key appears under account "acc",
        // and the file under account "did" reads as null.
        assertThrows(DecryptEncryptFilesException.class,
                () -> encryptor.decryptAndEncryptKeysFromFiles("acc", devicePublic, devicePrivate, null));
        encryptor.decryptAndEncryptKeysFromFiles("acc", devicePublic, devicePrivate, didPublic);

        assertEquals(didPublic, encryptor.readRSAPublicKeyFromFile("acc", "DIDPublicKeyFileName"));
        assertEquals(devicePublic, encryptor.readRSAPublicKeyFromFile("acc", "DevicePublicKeyFileName"));
        assertEquals(devicePrivate, encryptor.readRSAPrivateKeyFromFile("acc", "DevicePrivateKeyFileName"));
        assertNull(encryptor.readRSAPublicKeyFromFile("did", "pub"));
    }

    @Test
    public void rsaSignaturesAndDecryptionErrors() {
        storeProtectedPair();

        // Signatures come back as Base64 text, and the byte overload gives the decoded bytes of
        // the same signature, so signing one message with one key repeats exactly.
        String signature = encryptor.rsaSigning("message", privateKey);
        assertTrue(encryptor.rsaValidateSigning(signature, "message", publicKey));
        assertFalse(encryptor.rsaValidateSigning(signature, "massage", publicKey));
        assertArrayEquals(Base64.decode(signature, Base64.DEFAULT), encryptor.rsaSigning("message".getBytes(), privateKey));
        // Text that isn't valid cipher text ends in RsaException.
        assertThrows(RsaException.class, () -> encryptor.rsaDecrypt("junk", privateKey));
    }

    @Test
    public void dsaKeyFileGivesThePublicKey() throws Exception {
        // A real DSA pair supplies p, q, g and y; each is saved as AES-encrypted decimal text, and
        // reading the file must rebuild an equal public key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        DSAPublicKey key = (DSAPublicKey) pair.getPublic();
        DSAParams params = key.getParams();

        encryptor.saveDSAKey("acc", "dsa", encryptor.encryptAESData(params.getP().toString()),
                encryptor.encryptAESData(params.getQ().toString()), encryptor.encryptAESData(params.getG().toString()),
                encryptor.encryptAESData(key.getY().toString()));

        assertEquals(key, encryptor.readDSAPublicKeyFromFile("acc", "dsa"));

        // The same blocking directory makes saveDSAKey fail too, with the exception type the RSA
        // save uses.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "acc-taken").mkdir());
        assertThrows(SaveRsaKeyEncryption.class, () -> encryptor.saveDSAKey("acc", "taken", "1", "2", "3", "4"));
    }
}
