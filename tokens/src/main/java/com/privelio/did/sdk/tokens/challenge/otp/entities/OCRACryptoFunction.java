/*
 * Pairs a hash function with an output digit count and renders them as the crypto-function part of
 * a suite string.
 */
package com.privelio.did.sdk.tokens.challenge.otp.entities;

public class OCRACryptoFunction {

  private OCRAHashFunction hashFunction;

  private int truncationOutput;

  public OCRACryptoFunction(OCRAHashFunction hashFunction, int truncationOutput) {
    this.hashFunction = hashFunction;
    this.truncationOutput = truncationOutput;
  }

  public OCRAHashFunction getHashFunction() {
    return hashFunction;
  }

  public int getTruncationOutput() {
    return truncationOutput;
  }

  /**
   * For example, HOTP_SHA256 with 8 gives HOTP-SHA256-8.
   */
  public String toReference() {
    return hashFunction.getValue() + "-" + truncationOutput;
  }
}
