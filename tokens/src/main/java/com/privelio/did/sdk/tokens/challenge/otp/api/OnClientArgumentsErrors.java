package com.privelio.did.sdk.tokens.challenge.otp.api;

/**
 * Receives the rejected length and a message when a challenge is too long or out of range, and a
 * message when the suite asks for a password that was not given.
 */
public interface OnClientArgumentsErrors {

  void onInvalidChallengeLength(int challengeLength, String challengePattern);

  void onMissingPassword(String passwordPattern);
}
