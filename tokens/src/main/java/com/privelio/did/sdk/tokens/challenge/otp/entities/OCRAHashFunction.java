/*
 * Lists hash choices, each carrying the label that OCRACryptoFunction.toReference writes into a
 * suite string.
 */
package com.privelio.did.sdk.tokens.challenge.otp.entities;

public enum OCRAHashFunction {
  HOTP_SHA1("HOTP-SHA1"),

  HOTP_SHA256("HOTP-SHA256"),

  HOTP_SHA512("HOTP-SHA512");

  private final String value;

  private OCRAHashFunction(String v) {
    this.value = v;
  }

  public String getValue() {
    return value;
  }
}
