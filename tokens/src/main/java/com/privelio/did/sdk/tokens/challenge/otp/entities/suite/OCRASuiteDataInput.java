/*
 * Describes which optional inputs a suite uses and builds the data-input part of the suite string
 * from them. Counter, challenge, password hash, session length and timestamp each add a segment
 * only when enabled or non-null, always in that order.
 */
package com.privelio.did.sdk.tokens.challenge.otp.entities.suite;

public class OCRASuiteDataInput {

  /**
   * Primitive, so the no-argument constructor leaves it false.
   */
  private boolean useCounter;

  private OCRAChallengeConfiguration challengeConfiguration;

  /**
   * Null in both controller paths, so no -P segment appears.
   */
  private OCRAPasswordHashFunction passwordHashFunction;

  /**
   * Has no setter, so only the full constructor can set it.
   */
  private OCRASessionDataLength sessionDataLength;

  private OCRATimestamp timestamp;

  public OCRASuiteDataInput() {}

  public OCRASuiteDataInput(boolean useCounter, OCRAChallengeConfiguration challengeConfiguration,
      OCRAPasswordHashFunction passwordHashFunction, OCRASessionDataLength sessionDataLength,
      OCRATimestamp timestamp) {
    this.useCounter = useCounter;
    this.challengeConfiguration = challengeConfiguration;
    this.passwordHashFunction = passwordHashFunction;
    this.sessionDataLength = sessionDataLength;
    this.timestamp = timestamp;
  }

  public boolean isUseCounter() {
    return useCounter;
  }

  public void setUseCounter(boolean useCounter) {
    this.useCounter = useCounter;
  }

  public OCRAChallengeConfiguration getChallengeConfiguration() {
    return challengeConfiguration;
  }

  public void setChallengeConfiguration(OCRAChallengeConfiguration challengeConfiguration) {
    this.challengeConfiguration = challengeConfiguration;
  }

  public OCRAPasswordHashFunction getPasswordHashFunction() {
    return passwordHashFunction;
  }

  public void setPasswordHashFunction(OCRAPasswordHashFunction passwordHashFunction) {
    this.passwordHashFunction = passwordHashFunction;
  }

  public OCRASessionDataLength getSessionDataLength() {
    return sessionDataLength;
  }

  public OCRATimestamp getTimestamp() {
    return timestamp;
  }

  // Builds the data input part of the suite string, e.g. "C-QN08-PSHA1".
  public String toReference() {
    String result = "";
    if (isUseCounter()) {
      result += "C-";
    }
    // A challenge segment needs both a configuration and a format; if either is missing, the whole
    // Q segment is dropped.
    if (challengeConfiguration != null && challengeConfiguration.getFormat() != null) {
      String length = null;
      // Two-digit length: 6 becomes 06 and 10 stays 10, while a length of 100 or more is written
      // in full.
      if (challengeConfiguration.getUpToLength() < 10) {
        length = "0" + challengeConfiguration.getUpToLength();
      } else {
        length = String.valueOf(challengeConfiguration.getUpToLength());
      }
      result += ("Q" + challengeConfiguration.getFormat().getValue() + length);
    }
    if (passwordHashFunction != null) {
      result += "-P" + passwordHashFunction.getValue();
    }
    if (sessionDataLength != null) {
      result += "-S" + sessionDataLength.getValue();
    }
    // In the alphanumeric controller path there is no counter and the type is seconds, so the
    // result is the Q segment followed by -T, the timestamp value and S.
    if (timestamp != null) {
      result += "-T" + timestamp.getValue() + timestamp.getType().getValue();
    }
    return result;
  }
}
