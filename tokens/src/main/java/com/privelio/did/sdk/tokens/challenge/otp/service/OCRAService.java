/*
 * Contract for turning a secret key and a structured data input into a one-time token, reporting
 * bad suite settings and bad caller arguments through the two callback objects passed in.
 */
package com.privelio.did.sdk.tokens.challenge.otp.service;

import com.privelio.did.sdk.tokens.challenge.otp.api.OnClientArgumentsErrors;
import com.privelio.did.sdk.tokens.challenge.otp.api.OnServerParametersErrors;
import com.privelio.did.sdk.tokens.challenge.otp.entities.OCRADataInput;

import java.security.GeneralSecurityException;

public interface OCRAService {

    String generateToken(String key, OCRADataInput dataInput, OnServerParametersErrors onServerParametersErrors,
            OnClientArgumentsErrors onClientArgumentsErrors) throws GeneralSecurityException;

}
