package com.privelio.did.sdk.tokens.challenge.otp.entities.suite;

/**
 * The timestamp step of the suite, e.g. MINUTES with 1 is written as "T1M".
 */
public class OCRATimestamp {

  private OCRATimestampType type;

  private int value;

  public OCRATimestamp(OCRATimestampType type, int value) {
    this.type = type;
    this.value = value;
  }

  public OCRATimestampType getType() {
    return type;
  }

  public int getValue() {
    return value;
  }
}
