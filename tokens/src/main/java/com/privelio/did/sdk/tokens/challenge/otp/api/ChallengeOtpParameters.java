/*
 * Holds the inputs for one alphanumeric challenge OTP request; values are set only in the
 * constructor and read back through getters by ChallengeOtpFacade.
 */
package com.privelio.did.sdk.tokens.challenge.otp.api;

import java.util.Date;

public class ChallengeOtpParameters {

  private String key;

  private String question;

  private Date timestamp;

  /**
   * Timestamp step size; the controller truncates it to an int, so 30.9 becomes 30.
   */
  private double timeStampValue;

  /**
   * Number of output digits, also truncated to an int further on.
   */
  private double truncationOutput;

  public ChallengeOtpParameters(String key, String question, Date timestamp, double timeStampValue,
      double truncationOutput) {
    this.key = key;
    this.question = question;
    this.timestamp = timestamp;
    this.timeStampValue = timeStampValue;
    this.truncationOutput = truncationOutput;
  }

  public String getKey() {
    return key;
  }

  public String getQuestion() {
    return question;
  }

  public Date getTimestamp() {
    return timestamp;
  }

  public double getTimeStampValue() {
    return timeStampValue;
  }

  public double getTruncationOutput() {
    return truncationOutput;
  }
}
