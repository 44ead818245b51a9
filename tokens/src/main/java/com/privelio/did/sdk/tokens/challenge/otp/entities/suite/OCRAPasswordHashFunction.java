/*
 * Lists hash choices for the password part of a suite; the value follows -P in
 * OCRASuiteDataInput.toReference, e.g. -PSHA256.
 */
package com.privelio.did.sdk.tokens.challenge.otp.entities.suite;

public enum OCRAPasswordHashFunction {
  SHA1("SHA1"),

  SHA256("SHA256"),

  SHA512("SHA512");

  private final String value;

  private OCRAPasswordHashFunction(String v) {
    this.value = v;
  }

  public String getValue() {
    return value;
  }
}
