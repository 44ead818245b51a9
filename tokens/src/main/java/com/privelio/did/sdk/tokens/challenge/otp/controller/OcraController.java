/*
 * Builds OCRA suite and data-input objects for numeric or alphanumeric challenge questions and
 * asks OCRAServiceImpl to generate the token. Each method assembles a crypto function, a suite
 * data input and an OCRASuite. It then wraps the suite with the question and a counter or
 * timestamp in an OCRADataInput and forwards it, with the seed and the error callbacks, to a new
 * service object. The controller has no fields besides the shared instance.
 */
package com.privelio.did.sdk.tokens.challenge.otp.controller;

import com.privelio.did.sdk.tokens.challenge.otp.api.OnClientArgumentsErrors;
import com.privelio.did.sdk.tokens.challenge.otp.api.OnServerParametersErrors;
import com.privelio.did.sdk.tokens.challenge.otp.entities.OCRACryptoFunction;
import com.privelio.did.sdk.tokens.challenge.otp.entities.OCRADataInput;
import com.privelio.did.sdk.tokens.challenge.otp.entities.OCRAHashFunction;
import com.privelio.did.sdk.tokens.challenge.otp.entities.suite.OCRAChallengeConfiguration;
import com.privelio.did.sdk.tokens.challenge.otp.entities.suite.OCRAChallengeConfigurationFormat;
import com.privelio.did.sdk.tokens.challenge.otp.entities.suite.OCRASuite;
import com.privelio.did.sdk.tokens.challenge.otp.entities.suite.OCRASuiteAlgorithm;
import com.privelio.did.sdk.tokens.challenge.otp.entities.suite.OCRASuiteDataInput;
import com.privelio.did.sdk.tokens.challenge.otp.entities.suite.OCRATimestamp;
import com.privelio.did.sdk.tokens.challenge.otp.entities.suite.OCRATimestampType;
import com.privelio.did.sdk.tokens.challenge.otp.service.impl.OCRAServiceImpl;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class OcraController {
  /**
   * Set lazily by createInstance; it is read and written only inside the synchronized getInstance.
   */
  private static OcraController instance;

  public static synchronized OcraController getInstance() {
    createInstance();
    return instance;
  }

  /**
   * This method is not synchronized itself and relies on being called only from getInstance, which
   * holds the class lock, so two threads cannot both see null and build two controllers.
   */
  private static void createInstance() {
    if (instance == null) {
      instance = new OcraController();
    }
  }

  private OcraController() {}

  public String generateOtpTokenFromNumericChallengeQuestion(String seed, String question,
      OnServerParametersErrors onServerParametersErrors,
      OnClientArgumentsErrors onClientArgumentsErrors)
      throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, InvalidKeyException {
    // Numeric path: SHA-256 with 8-digit truncation, a counter and a numeric challenge of up to 8
    // characters, all fixed regardless of the caller.
    OCRACryptoFunction cryptoFunction = new OCRACryptoFunction(OCRAHashFunction.HOTP_SHA256, 8);
    OCRASuiteDataInput ocraSuiteDataInput = new OCRASuiteDataInput();
    ocraSuiteDataInput.setUseCounter(true);
    ocraSuiteDataInput.setChallengeConfiguration(
        new OCRAChallengeConfiguration(OCRAChallengeConfigurationFormat.NUMERIC, 8));
    OCRASuite ocraSuite =
        new OCRASuite(OCRASuiteAlgorithm.OCRA_1, cryptoFunction, ocraSuiteDataInput);
    OCRADataInput ocraDataInput = new OCRADataInput();
    ocraDataInput.setOcraSuite(ocraSuite);
    ocraDataInput.setQuestion(question);
    ocraDataInput.setPassword("1234");
    ocraDataInput.setCounter(1L);
    // A new service object is created for each call.
    return new OCRAServiceImpl().generateToken(seed, ocraDataInput, onServerParametersErrors,
        onClientArgumentsErrors);
  }

  public String generateOtpTokenFromAlphaNumericChallengeQuestion(String seed, String question,
      Date date, double timeStampValue, double truncationOutput,
      OnServerParametersErrors onServerParametersErrors,
      OnClientArgumentsErrors onClientArgumentsErrors)
      throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, InvalidKeyException {
    // Alphanumeric path: no counter, a challenge of up to 6 characters, and a seconds-based
    // timestamp step taken from the caller.
    boolean useCounter = false;
    OCRAChallengeConfigurationFormat format = OCRAChallengeConfigurationFormat.ALPHANUMERIC;
    int challengeUpToLength = 6;
    OCRAChallengeConfiguration challengeConfiguration =
        new OCRAChallengeConfiguration(format, challengeUpToLength);
    OCRATimestamp ocraTimestamp =
        new OCRATimestamp(OCRATimestampType.SECONDS, (int) timeStampValue);
    OCRASuiteDataInput ocraSuiteDataInput =
        new OCRASuiteDataInput(useCounter, challengeConfiguration, null, null, ocraTimestamp);
    OCRACryptoFunction cryptoFunction =
        new OCRACryptoFunction(OCRAHashFunction.HOTP_SHA1, (int) truncationOutput);
    OCRASuite ocraSuite =
        new OCRASuite(OCRASuiteAlgorithm.OCRA_1, cryptoFunction, ocraSuiteDataInput);
    OCRADataInput ocraDataInput = new OCRADataInput();
    ocraDataInput.setOcraSuite(ocraSuite);
    ocraDataInput.setQuestion(question);
    // Only the question and the timestamp are set; counter, password and session information stay
    // null.
    ocraDataInput.setTimeStamp(date);
    return new OCRAServiceImpl().generateToken(seed, ocraDataInput, onServerParametersErrors,
        onClientArgumentsErrors);
  }
}
