package com.privelio.did.sdk.tokens.challenge.otp.entities.suite;

/**
 * Session information lengths that a suite allows. The value is written after "-S" in the suite
 * string, e.g. S064 gives "-S064"; the numeric value is the length in bytes.
 */
public enum OCRASessionDataLength {
  S064("064", 64),

  S128("128", 128),

  S256("256", 256),

  S512("512", 512);

  private final String value;

  private final int numericValue;

  private OCRASessionDataLength(String v, int numericValue) {
    this.value = v;
    this.numericValue = numericValue;
  }

  public String getValue() {
    return value;
  }

  public int getNumericValue() {
    return numericValue;
  }
}
