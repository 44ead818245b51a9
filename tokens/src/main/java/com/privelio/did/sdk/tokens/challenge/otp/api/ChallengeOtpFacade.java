/*
 * Adapts the public API to the controller: the facade unpacks a ChallengeOtpParameters bundle into
 * separate values and hands them, with the two error callbacks, to the shared OcraController
 * instance, returning its token unchanged.
 */
package com.privelio.did.sdk.tokens.challenge.otp.api;

import com.privelio.did.sdk.tokens.challenge.otp.controller.OcraController;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class ChallengeOtpFacade implements ChallengeOtpApi {

  @Override
  public String generateOtpTokenFromAlphaNumericChallengeQuestion(
      ChallengeOtpParameters ocraParameters, OnServerParametersErrors onServerParametersErrors,
      OnClientArgumentsErrors onClientArgumentsErrors)
      throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
    final String key = ocraParameters.getKey();
    final String question = ocraParameters.getQuestion();
    final Date timestamp = ocraParameters.getTimestamp();
    // The timestamp step and the truncation length stay doubles here; the controller narrows them
    // to int.
    final double timestampValue = ocraParameters.getTimeStampValue();
    final double truncationOutput = ocraParameters.getTruncationOutput();
    // getInstance is synchronized and creates the single controller lazily on first use.
    return OcraController.getInstance()
        .generateOtpTokenFromAlphaNumericChallengeQuestion(key, question, timestamp, timestampValue,
            truncationOutput, onServerParametersErrors, onClientArgumentsErrors);
  }
}
