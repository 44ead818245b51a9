/*
 * Lists suite algorithm versions; the only constant, OCRA_1, supplies the OCRA-1 prefix of every
 * suite string.
 */
package com.privelio.did.sdk.tokens.challenge.otp.entities.suite;

public enum OCRASuiteAlgorithm {

  OCRA_1("OCRA-1");

  private final String value;

  private OCRASuiteAlgorithm(String v) {
    this.value = v;
  }

  public String getValue() {
    return value;
  }
}
