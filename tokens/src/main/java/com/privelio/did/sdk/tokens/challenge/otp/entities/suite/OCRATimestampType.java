/*
 * Lists timestamp step units, each with the one-letter suffix written after the step value in the
 * -T segment.
 */
package com.privelio.did.sdk.tokens.challenge.otp.entities.suite;

public enum OCRATimestampType {

  SECONDS("S"),

  MINUTES("M"),

  HOURS("H");

  private final String value;

  private OCRATimestampType(String v) {
    this.value = v;
  }

  public String getValue() {
    return value;
  }
}
