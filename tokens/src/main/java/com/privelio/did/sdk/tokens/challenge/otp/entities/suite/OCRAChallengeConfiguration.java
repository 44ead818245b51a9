/*
 * Describes the challenge question by its format and its maximum length, which
 * OCRASuiteDataInput.toReference pads to two digits.
 */
package com.privelio.did.sdk.tokens.challenge.otp.entities.suite;

public class OCRAChallengeConfiguration {

  private OCRAChallengeConfigurationFormat format;

  /**
   * Values below 10 get a leading zero, e.g. 6 becomes 06.
   */
  private int upToLength;

  public OCRAChallengeConfiguration(OCRAChallengeConfigurationFormat format, int upToLength) {
    this.format = format;
    this.upToLength = upToLength;
  }

  public OCRAChallengeConfigurationFormat getFormat() {
    return format;
  }

  public int getUpToLength() {
    return upToLength;
  }
}
