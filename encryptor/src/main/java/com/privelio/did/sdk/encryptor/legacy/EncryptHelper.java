/*
 * Handles AES, RSA and DSA encryption, SHA1withRSA signing, MD5 and SHA-1 hashing, and storage of
 * key parts in app-private files for the SDK. AES keys travel as hex strings and become raw key
 * bytes through hexToBytes. RSA and DSA key parts are stored as decimal strings written with
 * ObjectOutputStream to files named "folder-fileName". When the protect-keys flag in the
 * persistence store is true, each part is AES-encrypted with the main key, and the readers decrypt
 * it, falling back to the second key on failure. encryptData and decryptData pick OpenSSL or
 * AES/GCM by API level, and the GCM output is Base64 of the IV followed by the ciphertext.
 */
package com.privelio.did.sdk.encryptor.legacy;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.privelio.did.sdk.data.ConfApp;
import com.privelio.did.sdk.data.local.persistence.api.Persistence;
import com.privelio.did.sdk.data.local.persistence.api.PersistenceFactory;
import com.privelio.did.sdk.data.utils.LogMessagePriority;
import com.privelio.did.sdk.data.utils.LogUtils;
import com.privelio.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.privelio.did.sdk.encryptor.legacy.api.RsaException;
import com.privelio.did.sdk.encryptor.model.AccountPairKey;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class is used to encrypt/decrypt
 * and hashing between others
 */

@SuppressWarnings("HardCodedStringLiteral")
public class EncryptHelper implements GeneralEncryptor {

    /**
     * Used for app-private file I/O (openFileOutput, openFileInput, getFilesDir).
     */
    private final Context context;
    /**
     * Main AES key as a hex string; it protects stored key parts and is the default for the
     * one-argument AES methods.
     */
    private final String key;
    /**
     * Hex AES key tried by decryptWithLegacyFingerprint when decryption with the requested key
     * yields no bytes.
     */
    private final String fallbackKey;
    /**
     * Source of the random seed used by generateRandomHash.
     */
    private final Random random;

    /**
     * Holds the protect-keys flag that the createRSAPairKey methods write and the key-file readers
     * consult; setPersistence can replace it.
     */
    private Persistence persistence;

    /**
     * Constructor
     *
     * @param context      context
     * @param pKey         key
     * @param pFallbackKey fallback key used when decryption with the key fails
     */
    public EncryptHelper(final Context context, @NonNull final String pKey,
                         @NonNull final String pFallbackKey) {

        this.context = context;
        // The constructor opens its own persistence instance, so the protect-keys flag lives there
        // until setPersistence swaps it.
        persistence = PersistenceFactory.getNewPersistenceInstance(context);
        random = new SecureRandom();
        key = pKey;
        fallbackKey = pFallbackKey;
    }

    @Override
    public String generateRandomAESkey() {
        // MD5 of the main key plus a 40-char SHA-1 hex string gives 32 hex chars, which hexToBytes
        // turns into 16 bytes, a 128-bit AES key.
        return getHashMD5(key + generateRandomHash());
    }

    /**
     * Reads two hex chars per byte, so "0aff" gives {10, -1}; an odd trailing char is dropped, and
     * a non-hex pair throws NumberFormatException.
     */
    private static byte[] hexToBytes(final String hex) {
        final byte[] bytes = new byte[hex.length() / 2];

        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }

        return bytes;
    }

    @Override
    public String encryptAESData(final String value, final String secondaryKeyAES) {

        // The hex key must decode to 16, 24 or 32 bytes for AES; any other length makes cipher
        // init fail inside encryptToHex.
        final byte[] secondaryKey = hexToBytes(secondaryKeyAES);

        // The result is lowercase hex, which decryptAESData reverses with hexToBytes before
        // decrypting.
        return encryptToHex(value, secondaryKey);
    }

    /**
     * The plain "AES" transformation leaves mode and padding to the provider default, so
     * decryption must also use plain "AES" (as getCipher is called) to round-trip.
     */
    @NonNull
    private static String encryptToHex(final String value, final byte[] secondaryKey) {
        try {
            // create a binary key from the argument key (seed)
            final Cipher cipher = Cipher.getInstance("AES"); //NON-NLS
            final SecretKeySpec skeySpec = new SecretKeySpec(secondaryKey, "AES"); //NON-NLS

            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            final byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));

            final StringBuilder sb = new StringBuilder(encrypted.length << 1);

            // lowercase hex, two digits per byte
            for (byte b : encrypted) {
                // Pads values below 16 with a leading zero so each byte is exactly two chars: 0x05
                // gives "05", 0xab gives "ab".
                if ((b & 0xff) < 16) {
                    sb.append('0');
                }
                sb.append(Long.toString(b & 0xff, 16));
            }
            return sb.toString();
        } catch (final Exception e) {
            // Only the message of the original failure is kept, so the cause's stack trace is
            // lost.
            throw new EncryptionException(e.getMessage());
        }
    }

    /**
     * Same cipher setup as encryptToHex, but it returns raw ciphertext bytes instead of hex.
     */
    @Override
    public byte[] encryptAESData(final byte[] data, final String secondaryKeyAES) {

        final byte[] secondaryKey = hexToBytes(secondaryKeyAES);

        try {
            final Cipher cipher = Cipher.getInstance("AES");
            final Key keySpec = new SecretKeySpec(secondaryKey, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);

            return cipher.doFinal(data);
        } catch (final Exception e) {
            throw new EncryptionException(e.getMessage());
        }
    }

    /**
     * Uses the main key, so decryptAESData(String) with the same key reverses it.
     */
    @Override
    public String encryptAESData(final String value) {

        final byte[] secondaryKey = hexToBytes(key);

        return encryptToHex(value, secondaryKey);
    }

    /**
     * Generates a fresh RSA pair of keySize bits and returns it as modulus/exponent specs; any
     * failure is logged and rethrown as EncryptionException.
     */
    @Override
    public AccountPairKey getRSAPairKey(final int keySize) {
        final AccountPairKey pair = new AccountPairKey();

        try {
            final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA"); //NON-NLS
            generator.initialize(keySize);

            final KeyPair keyPair = generator.genKeyPair();
            final PublicKey pubKey = keyPair.getPublic();
            final PrivateKey privKey = keyPair.getPrivate();

            final KeyFactory fact = KeyFactory.getInstance("RSA"); //NON-NLS

            pair.pblKey = fact.getKeySpec(pubKey, RSAPublicKeySpec.class);
            pair.prvKey = fact.getKeySpec(privKey, RSAPrivateKeySpec.class);

        } catch (final Exception ex) {
            logWarning("getRSAPairKey", ex.getMessage());
            throw new EncryptionException(ex.getMessage());
        }

        return pair;
    }

    /**
     * Converts existing keys to specs; unlike getRSAPairKey, a failure is only logged, so the
     * returned pair may have null fields.
     */
    @Override
    public AccountPairKey getAccountPairKey(final Key publicKey, final Key privateKey) {
        final AccountPairKey pair = new AccountPairKey();

        try {
            final KeyFactory fact = KeyFactory.getInstance("RSA"); //NON-NLS

            pair.pblKey = fact.getKeySpec(publicKey, RSAPublicKeySpec.class);
            pair.prvKey = fact.getKeySpec(privateKey, RSAPrivateKeySpec.class);
        } catch (final Exception ex) {
            logWarning("getAccountPairKey", ex.getMessage());
        }

        return pair;
    }

    @Override
    public void createRSAPairKey(
            final boolean protectKeys,
            final AccountPairKey pair,
            final String folder,
            final String privateKeyFile,
            final String publicKeyFile) {

        // The flag is stored before the files are written, so it stays set even if a save below
        // fails; later reads decide whether to decrypt based on it.
        persistence.put(ConfApp.PROTECT_KEYS_SP, protectKeys);

        try {

            final RSAPublicKeySpec pblKey = pair.pblKey;
            final RSAPrivateKeySpec prvKey = pair.prvKey;

            String modulePbl = pblKey.getModulus().toString();

            String modulePrv;
            String exponent;
            String exponentPrv = prvKey.getPrivateExponent().toString();

            exponent = pblKey.getPublicExponent().toString();
            modulePrv = prvKey.getModulus().toString();

            if (protectKeys) {

                // Each part is encrypted separately with the main key into a hex string; the
                // readers decrypt each part back before parsing it as a BigInteger.
                modulePbl = encryptAESData(modulePbl, key);
                exponent = encryptAESData(exponent, key);
                modulePrv = encryptAESData(modulePrv, key);
                exponentPrv = encryptAESData(exponentPrv, key);
            }

            // Each file holds exponent then modulus, the order the RSA readers read them in.
            saveRSAKey(folder, privateKeyFile, exponentPrv, modulePrv);
            saveRSAKey(folder, publicKeyFile, exponent, modulePbl);

        } catch (final Exception ex) {
            logWarning("createRSAPairKey", ex.getMessage());
            throw new SaveRsaKeyEncryption(ex.getMessage());
        }
    }

    /**
     * Same as the spec-based overload but takes live key objects; the protect flag, encryption and
     * file layout are identical.
     */
    @Override
    public void createRSAPairKey(
            final boolean protectKeys,
            final RSAPrivateKey privateKey,
            final RSAPublicKey publicKey,
            final String folder,
            final String privateKeyFile,
            final String publicKeyFile) {

        persistence.put(ConfApp.PROTECT_KEYS_SP, protectKeys);

        try {
            String modulePbl = publicKey.getModulus().toString();

            String modulePrv;
            String exponent = publicKey.getPublicExponent().toString();
            String exponentPrv = privateKey.getPrivateExponent().toString();

            modulePrv = privateKey.getModulus().toString();

            if (protectKeys) {

                modulePbl = encryptAESData(modulePbl, key);
                exponent = encryptAESData(exponent, key);
                modulePrv = encryptAESData(modulePrv, key);
                exponentPrv = encryptAESData(exponentPrv, key);
            }

            // The private file gets the private exponent and modulus, and the public file the
            // public exponent and modulus.
            saveRSAKey(folder, privateKeyFile, exponentPrv, modulePrv);
            saveRSAKey(folder, publicKeyFile, exponent, modulePbl);

        } catch (final Exception ex) {
            logWarning("createRSAPairKey", ex.getMessage());
            throw new SaveRsaKeyEncryption(ex.getMessage());
        }
    }

    @Override
    public void saveRSAKey(final String folder, String fileName, final String exponent,
                           final String modulus) {
        FileOutputStream fout = null;
        ObjectOutputStream oout = null;

        // Throws only when all four arguments are empty; if just some are empty, writing proceeds.
        if (TextUtils.isEmpty(folder) && TextUtils.isEmpty(fileName)
                && TextUtils.isEmpty(exponent) && TextUtils.isEmpty(modulus)) {
            throw new SaveRsaKeyEncryption("Null arguments"); //NON-NLS
        }

        // A non-empty folder becomes a name prefix, e.g. folder "acct" and file "pub" give
        // "acct-pub" in the app files directory.
        if (folder != null && folder.length() > 0) {
            fileName = String.format("%s-%s", folder, fileName); //NON-NLS
        }

        try {
            fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            oout = new ObjectOutputStream(new BufferedOutputStream(fout));
            // Two String objects are written in order: exponent first, then modulus.
            oout.writeObject(exponent);
            oout.writeObject(modulus);
        } catch (final Exception ex) {
            logWarning("saveRSAKey", ex.getMessage());
            throw new SaveRsaKeyEncryption(ex.getMessage());
        } finally {
            try {
                if (oout != null) {
                    // Closing the ObjectOutputStream flushes the buffered stream and closes the
                    // stream chain beneath it.
                    oout.close();
                    if (fout != null) {
                        fout.close();
                    }
                }
            } catch (final IOException ex) {
                logWarning("saveRSAKey", ex.getMessage());
                throw new SaveRsaKeyEncryption(ex.getMessage());
            }
        }
    }

    /**
     * Decrypts with the main key when the protect flag is set.
     */
    @Override
    public RSAPublicKey readRSAPublicKeyFromFile(final String folder, final String fileName) {
        return readRSAPublicKeyFromFile(folder, fileName, key);
    }


    /**
     * The local variable key shadows the field, so only secondaryKey is used for decryption here.
     */
    @Override
    public RSAPublicKey readRSAPublicKeyFromFile(final String folder, final String fileName,
                                                 final String secondaryKey) {

        RSAPublicKey key = null;
        // If no flag was ever stored the default is true, so the parts are treated as encrypted.
        final boolean protectKeys = persistence.get(ConfApp.PROTECT_KEYS_SP, true);

        FileInputStream fin = null;
        ObjectInputStream oin = null;
        BigInteger modulus;
        BigInteger exponent;
        String publicExponent;
        String publicModule;
        String fullFileName = fileName;

        if (folder != null && folder.length() > 0) {
            fullFileName = String.format("%s-%s", folder, fileName); //NON-NLS
        }

        try {

            fin = context.openFileInput(fullFileName);
            oin = new ObjectInputStream(fin);
            publicExponent = (String) oin.readObject();
            publicModule = (String) oin.readObject();

            // The stored strings are hex ciphertexts when protected and plain decimals otherwise;
            // decryption must match how they were written, or BigInteger parsing fails.
            if (protectKeys) {
                publicExponent = decryptAESData(publicExponent, secondaryKey);
                publicModule = decryptAESData(publicModule, secondaryKey);
            }

            exponent = new BigInteger(publicExponent);
            modulus = new BigInteger(publicModule);

            final KeyFactory fact = KeyFactory.getInstance("RSA"); //NON-NLS

            final RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, exponent);

            key = (RSAPublicKey) fact.generatePublic(spec);
        } catch (final Exception ex) {
            logWarning("readRSAPublicKeyFromFile", ex.getMessage());
        } finally {
            closeStreams(fin, oin, "readRSAPublicKeyFromFile");
        }
        return key;
    }

    /**
     * Decrypts with the main key when the protect flag is set.
     */
    @Override
    public RSAPrivateKey readRSAPrivateKeyFromFile(final String folder, final String fileName) {
        return readRSAPrivateKeyFromFile(folder, fileName, key);
    }

    /**
     * Mirror of readRSAPublicKeyFromFile: reads private exponent then modulus from the same file
     * layout and returns null on any failure.
     */
    @Override
    public RSAPrivateKey readRSAPrivateKeyFromFile(final String folder, final String fileName,
                                                   final String secondaryKey) {

        FileInputStream fin = null;
        ObjectInputStream oin = null;
        RSAPrivateKey key = null;
        final boolean protectKeys = persistence.get(ConfApp.PROTECT_KEYS_SP, true);
        String fullFileName = fileName;

        if (folder != null && folder.length() > 0) {
            fullFileName = String.format("%s-%s", folder, fileName); //NON-NLS
        }

        try {
            fin = context.openFileInput(fullFileName);
            oin = new ObjectInputStream(fin);
            String privateExponent = (String) oin.readObject();
            String privateModule = (String) oin.readObject();

            if (protectKeys) {
                privateExponent = decryptAESData(privateExponent, secondaryKey);
                privateModule = decryptAESData(privateModule, secondaryKey);
            }

            final BigInteger exponent = new BigInteger(privateExponent);
            final BigInteger modulus = new BigInteger(privateModule);

            final KeyFactory fact = KeyFactory.getInstance("RSA"); //NON-NLS

            final RSAPrivateKeySpec spec = new RSAPrivateKeySpec(modulus, exponent);
            key = (RSAPrivateKey) fact.generatePrivate(spec);
        } catch (final Exception ex) {
            logWarning("readRSAPrivateKeyFromFile", ex.getMessage());
        } finally {
            closeStreams(fin, oin, "readRSAPrivateKeyFromFile");
        }

        return key;
    }

    @Override
    public String rsaEncrypt(final String input, final Key key) {
        byte[] encryptedBytes = null;

        try {

            // With PKCS#1 v1.5 padding the input may be at most the modulus size minus 11 bytes,
            // e.g. 245 bytes for a 2048-bit key; longer input fails and is rethrown.
            final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding"); //NON-NLS
            cipher.init(Cipher.ENCRYPT_MODE, key);
            encryptedBytes = cipher.doFinal(input.getBytes("UTF-8"));

        } catch (final Exception ex) {
            logWarning("rsaEncrypt", ex.getMessage());
            throw new EncryptionException(ex.getMessage());
        }

        final String base64 = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);

        // Base64.DEFAULT wraps lines every 76 chars; removing the newlines gives a single-line
        // string.
        return base64.replace("\n", "");
    }

    /**
     * Signs the UTF-8 bytes with SHA1withRSA and returns Base64.DEFAULT text, which keeps its line
     * breaks, unlike rsaEncrypt; returns null on failure.
     */
    @Override
    public String rsaSigning(final String input, final RSAPrivateKey privateKey) {

        String sigValue = null;

        try {
            // Create a signature object
            final byte[] data = input.getBytes("UTF8");
            final Signature sig = Signature.getInstance("SHA1WithRSA"); //NON-NLS
            sig.initSign(privateKey);

            sig.update(data);

            // Generate a digital signature of the data for the specified signature object
            final byte[] signature = sig.sign();

            sigValue = Base64.encodeToString(signature, Base64.DEFAULT);

        } catch (final Exception ex) {
            logWarning("rsaSigning", ex.getMessage());
        }

        return sigValue;

    }

    /**
     * Byte-array variant of rsaSigning that returns the raw signature, or null after logging any
     * failure.
     */
    @Override
    public byte[] rsaSigning(final byte[] data, final RSAPrivateKey privateKey) {
        byte[] response = null;

        try {
            // Create a signature object
            final Signature sig = Signature.getInstance("SHA1WithRSA"); //NON-NLS
            sig.initSign(privateKey);

            sig.update(data);

            // Generate a digital signature of the data for the specified signature object
            response = sig.sign();
        } catch (final Exception ex) {
            logWarning("rsaSigning", ex.getMessage());
        }

        return response;
    }

    /**
     * Checks a Base64 SHA1withRSA signature over the UTF-8 bytes of input; any exception,
     * including malformed Base64, yields false rather than being thrown.
     */
    @Override
    public boolean rsaValidateSigning(final String signedCertHash, final String input,
                                      final RSAPublicKey publicKey) {

        boolean verifies = false;

        try {
            // Get the signature to verify with the public key
            // Decode it as encoded with Base64

            final byte[] sigData = Base64.decode(signedCertHash, Base64.DEFAULT);
            final byte[] data = input.getBytes("UTF8");

            final Signature sig = Signature.getInstance("SHA1WithRSA"); //NON-NLS
            sig.initVerify(publicKey);
            sig.update(data, 0, data.length);

            // Verify the signature using the public key
            verifies = sig.verify(sigData);

        } catch (final Exception ex) {
            logWarning("rsaValidateSigning", ex.getMessage());
        }

        return verifies;
    }

    /**
     * The local key shadows the field here, so the decrypt calls name this.key explicitly.
     */
    @Override
    public DSAPublicKey readDSAPublicKeyFromFile(final String folder, final String fileName) {

        FileInputStream fin = null;
        ObjectInputStream oin = null;
        DSAPublicKey key = null;
        final boolean protectKeys = persistence.get(ConfApp.PROTECT_KEYS_SP, true);

        try {

            // Unlike the RSA readers, the name is always composed, so an empty folder gives
            // "-fileName".
            final String fullPath = String.format("%s-%s", folder, fileName); //NON-NLS

            fin = context.openFileInput(fullPath);
            oin = new ObjectInputStream(fin);
            // Reads p, q, g, y in the order saveDSAKey writes them.
            String sp = (String) oin.readObject();
            String sq = (String) oin.readObject();
            String sg = (String) oin.readObject();
            String sy = (String) oin.readObject();

            if (protectKeys) {

                sp = decryptAESData(sp, this.key);
                sq = decryptAESData(sq, this.key);
                sg = decryptAESData(sg, this.key);
                sy = decryptAESData(sy, this.key);
            }

            final BigInteger p = new BigInteger(sp);
            final BigInteger q = new BigInteger(sq);
            final BigInteger g = new BigInteger(sg);
            final BigInteger y = new BigInteger(sy);

            final KeyFactory fact = KeyFactory.getInstance("DSA"); //NON-NLS
            // DSAPublicKeySpec takes y first, then p, q, g.
            final DSAPublicKeySpec spec = new DSAPublicKeySpec(y, p, q, g);
            key = (DSAPublicKey) fact.generatePublic(spec);
        } catch (final Exception ex) {
            logWarning("readDSAPublicKeyFromFile", ex.getMessage());
        } finally {
            closeStreams(fin, oin, "readDSAPublicKeyFromFile");
        }
        return key;
    }

    /**
     * Deletes the file named the same way saveRSAKey names it; returns false if the file is absent
     * or could not be deleted.
     */
    @Override
    public boolean removeKey(String folder, final String fileName) {

        final File filesDir = context.getFilesDir();
        if (folder != null && folder.length() > 0) {
            folder = String.format("%s-%s", folder, fileName); //NON-NLS
        } else {
            folder = fileName;
        }
        final File file = new File(filesDir, folder);
        return file.delete();

    }

    /**
     * Writes p, q, g, y as given with no encryption; readDSAPublicKeyFromFile decrypts them when
     * the stored flag is true, so the values passed in must match that flag.
     */
    @Override
    public void saveDSAKey(final String folder, final String fileName, final String p,
                           final String q, final String g, final String y) {

        FileOutputStream fout = null;
        ObjectOutputStream oout = null;
        try {

            final String fullPath = String.format("%s-%s", folder, fileName); //NON-NLS

            fout = context.openFileOutput(fullPath, Context.MODE_PRIVATE);
            oout = new ObjectOutputStream(new BufferedOutputStream(fout));

            oout.writeObject(p);
            oout.writeObject(q);
            oout.writeObject(g);
            oout.writeObject(y);

        } catch (final Exception ex) {
            logWarning("saveDSAKey", ex.getMessage());
            throw new SaveRsaKeyEncryption(ex.getMessage());
        } finally {
            try {
                if (oout != null) {
                    oout.close();
                    if (fout != null) {
                        fout.close();
                    }
                }

            } catch (final IOException ex) {
                logWarning("saveDSAKey", ex.getMessage());
                throw new SaveRsaKeyEncryption(ex.getMessage());
            }
        }
    }

    /**
     * The 16-byte MD5 digest is returned as 32 lowercase hex chars; the checked exceptions are
     * rethrown as HashingException.
     */
    @Override
    public String getHashMD5(final String input) {
        String output;
        try {
            final MessageDigest md = MessageDigest.getInstance("MD5"); //NON-NLS
            md.update(input.getBytes("UTF-8"));
            output = convertToHex(md.digest());
        } catch (final NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new HashingException(e.getMessage());
        }
        return output;
    }

    /**
     * Emits the high nibble first, then the low one, for every byte, e.g. 0x3c gives "3c".
     */
    @Override
    public String convertToHex(final byte[] data) {
        final StringBuilder buf = new StringBuilder(64);

        for (int i = 0; i < data.length; i++) {
            int halfByte = (data[i] >>> 4) & 0x0F;
            int twoHalf = 0;
            // The do-while runs exactly twice per byte, with twoHalf going 0 then 1; the second
            // pass uses the low nibble set at the end of the first.
            do {
                if (0 <= halfByte && halfByte <= 9) {
                    buf.append((char) ('0' + halfByte));
                } else {
                    buf.append((char) ('a' + (halfByte - 10)));
                }

                halfByte = data[i] & 0x0F;
            } while (twoHalf++ < 1);
        }
        return buf.toString();
    }

    @Override
    public byte[] encryptData(final byte[] data, final Key key) {

        final byte[] encryptedData;
        // Below API 23 data goes through the OpenSSL path, otherwise through AES/GCM; decryptData
        // makes the same choice, so data must be decrypted on the same side of that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            encryptedData = encryptPreM(data, key);
        } else {
            encryptedData = encryptWithGcm(data, key);
        }

        return encryptedData;
    }

    @Override
    public byte[] decryptData(final byte[] data, final Key key) {

        final byte[] decryptedData;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            decryptedData = decryptPreM(data, key);
        } else {
            decryptedData = decryptWithGcm(data, key);
        }

        return decryptedData;
    }

    @Override
    public String rsaDecrypt(final String input, final Key key) throws RsaException {
        String output;
        try {
            final Cipher cipher = getCipher(key, "RSA/ECB/PKCS1Padding"); //NON-NLS
            // input.getBytes() uses the platform charset, which is fine because Base64 text is
            // ASCII.
            final byte[] decodedBytes = Base64.decode(input.getBytes(), Base64.DEFAULT);
            // getCipher has already set DECRYPT_MODE; a wrong key or bad padding surfaces as
            // RsaException.
            final byte[] decryptedBytes = cipher.doFinal(decodedBytes);
            output = new String(decryptedBytes, "UTF-8");
        } catch (final Exception e) {
            throw new RsaException(e.getMessage());
        }

        return output;
    }

    /**
     * Decrypts with the main key, falling back to the other keys if that fails.
     */
    @Override
    public String decryptAESData(final String value) {

        return decryptAESData(value, key);
    }

    @Override
    public String decryptAESData(final String value, final String secondaryKeyAES) {
        // A malformed hex key or value throws NumberFormatException, which is not caught here,
        // unlike a failed decryption.
        final byte[] secondaryKey = hexToBytes(secondaryKeyAES);
        final Key skeySpec = new SecretKeySpec(secondaryKey, "AES"); //NON-NLS
        Cipher cipher = getCipher(skeySpec, "AES"); //NON-NLS

        byte[] data = decryptHexWith(value, cipher);

        // A failed decryption shows up as an empty array, and so does an empty plaintext; both
        // trigger the fallback attempts.
        if (isEmpty(data)) {
            data = decryptWithLegacyFingerprint(value);
        }
        // Decodes with the platform default charset, and an empty result becomes "".
        return new String(data);
    }

    private static boolean isEmpty(final byte[] data) {
        return data.length == 0;
    }

    /**
     * Tries the fallback key first, then the main key; if neither works, returns an empty array,
     * which the caller turns into "".
     */
    private byte[] decryptWithLegacyFingerprint(String value) {
        Key skeySpec = new SecretKeySpec(hexToBytes(fallbackKey), "AES"); //NON-NLS
        Cipher cipher = getCipher(skeySpec, "AES"); //NON-NLS
        byte[] data = decryptHexWith(value, cipher);

        if (isEmpty(data)) {
            skeySpec = new SecretKeySpec(hexToBytes(key), "AES"); //NON-NLS
            cipher = getCipher(skeySpec, "AES"); //NON-NLS
            data = decryptHexWith(value, cipher);
        }

        if (isEmpty(data)) {
            logWarning("decryptWithLegacyFingerprint", "Could not decrypt with any of the " +
                    "fingerprint keys");
        }
        return data;
    }

    /**
     * Always inits in DECRYPT_MODE, so it is only suited to decryption; setup errors are rethrown
     * as DecryptionException.
     */
    private static Cipher getCipher(Key skeySpec, String transformation) {
        try {
            final Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new DecryptionException(e.getMessage());
        }
    }

    /**
     * Bad padding or wrong block size (both GeneralSecurityException) map to an empty array so
     * callers can try another key.
     */
    private static byte[] decryptHexWith(String value, Cipher cipher) {
        try {
            return cipher.doFinal(hexToBytes(value));
        } catch (GeneralSecurityException e) {
            return new byte[]{};
        }
    }

    private byte[] encryptWithGcm(final byte[] data, final Key key) {
        byte[] encrypted = null;

        //Building the array with the IV + Encrypted data to enclose in a Base64 Object
        try {
            // On API 23+ this is AES/GCM/NoPadding; with no IV given, the provider generates one
            // at init.
            final Cipher cipher = Cipher.getInstance(getTransformation());
            cipher.init(Cipher.ENCRYPT_MODE, key);
            final byte[] encryptedData = cipher.doFinal(data);
            final byte[] ivParam = cipher.getIV();

            final int tLengthBits = 128;
            int gcmTagLengthBytes = tLengthBits / 8;
            int gcmIVLengthBytes = 12;

            // doFinal returns the data plus a 16-byte tag, so the array holds exactly 12 IV bytes
            // plus ciphertext and tag, e.g. 100 data bytes give 128 bytes.
            encrypted = new byte[gcmIVLengthBytes + data.length + gcmTagLengthBytes];
            // Only the first 12 IV bytes are kept; decryptWithGcm reads the IV back from the same
            // 12 bytes.
            System.arraycopy(ivParam, 0, encrypted, 0, gcmIVLengthBytes);
            System.arraycopy(encryptedData, 0, encrypted, gcmIVLengthBytes, encryptedData.length);

            final String base64 = Base64.encodeToString(encrypted, Base64.DEFAULT);

            // The caller gets Base64 text (with DEFAULT line breaks) as UTF-8 bytes, which
            // decryptWithGcm decodes first.
            return base64.getBytes(StandardCharsets.UTF_8);
        } catch (final Exception ex) {

            Log.e(this.getClass().getCanonicalName(), "encryptForAndroidM exception", ex); //NON-NLS
            throw new EncryptionException(ex.getMessage());
        }
    }

    //This method uses OpenSSL to encrypt.
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static byte[] encryptPreM(final byte[] data, final Key key) {        //NON-NLS

        // Failures from the OpenSSL path are rewrapped as EncryptionException with only the
        // message kept.
        try {
            return encryptWithOpenSsl(data, key);
        } catch (final Exception e) {
            throw new EncryptionException(e.getMessage());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static byte[] encryptWithOpenSsl(final byte[] data, final Key key) {
        try {
            // Uses the AndroidOpenSSL provider with whichever transformation getTransformation
            // returns for this API level.
            Cipher cipher = Cipher.getInstance(getTransformation(), "AndroidOpenSSL"); //NON-NLS
            cipher.init(Cipher.ENCRYPT_MODE, key);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            CipherOutputStream cipherOutputStream = new CipherOutputStream(byteArrayOutputStream, cipher);

            cipherOutputStream.write(data);
            // Closing the CipherOutputStream runs doFinal and flushes the last block into the byte
            // array; without it the output would be incomplete.
            cipherOutputStream.close();

            return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException | NoSuchAlgorithmException | NoSuchProviderException | NoSuchPaddingException | IOException | InvalidKeyException e) {
            throw new EncryptionException(e.getMessage());
        }
    }

    /**
     * Returns AES/GCM/NoPadding on API 23 and above and RSA/ECB/PKCS1Padding below it.
     */
    private static String getTransformation() {
        String transformation = "RSA/ECB/PKCS1Padding";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            transformation = "AES/GCM/NoPadding";
        }
        return transformation;
    }

    private static byte[] decryptWithOpenSsl(final byte[] data, final Key key) {        //NON-NLS

        byte[] decrypted;
        try {
            // Input is the Base64 text produced by encryptWithOpenSsl, decoded back to ciphertext.
            final byte[] arrayByte = Base64.decode(data, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(getTransformation(), "AndroidOpenSSL"); //NON-NLS
            cipher.init(Cipher.DECRYPT_MODE, key);
            decrypted = cipher.doFinal(arrayByte);
        } catch (final NoSuchAlgorithmException | NoSuchProviderException |
                NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException ex) {
            throw new DecryptionException(ex.getMessage());
        }

        return decrypted;
    }

    private byte[] decryptPreM(final byte[] data, final Key key) {
        byte[] decrypted;
        try {
            // Any failure from decryptWithOpenSsl is logged and rethrown as EncryptionException,
            // even though this path decrypts.
            decrypted = decryptWithOpenSsl(data, key);
        } catch (final Exception ex) {
            Log.e(this.getClass().getCanonicalName(), "encryptForAndroidLessThanM exception", ex); //NON-NLS
            throw new EncryptionException(ex.getMessage());
        }

        return decrypted;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private byte[] decryptWithGcm(final byte[] data, final Key key) {        //NON-NLS

        byte[] decrypted;
        try {
            // Expects Base64 of a 12-byte IV followed by ciphertext and a 128-bit tag, as built by
            // encryptWithGcm.
            final byte[] decoded = Base64.decode(data, Base64.DEFAULT);

            final Cipher cipher = Cipher.getInstance(getTransformation());

            int tLengthBits = 128;
            int gcmIVLengthBytes = 12;

            // The spec takes the IV from bytes 0 to 11 of the decoded input.
            final GCMParameterSpec spec = new GCMParameterSpec(tLengthBits, decoded, 0, gcmIVLengthBytes);
            cipher.init(Cipher.DECRYPT_MODE, key, spec);
            // Decrypts from offset 12 to the end; a wrong key or altered data fails tag
            // verification and is rethrown as EncryptionException.
            decrypted = cipher.doFinal(decoded, gcmIVLengthBytes, decoded.length - gcmIVLengthBytes);
        } catch (final Exception ex) {
            Log.e(this.getClass().getCanonicalName(), "decryptData exception", ex); //NON-NLS
            throw new EncryptionException(ex.getMessage());
        }

        return decrypted;
    }

    /**
     * Closes the object stream and then the file stream; a close failure is only logged under the
     * caller's method name.
     */
    private void closeStreams(final FileInputStream fin, final ObjectInputStream oin,
                              final String methodName) {
        try {
            if (oin != null) {
                oin.close();
            }
            if (fin != null) {
                fin.close();
            }
        } catch (final IOException ex) {
            logWarning(methodName, ex.getMessage());
        }
    }

    private String generateRandomHash() {
        String shaKey = null;
        // 32 random bytes hashed with SHA-1 give 20 bytes, i.e. 40 hex chars.
        final byte[] seed = new byte[32];
        random.nextBytes(seed);

        try {
            final MessageDigest md = MessageDigest.getInstance("SHA-1"); //NON-NLS
            final byte[] bytesHash = md.digest(seed);
            final StringBuilder sb = new StringBuilder();
            final char[] values = "0123456789abcdef".toCharArray(); //NON-NLS

            for (final byte hashByte : bytesHash) {
                // Masking with 0xf0 before shifting keeps the index within 0 to 15 even for
                // negative bytes.
                sb.append(values[(hashByte & 0xf0) >> 4]);
                sb.append(values[hashByte & 0x0f]);
            }
            shaKey = sb.toString();
        } catch (final NoSuchAlgorithmException ex) {
            logWarning("getSecureRandom", ex.getMessage());
        }

        // Null if SHA-1 is unavailable; generateRandomAESkey then concatenates the text "null".
        return shaKey;

    }

    /**
     * Rewrites all three key files with encryption under the main key, no matter whether the
     * existing files were protected.
     */
    @Override
    public void decryptAndEncryptKeysFromFiles(String folder, RSAPublicKey devicePublicKey,
                                               RSAPrivateKey devicePrivateKey, RSAPublicKey didPublicKey) {

        if (devicePublicKey != null && devicePrivateKey != null && didPublicKey != null) {

            // The old files are deleted first; removeKey returning false for a missing file is
            // ignored.
            removeKey(folder, ConfApp.DEVICE_PUBLIC_KEY_NAME_SP);
            removeKey(folder, ConfApp.DEVICE_PRIVATE_KEY_NAME_SP);
            removeKey(folder, ConfApp.DID_PUBLIC_KEY_NAME_SP);

            // The DID public key is encrypted explicitly because saveRSAKey writes strings as
            // given.
            saveRSAKey(folder, ConfApp.DID_PUBLIC_KEY_NAME_SP,
                    encryptAESData(didPublicKey.getPublicExponent().toString()),
                    encryptAESData(didPublicKey.getModulus().toString()));
            // Passing true encrypts the device pair and stores the protect flag as true, so later
            // reads decrypt all three files.
            createRSAPairKey(true, devicePrivateKey, devicePublicKey, folder, ConfApp.DEVICE_PRIVATE_KEY_NAME_SP,
                    ConfApp.DEVICE_PUBLIC_KEY_NAME_SP);
        } else {
            // If any of the three keys is null, nothing is deleted or written.
            throw new DecryptEncryptFilesException("Null keys"); //NON-NLS
        }
    }

    /**
     * Replaces the store that holds the protect-keys flag; reads and writes after this call use
     * the new store.
     */
    @Override
    public void setPersistence(Persistence persistence) {
        this.persistence = persistence;
    }

    /**
     * Every warning is logged at IMPORTANT_AND_URGENT priority under this class's canonical name.
     */
    private void logWarning(final String method, final String msg) {

        LogUtils.logWarningWithPriority(getClass().getCanonicalName(), method, msg, LogMessagePriority.IMPORTANT_AND_URGENT);
    }

}
