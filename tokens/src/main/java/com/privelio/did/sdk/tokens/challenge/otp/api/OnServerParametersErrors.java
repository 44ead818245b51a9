/*
 * Callback that reports an invalid timestamp or token length, each with the allowed maximum and
 * the expected pattern.
 */
package com.privelio.did.sdk.tokens.challenge.otp.api;

public interface OnServerParametersErrors {

  void onInvalidTimeStampLength(int maxTimeStampLength, String timeStampPattern);

  void onInvalidLengthToken(int maxTokenLength, String tokenPattern);
}
