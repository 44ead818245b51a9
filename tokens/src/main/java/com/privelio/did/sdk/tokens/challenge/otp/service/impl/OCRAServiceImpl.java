/*
 * Validates a suite description and its data input, turns each data-input field into a hex string,
 * and passes the key, the suite's reference form and those strings to OCRAUtils.generateOCRA,
 * which produces the token. generateToken first checks the key, the question and the whole suite.
 * It then derives counter, question, password, session and timestamp hex in that order. A field
 * the suite does not call for becomes an empty string. The two callbacks are stored in instance
 * fields at the start of each call so the private validators can reach them, and the next call
 * overwrites them. Range failures notify a callback when one is set and then throw.
 */
package com.privelio.did.sdk.tokens.challenge.otp.service.impl;

import com.privelio.did.sdk.encryptor.utils.ShaUtils;
import com.privelio.did.sdk.tokens.challenge.otp.api.OnClientArgumentsErrors;
import com.privelio.did.sdk.tokens.challenge.otp.api.OnServerParametersErrors;
import com.privelio.did.sdk.tokens.challenge.otp.entities.OCRACryptoFunction;
import com.privelio.did.sdk.tokens.challenge.otp.entities.OCRADataInput;
import com.privelio.did.sdk.tokens.challenge.otp.entities.suite.OCRAChallengeConfiguration;
import com.privelio.did.sdk.tokens.challenge.otp.entities.suite.OCRAChallengeConfigurationFormat;
import com.privelio.did.sdk.tokens.challenge.otp.entities.suite.OCRAPasswordHashFunction;
import com.privelio.did.sdk.tokens.challenge.otp.entities.suite.OCRASessionDataLength;
import com.privelio.did.sdk.tokens.challenge.otp.entities.suite.OCRASuite;
import com.privelio.did.sdk.tokens.challenge.otp.entities.suite.OCRASuiteDataInput;
import com.privelio.did.sdk.tokens.challenge.otp.entities.suite.OCRATimestamp;
import com.privelio.did.sdk.tokens.challenge.otp.entities.suite.OCRATimestampType;
import com.privelio.did.sdk.tokens.challenge.otp.service.OCRAService;
import com.privelio.did.sdk.tokens.challenge.otp.utils.OCRAUtils;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class OCRAServiceImpl implements OCRAService {

    /**
     * Limit on the question's hex length. With two hex digits per byte, 256 digits is 128 bytes,
     * which is the figure the error message reports.
     */
    private static final long QUESTION_MAX_SIZE = 256; // String is in Hex
    private static final int MIN_TIME_VALUE_IN_SECONDS_OR_MINUTES = 1;
    private static final int MAX_TIME_VALUE_IN_SECONDS_OR_MINUTES = 59;
    private static final int MIN_TIME_VALUE_IN_HOURS = 1;
    private static final int MAX_TIME_VALUE_IN_HOURS = 48;
    /**
     * A truncation output of 0 means no truncation. Any other value must lie between 4 and 10.
     */
    private static final int NO_TRUNCATION_OUTPUT = 0;
    private static final int MIN_TRUNCATION_OUTPUT = 4;
    private static final int MAX_TRUNCATION_OUTPUT = 10;
    /**
     * Bounds for the challenge configuration's upToLength, checked in validateOCRASuiteDataInput.
     */
    private static final int MIN_DATA_INPUT_UP_TO_LENGTH = 4;
    private static final int MAX_DATA_INPUT_UP_TO_LENGTH = 64;
    private static final int BASE_10 = 10;
    private static final int BASE_16 = 16;

    /**
     * Replaced on each generateToken call. Either may be null, so every validator checks for null
     * before notifying.
     */
    private OnServerParametersErrors onServerParametersErrors;
    private OnClientArgumentsErrors onClientArgumentsErrors;

    @Override
    public String generateToken(String key, OCRADataInput dataInput, OnServerParametersErrors onServerParametersErrors,
            OnClientArgumentsErrors onClientArgumentsErrors)
            throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
        // Stored before any validation so that the range checks further down report to this call's
        // callbacks.
        this.onServerParametersErrors = onServerParametersErrors;
        this.onClientArgumentsErrors = onClientArgumentsErrors;

        // Must run first, because the steps below dereference dataInput, its suite and the suite's
        // data input, and this call has already rejected nulls in all three.
        validateGenerationParams(key, dataInput);
        String cHex = validateCounterDataDescription(dataInput.getCounter(), dataInput.getOcraSuite().getDataInput());
        String qHex = validateQuestionDataDescription(dataInput.getQuestion(),
                dataInput.getOcraSuite().getDataInput().getChallengeConfiguration());
        String pHex = validatePasswordDataDescription(dataInput.getPassword(),
                dataInput.getOcraSuite().getDataInput().getPasswordHashFunction());
        String sHex = validateSessionInfoDataDescription(dataInput.getSessionInformation(),
                dataInput.getOcraSuite().getDataInput().getSessionDataLength());
        String tHex = validateTimestampDataDescription(dataInput.getTimeStamp(),
                dataInput.getOcraSuite().getDataInput().getTimestamp());

        // Empty strings mark the inputs the suite leaves out. The suite is passed in its reference
        // form, not as the object.
        return OCRAUtils.generateOCRA(dataInput.getOcraSuite().toReference(), key, cHex, qHex, pHex, sHex, tHex);
    }

    private void validateGenerationParams(String key, OCRADataInput dataInput)
            throws InvalidAlgorithmParameterException, InvalidKeyException {
        // A null key, a null data input, or a null or empty question throws
        // IllegalArgumentException. A non-null but empty key throws InvalidKeyException instead.
        // No callback is notified for either.
        if (key == null || dataInput == null || dataInput.getQuestion() == null || dataInput.getQuestion().isEmpty()) {
            throw new IllegalArgumentException("Key, dataInput and question MUST have a value");
        } else if (key.isEmpty()) {
            throw new InvalidKeyException("Key cannot be empty");
        }

        // Reached only once key and data input are known to be non-null.
        validateOCRASuite(dataInput.getOcraSuite());
    }

    /**
     * Checks the suite and its algorithm, then its crypto function, then its data input. The first
     * failure ends validation.
     */
    private void validateOCRASuite(OCRASuite ocraSuite) throws InvalidAlgorithmParameterException {
        if (ocraSuite == null || ocraSuite.getAlgorithm() == null) {
            throw new InvalidAlgorithmParameterException("OCRASuite and its algorithm cannot be null");
        }

        validateOCRACryptoFunction(ocraSuite.getCryptoFunction());
        validateOCRASuiteDataInput(ocraSuite.getDataInput());
    }

    private void validateOCRACryptoFunction(OCRACryptoFunction cryptoFunction)
            throws InvalidAlgorithmParameterException {
        if (cryptoFunction == null || cryptoFunction.getHashFunction() == null) {
            throw new InvalidAlgorithmParameterException(
                    "The OCRASuite properties crypto function and hash function are mandatory params");
        } else {
            int truncationOutput = cryptoFunction.getTruncationOutput();
            // For example, 6 passes and 0 passes as no truncation. Both 3 and 11 fail and are
            // reported to the server-parameter callback.
            if (truncationOutput != NO_TRUNCATION_OUTPUT
                    && (truncationOutput < MIN_TRUNCATION_OUTPUT || truncationOutput > MAX_TRUNCATION_OUTPUT)) {
                String errorMessage = "Truncation output value should be 0 for no trucation or be in the range of "
                        + "[4-10] but the received value was: " + truncationOutput;
                if (onServerParametersErrors != null) {
                    onServerParametersErrors.onInvalidLengthToken(truncationOutput, errorMessage);
                }
                throw new InvalidAlgorithmParameterException(errorMessage);
            }
        }
    }

    /**
     * Requires a challenge configuration with a format and an upToLength from 4 to 64, then checks
     * the optional timestamp settings. An out-of-range upToLength goes to the client-argument
     * callback, even though the value comes from the suite.
     */
    private void validateOCRASuiteDataInput(OCRASuiteDataInput dataInput) throws InvalidAlgorithmParameterException {
        if (dataInput == null) {
            throw new InvalidAlgorithmParameterException("OCRADataInput can not be null");
        } else {
            OCRAChallengeConfiguration challengeConfiguration = dataInput.getChallengeConfiguration();
            if (challengeConfiguration == null || challengeConfiguration.getFormat() == null) {
                throw new InvalidAlgorithmParameterException(
                        "OCRASuite DataInput MUST have a challenge configuration and its format");
            }

            // upToLength only gets this bound check. The question's actual length is limited
            // separately, by QUESTION_MAX_SIZE, in validateQuestionDataDescription.
            int upToLength = challengeConfiguration.getUpToLength();
            if (upToLength < MIN_DATA_INPUT_UP_TO_LENGTH || upToLength > MAX_DATA_INPUT_UP_TO_LENGTH) {
                String errorMessage = "OCRASuite DataInput upToLength MUST be in the range of "
                        + "[" + MIN_DATA_INPUT_UP_TO_LENGTH + "," + MAX_DATA_INPUT_UP_TO_LENGTH + "]";
                if (onClientArgumentsErrors != null) {
                    onClientArgumentsErrors.onInvalidChallengeLength(upToLength, errorMessage);
                }

                throw new InvalidAlgorithmParameterException(errorMessage);
            }

            // Validation ends here. None of these checks looks at the counter, password or session
            // settings.
            evaluateTimeStamp(dataInput);
        }
    }

    /**
     * A suite without a timestamp needs no check. A suite that declares one must name its type
     * before the value is range-checked.
     */
    private void evaluateTimeStamp(OCRASuiteDataInput dataInput) throws InvalidAlgorithmParameterException {
        if (dataInput.getTimestamp() != null) {
            if (dataInput.getTimestamp().getType() == null) {
                throw new InvalidAlgorithmParameterException(
                        "OCRASuiteDataInput must have a timestamp type when the timestamp is declared");
            } else {
                int timestampValue = dataInput.getTimestamp().getValue();
                evaluateTimestampRange(dataInput, timestampValue);
            }
        }

    }

    private void evaluateTimestampRange(OCRASuiteDataInput dataInput, int timestampValue)
            throws InvalidAlgorithmParameterException {
        // Seconds and minutes allow 1 to 59. Every other type is treated as hours and allows 1 to
        // 48, since the step size divides the time.
        if (dataInput.getTimestamp().getType() == OCRATimestampType.SECONDS
                || dataInput.getTimestamp().getType() == OCRATimestampType.MINUTES) {
            // For example, SECONDS with 30 passes, while MINUTES with 0 or 60 fails.
            if (timestampValue < MIN_TIME_VALUE_IN_SECONDS_OR_MINUTES
                    || timestampValue > MAX_TIME_VALUE_IN_SECONDS_OR_MINUTES) {
                String errorMessage = "Timestamp range MUST be between " + "["
                        + MIN_TIME_VALUE_IN_SECONDS_OR_MINUTES + "," + MAX_TIME_VALUE_IN_SECONDS_OR_MINUTES + "]"
                        + " when it is given in seconds or minutes";
                if (onServerParametersErrors != null) {
                    onServerParametersErrors.onInvalidTimeStampLength(timestampValue, errorMessage);
                }
                throw new InvalidAlgorithmParameterException(errorMessage);
            }
        } else if (timestampValue < MIN_TIME_VALUE_IN_HOURS || timestampValue > MAX_TIME_VALUE_IN_HOURS) {
            String errorMessage = "Timestamp range MUST be between "
                    + "[" + MIN_TIME_VALUE_IN_HOURS + "," + MAX_TIME_VALUE_IN_HOURS + "]"
                    + " when it is given in hours";
            if (onServerParametersErrors != null) {
                onServerParametersErrors.onInvalidTimeStampLength(timestampValue, errorMessage);
            }
            throw new InvalidAlgorithmParameterException(errorMessage);
        }
    }

    /**
     * Returns the counter as lowercase hex without leading zeros when the suite uses a counter, so
     * 255 becomes ff. Otherwise it returns an empty string and ignores any counter that was
     * supplied. A negative counter gives the 16-digit two's-complement form.
     */
    private String validateCounterDataDescription(Long counter, OCRASuiteDataInput dataInput)
            throws InvalidAlgorithmParameterException {
        if ((dataInput.isUseCounter()) && (counter == null)) {
            throw new InvalidAlgorithmParameterException(
                    "If useCounter is set to true the data input MUST have a counter");
        }

        return (dataInput.isUseCounter()) ? Long.toHexString(counter) : "";
    }

    private String validateQuestionDataDescription(String question,
            OCRAChallengeConfiguration challengeConfiguration) throws InvalidAlgorithmParameterException {
        String qHex;
        // A NUMERIC question is parsed as base 10 and rewritten as uppercase hex, so "12345"
        // becomes "3039". Text that is not a number makes BigInteger throw NumberFormatException.
        // Any other format takes the question's bytes in the platform default charset and converts
        // them with ShaUtils.toHexadecimal.
        if (challengeConfiguration.getFormat().equals(OCRAChallengeConfigurationFormat.NUMERIC)) {
            qHex = new BigInteger(question, BASE_10).toString(BASE_16).toUpperCase();
        } else {
            qHex = ShaUtils.toHexadecimal(question.getBytes());
        }

        // The limit counts hex digits: 256 digits, or 128 bytes. A 129-character question whose
        // bytes are one per character gives 258 digits and fails. The callback receives the hex
        // length, not the byte count.
        if (qHex.length() > QUESTION_MAX_SIZE) {
            String errorMessage = "The max length of the question should not be greater "
                    + "than " + QUESTION_MAX_SIZE / 2 + " bytes and it has "
                    + qHex.length() / 2 + " bytes";
            if (onClientArgumentsErrors != null) {
                onClientArgumentsErrors.onInvalidChallengeLength(qHex.length(), errorMessage);
            }
            throw new InvalidAlgorithmParameterException(errorMessage);
        }

        return qHex;
    }

    private String validatePasswordDataDescription(String password, OCRAPasswordHashFunction passwordHashFunction)
            throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        String pHex = "";

        // A hash function with a missing or empty password is reported to the client callback and
        // throws. A password given without a hash function is ignored, and pHex stays empty.
        if (passwordHashFunction != null && (password == null || password.isEmpty())) {
            String errorMessage = "If the password hash function was set, the data input MUST have a password";
            if (onClientArgumentsErrors != null) {
                onClientArgumentsErrors.onMissingPassword(errorMessage);
            }
            throw new InvalidAlgorithmParameterException(errorMessage);
        }

        if (passwordHashFunction != null) {
            // Every hash function other than SHA1 and SHA256 falls through to the SHA-512 branch.
            if (passwordHashFunction.equals(OCRAPasswordHashFunction.SHA1)) {
                pHex = ShaUtils.stringToSHA1(password);
            } else if (passwordHashFunction.equals(OCRAPasswordHashFunction.SHA256)) {
                pHex = ShaUtils.stringToSHA256(password);
            } else {
                pHex = ShaUtils.stringToSHA512(password);
            }
        }

        return pHex;
    }

    private String validateSessionInfoDataDescription(String sessionInformation,
            OCRASessionDataLength sessionDataLength) throws InvalidAlgorithmParameterException {
        String sHex = "";
        // Session information is required only when the suite sets a session data length, and
        // ignored otherwise. No callback is notified for this failure.
        if (sessionDataLength != null && (sessionInformation == null || sessionInformation.isEmpty())) {
            throw new InvalidAlgorithmParameterException(
                    "If the sessionDataLength was is set, the data input MUST have a session information");
        }

        if (sessionDataLength != null) {
            sHex = ShaUtils.toHexadecimal(sessionInformation.getBytes());
            // The configured length is in bytes and sHex holds two digits per byte, hence the
            // doubling below. A length of 64 allows 128 hex digits. Session text shorter than the
            // limit is returned as it is, without padding.
            int maxLength = sessionDataLength.getNumericValue();

            if (sHex.length() > maxLength * 2) {
                throw new InvalidAlgorithmParameterException(
                        "The session max length you configured was: " + maxLength + "Bytes but you sent a session "
                                + "information that has: " + sHex.length() / 2 + "Bytes");
            }
        }

        return sHex;
    }

    private String validateTimestampDataDescription(Date timeStamp, OCRATimestamp timestampConfiguration)
            throws InvalidAlgorithmParameterException {
        String tHex = "";
        // A timestamp is required only when the suite declares one. A date passed without it is
        // ignored.
        if (timestampConfiguration != null && timeStamp == null) {
            throw new InvalidAlgorithmParameterException(
                    "If timestamp is expected to be set because of the ocra datasuite description "
                            + "the element must be sent");
        }

        if (timestampConfiguration != null) {
            BigInteger b;
            String divider;

            // The divider is the step length in milliseconds: minutes multiply by 60000, seconds
            // by 1000, and every other type is treated as hours, multiplied by 3600000 in long
            // arithmetic. The minute and second products stay within int, since validation capped
            // their values at 59.
            if (timestampConfiguration.getType().equals(OCRATimestampType.MINUTES)) {
                divider = "" + 60 * 1000 * timestampConfiguration.getValue();
            } else if (timestampConfiguration.getType().equals(OCRATimestampType.SECONDS)) {
                divider = "" + 1000 * timestampConfiguration.getValue();
            } else {
                divider = "" + 60 * 60 * 1000L * timestampConfiguration.getValue();
            }

            // The date's epoch milliseconds divided by the step gives the number of whole steps,
            // returned as lowercase hex without padding. For example, 120000 ms with one-minute
            // steps gives 2, so tHex is "2".
            b = new BigInteger("0" + timeStamp.getTime());
            b = b.divide(new BigInteger(divider));
            tHex = b.toString(BASE_16);
        }

        return tHex;
    }

}
