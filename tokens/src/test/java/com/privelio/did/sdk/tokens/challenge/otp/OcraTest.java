/*
 * Checks the OCRA token service in four ways: against RFC 6287 reference vectors, against an HMAC
 * message built by hand, on invalid or missing inputs, and through the alphanumeric facade and the
 * numeric controller. Each case builds an OCRADataInput through input(), which fixes an
 * eight-digit numeric challenge, and asks OCRAServiceImpl.generateToken for the token. Rejection
 * cases pass recording callbacks that append to the calls list. They then compare both the thrown
 * exception type and the exact sequence of callbacks. JUnit 4 makes a new instance for each test,
 * so calls starts empty in every test.
 */
package com.privelio.did.sdk.tokens.challenge.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.privelio.did.sdk.encryptor.utils.ShaUtils;
import com.privelio.did.sdk.tokens.challenge.otp.api.ChallengeOtpFacade;
import com.privelio.did.sdk.tokens.challenge.otp.api.ChallengeOtpParameters;
import com.privelio.did.sdk.tokens.challenge.otp.api.OnClientArgumentsErrors;
import com.privelio.did.sdk.tokens.challenge.otp.api.OnServerParametersErrors;
import com.privelio.did.sdk.tokens.challenge.otp.controller.OcraController;
import com.privelio.did.sdk.tokens.challenge.otp.entities.OCRACryptoFunction;
import com.privelio.did.sdk.tokens.challenge.otp.entities.OCRADataInput;
import com.privelio.did.sdk.tokens.challenge.otp.entities.OCRAHashFunction;
import com.privelio.did.sdk.tokens.challenge.otp.entities.suite.OCRAChallengeConfiguration;
import com.privelio.did.sdk.tokens.challenge.otp.entities.suite.OCRAChallengeConfigurationFormat;
import com.privelio.did.sdk.tokens.challenge.otp.entities.suite.OCRAPasswordHashFunction;
import com.privelio.did.sdk.tokens.challenge.otp.entities.suite.OCRASessionDataLength;
import com.privelio.did.sdk.tokens.challenge.otp.entities.suite.OCRASuite;
import com.privelio.did.sdk.tokens.challenge.otp.entities.suite.OCRASuiteAlgorithm;
import com.privelio.did.sdk.tokens.challenge.otp.entities.suite.OCRASuiteDataInput;
import com.privelio.did.sdk.tokens.challenge.otp.entities.suite.OCRATimestamp;
import com.privelio.did.sdk.tokens.challenge.otp.entities.suite.OCRATimestampType;
import com.privelio.did.sdk.tokens.challenge.otp.service.impl.OCRAServiceImpl;

import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class OcraTest {

  /**
   * Hex keys sized to each suite's hash: 40 hex digits make 20 bytes for SHA1, KEY32 adds 12 bytes
   * for 32 for SHA256, and KEY64 is 3 × 20 + 4 = 64 bytes for SHA512.
   */
  private static final String KEY20 = "3132333435363738393031323334353637383930";
  private static final String KEY32 = KEY20 + "313233343536373839303132";
  private static final String KEY64 = KEY20 + KEY20 + KEY20 + "31323334";

  private final OCRAServiceImpl service = new OCRAServiceImpl();
  /**
   * Log of callback invocations in arrival order, so a test can assert both which callback ran and
   * the number it was given.
   */
  private final List<String> calls = new ArrayList<>();
  /**
   * Records the rejected value each callback receives; for example, a suite of 3 digits logs
   * "token 3".
   */
  private final OnServerParametersErrors serverErrors = new OnServerParametersErrors() {
    @Override
    public void onInvalidTimeStampLength(int maxTimeStampLength, String timeStampPattern) {
      calls.add("timestamp " + maxTimeStampLength);
    }

    @Override
    public void onInvalidLengthToken(int maxTokenLength, String tokenPattern) {
      calls.add("token " + maxTokenLength);
    }
  };
  private final OnClientArgumentsErrors clientErrors = new OnClientArgumentsErrors() {
    @Override
    public void onInvalidChallengeLength(int challengeLength, String challengePattern) {
      calls.add("challenge " + challengeLength);
    }

    @Override
    public void onMissingPassword(String passwordPattern) {
      calls.add("password");
    }
  };

  /**
   * A null or false argument leaves that data input part out of the suite string. With all of them
   * absent, toReference gives "OCRA-1:HOTP-SHA1-6:QN08", because the challenge is always numeric
   * with length 8.
   */
  private static OCRADataInput input(OCRAHashFunction hash, int digits, boolean counter,
      OCRAPasswordHashFunction password, OCRASessionDataLength session, OCRATimestamp timestamp) {
    OCRASuiteDataInput suiteInput = new OCRASuiteDataInput(counter,
        new OCRAChallengeConfiguration(OCRAChallengeConfigurationFormat.NUMERIC, 8), password, session, timestamp);
    OCRADataInput input = new OCRADataInput();
    input.setOcraSuite(new OCRASuite(OCRASuiteAlgorithm.OCRA_1, new OCRACryptoFunction(hash, digits), suiteInput));
    input.setQuestion("12345678");
    return input;
  }

  private void assertVectors(OCRADataInput input, String key, String suite, boolean counter, String... expected)
      throws Exception {
    // Checking the rendered suite first shows that the built objects spell the RFC suite name, so
    // a mismatch in the values below points at the computation rather than at the suite setup.
    assertEquals(suite, input.getOcraSuite().toReference());
    for (int i = 0; i < expected.length; i++) {
      if (counter) {
        // In counter mode, the question stays at whatever the input already holds and only the
        // counter runs from 0 up to the number of expected values minus one.
        input.setCounter((long) i);
      } else {
        // Otherwise the question becomes the digit i repeated eight times: "00000000", "11111111",
        // and so on.
        input.setQuestion(String.valueOf(i).repeat(8));
      }
      // The message carries the suite and index, so a failure names exactly which vector broke.
      assertEquals(suite + " #" + i, expected[i], service.generateToken(key, input, null, null));
    }
  }

  @Test
  public void generatesTheRfc6287Vectors() throws Exception {
    // Ten vectors that vary only the question, with no counter, password or timestamp.
    assertVectors(input(OCRAHashFunction.HOTP_SHA1, 6, false, null, null, null), KEY20, "OCRA-1:HOTP-SHA1-6:QN08",
        false, "237653", "243178", "653583", "740991", "608993", "388898", "816933", "224598", "750600", "294470");

    OCRADataInput counterAndPassword =
        input(OCRAHashFunction.HOTP_SHA256, 8, true, OCRAPasswordHashFunction.SHA1, null, null);
    // The password is given in plain text; the suite's PSHA1 decides how it enters the message,
    // and the expected values only match if that happens as the RFC prescribes.
    counterAndPassword.setPassword("1234");
    assertVectors(counterAndPassword, KEY32, "OCRA-1:HOTP-SHA256-8:C-QN08-PSHA1", true, "65347737", "86775851",
        "78192410", "71565254", "10104329", "65983500", "70069104", "91771096", "75011558", "08522129");

    OCRADataInput password = input(OCRAHashFunction.HOTP_SHA256, 8, false, OCRAPasswordHashFunction.SHA1, null, null);
    password.setPassword("1234");
    assertVectors(password, KEY32, "OCRA-1:HOTP-SHA256-8:QN08-PSHA1", false,
        "83238735", "01501458", "17957585", "86776967", "86807031");

    // The question is fixed at "00000000" so that assertVectors, which leaves the question alone
    // in counter mode, checks only counter 0.
    OCRADataInput counter = input(OCRAHashFunction.HOTP_SHA512, 8, true, null, null, null);
    counter.setQuestion("00000000");
    assertVectors(counter, KEY64, "OCRA-1:HOTP-SHA512-8:C-QN08", true, "07016083");
    // Counter 5 with question "55555555" is checked by hand, because assertVectors cannot change
    // the counter and the question together.
    counter.setCounter(5L);
    counter.setQuestion("55555555");
    assertEquals("34205738", service.generateToken(KEY64, counter, null, null));

    OCRADataInput timestamp = input(OCRAHashFunction.HOTP_SHA512, 8, false, null, null,
        new OCRATimestamp(OCRATimestampType.MINUTES, 1));
    // Minute count 0x132d0b6 plus 59,999 ms stays inside that same minute, so the T1M step still
    // equals that count; the extra milliseconds show that partial minutes are dropped.
    timestamp.setTimeStamp(new Date(0x132d0b6L * 60_000 + 59_999));
    assertVectors(timestamp, KEY64, "OCRA-1:HOTP-SHA512-8:QN08-T1M", false,
        "95209754", "55907591", "22048402", "24218844", "36209546");
  }

  @Test
  public void sessionInformationIsLeftPaddedToItsLengthAndZeroDigitsGiveTheWholeHmac() throws Exception {
    OCRADataInput input = input(OCRAHashFunction.HOTP_SHA1, 0, false, null, OCRASessionDataLength.S064, null);
    input.setSessionInformation("cd");
    String suite = "OCRA-1:HOTP-SHA1-0:QN08-S064";
    // Expected message layout: the suite bytes, one zero separator byte, a 128-byte question field
    // and a 64-byte session field for S064.
    ByteBuffer message = ByteBuffer.allocate(suite.length() + 1 + 128 + 64);
    // The numeric question 12345678 enters as its hex value bc614e, placed at the start of the
    // question field and followed by zero bytes up to 128.
    message.put(suite.getBytes()).put((byte) 0).put(new byte[]{(byte) 0xbc, 0x61, 0x4e});
    // The session text's bytes go at the very end, so "cd" is left-padded with 62 zero bytes to
    // the S064 length.
    message.position(message.capacity() - 2);
    message.put("cd".getBytes());

    // With 0 digits the service returns the whole HMAC in hex, so the test can compare it with an
    // HMAC computed directly over the hand-built message.
    assertEquals(ShaUtils.toHexadecimal(ShaUtils.evaluateMAC("HmacSHA1", ShaUtils.hexadecimalStringToBytes(KEY20),
        message.array())), service.generateToken(KEY20, input, null, null));
  }

  /**
   * Clears the log first so that only this call's callbacks are compared, and requires that exact
   * list; passing no expected calls asserts that no callback ran.
   */
  private void assertRejected(Class<? extends Exception> type, String key, OCRADataInput input, String... expectedCalls) {
    calls.clear();
    assertThrows(type, () -> service.generateToken(key, input, serverErrors, clientErrors));
    assertEquals(List.of(expectedCalls), calls);
  }

  @Test
  public void rejectsInvalidParametersThroughTheirCallbacks() {
    // A length of 3 or 11 digits is refused and reported through onInvalidLengthToken with the
    // rejected count; 6 and 8, used elsewhere, pass.
    assertRejected(InvalidAlgorithmParameterException.class, KEY20,
        input(OCRAHashFunction.HOTP_SHA1, 3, false, null, null, null), "token 3");
    assertRejected(InvalidAlgorithmParameterException.class, KEY20,
        input(OCRAHashFunction.HOTP_SHA1, 11, false, null, null, null), "token 11");
    OCRADataInput shortChallenge = input(OCRAHashFunction.HOTP_SHA1, 6, false, null, null, null);
    shortChallenge.getOcraSuite().getDataInput()
        .setChallengeConfiguration(new OCRAChallengeConfiguration(OCRAChallengeConfigurationFormat.ALPHANUMERIC, 3));
    assertRejected(InvalidAlgorithmParameterException.class, KEY20, shortChallenge, "challenge 3");
    // A timestamp step of 60 seconds or 49 hours is refused, and the callback gets the rejected
    // step value.
    assertRejected(InvalidAlgorithmParameterException.class, KEY20, input(OCRAHashFunction.HOTP_SHA1, 6, false, null,
        null, new OCRATimestamp(OCRATimestampType.SECONDS, 60)), "timestamp 60");
    assertRejected(InvalidAlgorithmParameterException.class, KEY20, input(OCRAHashFunction.HOTP_SHA1, 6, false, null,
        null, new OCRATimestamp(OCRATimestampType.HOURS, 49)), "timestamp 49");
    // A timestamp with no type is refused without any callback.
    assertRejected(InvalidAlgorithmParameterException.class, KEY20,
        input(OCRAHashFunction.HOTP_SHA1, 6, false, null, null, new OCRATimestamp(null, 1)));
    // The suite asks for a SHA256 password hash but no password is set, so onMissingPassword
    // fires.
    assertRejected(InvalidAlgorithmParameterException.class, KEY20,
        input(OCRAHashFunction.HOTP_SHA1, 6, false, OCRAPasswordHashFunction.SHA256, null, null), "password");
    OCRADataInput longQuestion = input(OCRAHashFunction.HOTP_SHA1, 6, false, null, null, null);
    longQuestion.getOcraSuite().getDataInput()
        .setChallengeConfiguration(new OCRAChallengeConfiguration(OCRAChallengeConfigurationFormat.ALPHANUMERIC, 64));
    // Here 129 characters are reported as 258, twice the character count, which exceeds the 256
    // hex digits of the 128-byte question field.
    longQuestion.setQuestion("a".repeat(129));
    assertRejected(InvalidAlgorithmParameterException.class, KEY20, longQuestion, "challenge 258");
  }

  @Test
  public void rejectsMissingInputs() {
    OCRADataInput valid = input(OCRAHashFunction.HOTP_SHA1, 6, false, null, null, null);
    // A null key or a null input fails with IllegalArgumentException, while an empty key gets as
    // far as the MAC and fails with InvalidKeyException.
    assertRejected(IllegalArgumentException.class, null, valid);
    assertRejected(IllegalArgumentException.class, KEY20, null);
    assertRejected(InvalidKeyException.class, "", valid);
    OCRADataInput noQuestion = input(OCRAHashFunction.HOTP_SHA1, 6, false, null, null, null);
    noQuestion.setQuestion("");
    assertRejected(IllegalArgumentException.class, KEY20, noQuestion);
    // This input has no suite at all, only its third argument, and is refused as an invalid
    // parameter.
    assertRejected(InvalidAlgorithmParameterException.class, KEY20, new OCRADataInput(null, null, "1", null, null, null));
    assertRejected(InvalidAlgorithmParameterException.class, KEY20, input(null, 6, false, null, null, null));
    OCRADataInput noChallenge = input(OCRAHashFunction.HOTP_SHA1, 6, false, null, null, null);
    noChallenge.getOcraSuite().getDataInput().setChallengeConfiguration(null);
    assertRejected(InvalidAlgorithmParameterException.class, KEY20, noChallenge);
    // The suite includes a counter but none is set on the input.
    assertRejected(InvalidAlgorithmParameterException.class, KEY20, input(OCRAHashFunction.HOTP_SHA1, 6, true, null, null, null));
    OCRADataInput longSession = input(OCRAHashFunction.HOTP_SHA1, 6, false, null, OCRASessionDataLength.S064, null);
    // An S064 suite is refused both with no session information and with 65 characters, one more
    // than its 64 bytes.
    assertRejected(InvalidAlgorithmParameterException.class, KEY20, longSession);
    longSession.setSessionInformation("s".repeat(65));
    assertRejected(InvalidAlgorithmParameterException.class, KEY20, longSession);
    // A T1M suite with no timestamp set on the input is also refused, with no callback.
    assertRejected(InvalidAlgorithmParameterException.class, KEY20, input(OCRAHashFunction.HOTP_SHA1, 6, false, null,
        null, new OCRATimestamp(OCRATimestampType.MINUTES, 1)));
  }

  @Test
  public void alphanumericChallengeGivesTheDigitsAskedWithinOneTimeStep() throws Exception {
    ChallengeOtpFacade facade = new ChallengeOtpFacade();
    // With a step of 30 s, 1,000,020,000 ms falls exactly on step 33334 and 1,000,049,999 ms is
    // still in step 33334, so both must give the same token; 1,000,050,000 ms starts step 33335.
    String first = facade.generateOtpTokenFromAlphaNumericChallengeQuestion(
        new ChallengeOtpParameters(KEY20, "Ab12Cd", new Date(1_000_020_000L), 30, 8), serverErrors, clientErrors);
    String sameStep = facade.generateOtpTokenFromAlphaNumericChallengeQuestion(
        new ChallengeOtpParameters(KEY20, "Ab12Cd", new Date(1_000_049_999L), 30, 8), serverErrors, clientErrors);
    String nextStep = facade.generateOtpTokenFromAlphaNumericChallengeQuestion(
        new ChallengeOtpParameters(KEY20, "Ab12Cd", new Date(1_000_050_000L), 30, 8), serverErrors, clientErrors);

    assertTrue(first.matches("\\d{8}"));
    assertEquals(first, sameStep);
    assertNotEquals(first, nextStep);
    // A step of 0 and a length of 12 digits each throw, after logging "timestamp 0" and then
    // "token 12" in that order.
    assertThrows(InvalidAlgorithmParameterException.class, () -> facade.generateOtpTokenFromAlphaNumericChallengeQuestion(
        new ChallengeOtpParameters(KEY20, "Ab12Cd", new Date(), 0, 6), serverErrors, clientErrors));
    assertThrows(InvalidAlgorithmParameterException.class, () -> facade.generateOtpTokenFromAlphaNumericChallengeQuestion(
        new ChallengeOtpParameters(KEY20, "Ab12Cd", new Date(), 30, 12), serverErrors, clientErrors));
    assertEquals(List.of("timestamp 0", "token 12"), calls);
  }

  @Test
  public void numericChallengeUsesItsFixedCounterSuite() throws Exception {
    OCRADataInput suite = input(OCRAHashFunction.HOTP_SHA256, 8, true, null, null, null);
    suite.setCounter(1L);

    // The numeric controller must match a HOTP-SHA256-8 C-QN08 suite with counter 1 for the same
    // key and question, which ties it to that fixed suite and counter.
    assertEquals(service.generateToken(KEY32, suite, null, null), OcraController.getInstance()
        .generateOtpTokenFromNumericChallengeQuestion(KEY32, "12345678", serverErrors, clientErrors));
  }
}
