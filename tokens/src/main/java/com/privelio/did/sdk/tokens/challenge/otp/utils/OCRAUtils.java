package com.privelio.did.sdk.tokens.challenge.otp.utils;

import com.privelio.did.sdk.encryptor.utils.ShaUtils;
import com.privelio.did.sdk.tokens.totp.TotpOath;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The OCRA response of RFC 6287 for a suite string and its inputs.
 */
public class OCRAUtils {

  private static final int COUNTER_BYTES = 8;
  private static final int QUESTION_BYTES = 128;
  private static final int TIMESTAMP_BYTES = 8;
  private static final int DEFAULT_SESSION_BYTES = 64;

  private OCRAUtils() {}

  /**
   * Every input is hex and is used only when the suite's data input part names it: the counter and
   * the timestamp are left-padded to 8 bytes, the question right-padded to 128 bytes, the password
   * hash left-padded to its hash's length and the session to the suite's S length. A truncation of
   * 0 digits gives the whole HMAC in hex.
   */
  public static String generateOCRA(String ocraSuite, String key, String counter, String question,
      String password, String sessionInformation, String timeStamp)
      throws NoSuchAlgorithmException, InvalidKeyException {
    String[] suiteParts = ocraSuite.split(":");
    String[] cryptoFunction = suiteParts[1].split("-");
    String hashFunction = cryptoFunction[1];
    int digits = Integer.parseInt(cryptoFunction[2]);

    StringBuilder message = new StringBuilder(
        ShaUtils.toHexadecimal(ocraSuite.getBytes(StandardCharsets.US_ASCII))).append("00");
    for (String dataInput : suiteParts[2].split("-")) {
      switch (Character.toUpperCase(dataInput.charAt(0))) {
        case 'C':
          message.append(leftPad(counter, COUNTER_BYTES));
          break;
        case 'Q':
          message.append(String.format("%-" + QUESTION_BYTES * 2 + "s", question).replace(' ', '0'));
          break;
        case 'P':
          message.append(leftPad(password, hashLength(dataInput.substring(1))));
          break;
        case 'S':
          message.append(leftPad(sessionInformation, dataInput.length() > 1
              ? Integer.parseInt(dataInput.substring(1)) : DEFAULT_SESSION_BYTES));
          break;
        case 'T':
          message.append(leftPad(timeStamp, TIMESTAMP_BYTES));
          break;
        default:
          break;
      }
    }

    byte[] hash = ShaUtils.evaluateMAC("Hmac" + hashFunction, ShaUtils.hexadecimalStringToBytes(key),
        ShaUtils.hexadecimalStringToBytes(message.toString()));
    return digits == 0 ? ShaUtils.toHexadecimal(hash) : TotpOath.truncate(hash, digits);
  }

  private static String leftPad(String hex, int bytes) {
    return String.format("%" + bytes * 2 + "s", hex).replace(' ', '0');
  }

  /**
   * Length in bytes of the SHA1, SHA256 or SHA512 hash that the suite names.
   */
  private static int hashLength(String hashFunction) throws NoSuchAlgorithmException {
    return MessageDigest.getInstance("SHA-" + hashFunction.substring(3)).getDigestLength();
  }
}
