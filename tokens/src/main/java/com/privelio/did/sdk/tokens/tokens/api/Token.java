/*
 * A mutable record of one token's settings (authentication type, time step size, size, serial,
 * seed and client name), with public static tag strings that spell each field's name. Setters
 * store values as given, and getters return them unchanged.
 */
package com.privelio.did.sdk.tokens.tokens.api;

public class Token {

    /**
     * Each tag equals its field's name exactly, so a field rename leaves the tag holding the old
     * name unless both change together.
     */
    public static final String AUTHENTICATION_TYPE_TAG = "authenticationType";
    public static final String TIME_STEP_SIZE_TAG = "timeStepSize";
    public static final String SIZE_TAG = "size";
    public static final String SERIAL_TAG = "serial";
    public static final String SEED_TAG = "seed";
    public static final String CLIENT_NAME_TAG = "clientName";

    private String authenticationType;
    /**
     * Both int fields stay 0 until set, and no setter checks ranges, so zero or negative values
     * pass through.
     */
    private int timeStepSize;
    private int size;
    private String serial;
    private String seed;
    private String clientName;

    /**
     * These static getters return the same constants as the public fields.
     */
    public static String getAuthenticationTypeTag(){
        return AUTHENTICATION_TYPE_TAG;
    }

    public static String getTimeStepSizeTag(){
        return TIME_STEP_SIZE_TAG;
    }

    public static String getSizeTag(){
        return SIZE_TAG;
    }

    public static String getSerialTag(){
        return SERIAL_TAG;
    }

    public static String getSeedTag(){
        return SEED_TAG;
    }

    public static String getClientNameTag(){
        return CLIENT_NAME_TAG;
    }

    public String getAuthenticationType() {
        return authenticationType;
    }

    /**
     * String setters accept null, and the matching getter then returns null.
     */
    public void setAuthenticationType(String authenticationType) {
        this.authenticationType = authenticationType;
    }

    public int getTimeStepSize() {
        return timeStepSize;
    }

    public void setTimeStepSize(int timeStepSize) {
        this.timeStepSize = timeStepSize;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getSeed() {
        return seed;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }
}
