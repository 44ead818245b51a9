/*
 * Combines the algorithm, the crypto function and the data-input description of one suite and
 * renders them as one colon-separated suite string.
 */
package com.privelio.did.sdk.tokens.challenge.otp.entities.suite;

import com.privelio.did.sdk.tokens.challenge.otp.entities.OCRACryptoFunction;

public class OCRASuite {

  private OCRASuiteAlgorithm algorithm;

  private OCRACryptoFunction cryptoFunction;

  private OCRASuiteDataInput dataInput;

  public OCRASuite(OCRASuiteAlgorithm algorithm, OCRACryptoFunction cryptoFunction,
      OCRASuiteDataInput dataInput) {
    this.algorithm = algorithm;
    this.cryptoFunction = cryptoFunction;
    this.dataInput = dataInput;
  }

  public OCRASuiteAlgorithm getAlgorithm() {
    return algorithm;
  }

  public OCRACryptoFunction getCryptoFunction() {
    return cryptoFunction;
  }

  public OCRASuiteDataInput getDataInput() {
    return dataInput;
  }

  /**
   * Joins the three parts with colons: OCRA-1, HOTP-SHA1-6 and a data part give
   * OCRA-1:HOTP-SHA1-6: followed by the data part. A null part throws a NullPointerException here.
   */
  public String toReference() {
    return algorithm.getValue() + ":" + cryptoFunction.toReference() + ":"
        + dataInput.toReference();
  }
}
