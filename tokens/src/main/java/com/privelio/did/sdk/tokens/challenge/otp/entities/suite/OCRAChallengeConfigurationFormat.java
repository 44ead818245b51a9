package com.privelio.did.sdk.tokens.challenge.otp.entities.suite;

/**
 * Single-letter format codes placed after "Q" in the suite's challenge part, e.g. "QN08".
 */
public enum OCRAChallengeConfigurationFormat {

  NUMERIC("N"),

  ALPHANUMERIC("A");

  private final String value;

  private OCRAChallengeConfigurationFormat(String v) {
    this.value = v;
  }

  public String getValue() {
    return value;
  }
}
