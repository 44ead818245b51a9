/*
 * Declares the entry point that turns a parameter bundle and an alphanumeric challenge question
 * into a one-time password string.
 */
package com.privelio.did.sdk.tokens.challenge.otp.api;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public interface ChallengeOtpApi {

  /**
   * Both error callbacks are passed on each call, so every caller supplies its own handlers.
   */
  String generateOtpTokenFromAlphaNumericChallengeQuestion(ChallengeOtpParameters ocraParameters,
      OnServerParametersErrors onServerParametersErrors,
      OnClientArgumentsErrors onClientArgumentsErrors)
      throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException;
}
