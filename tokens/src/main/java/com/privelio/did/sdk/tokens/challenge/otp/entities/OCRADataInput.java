/*
 * Mutable holder for everything one token computation needs: the suite plus the per-request values
 * the suite calls for. OcraController fills it through setters and leaves unneeded fields null
 * before passing it to the service.
 */
package com.privelio.did.sdk.tokens.challenge.otp.entities;

import com.privelio.did.sdk.tokens.challenge.otp.entities.suite.OCRASuite;

import java.util.Date;

public class OCRADataInput {

  private OCRASuite ocraSuite;

  /**
   * Boxed Long, so an unset counter stays null rather than defaulting to zero.
   */
  private Long counter;

  private String question;

  private String password;

  /**
   * OcraController never sets this, so it is null in both of its paths.
   */
  private String sessionInformation;

  /**
   * Set only by the alphanumeric path; the Date is stored by reference, so later changes made by
   * the caller show through.
   */
  private Date timeStamp;

  public OCRADataInput() {}

  public OCRADataInput(OCRASuite ocraSuite, Long counter, String question, String password,
      String sessionInformation, Date timeStamp) {
    this.ocraSuite = ocraSuite;
    this.counter = counter;
    this.question = question;
    this.password = password;
    this.sessionInformation = sessionInformation;
    this.timeStamp = timeStamp;
  }

  public OCRASuite getOcraSuite() {
    return ocraSuite;
  }

  public void setOcraSuite(OCRASuite ocraSuite) {
    this.ocraSuite = ocraSuite;
  }

  public Long getCounter() {
    return counter;
  }

  public void setCounter(Long counter) {
    this.counter = counter;
  }

  public String getQuestion() {
    return question;
  }

  public void setQuestion(String question) {
    this.question = question;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getSessionInformation() {
    return sessionInformation;
  }

  public void setSessionInformation(String sessionInformation) {
    this.sessionInformation = sessionInformation;
  }

  public Date getTimeStamp() {
    return timeStamp;
  }

  public void setTimeStamp(Date timeStamp) {
    this.timeStamp = timeStamp;
  }
}
