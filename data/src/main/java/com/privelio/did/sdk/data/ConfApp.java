/*
 * Holds the SDK's shared constants: the name of the private preferences file and the keys stored
 * in it, request and message names, server response code keys, two fingerprint mode codes, ids and
 * a timer interval. Nothing here is computed at run time. Code that writes a preference or name
 * and code that reads it back both refer to these fields, so they agree on one spelling. Changing
 * a key's string value makes values already stored under the old string unreachable.
 */
package com.privelio.did.sdk.data;

/**
 * Holds only static constants; the private constructor at the end keeps it from being
 * instantiated.
 */
public class ConfApp {
    public static final String SDK_VERSION = "7.3.0";
    public static final String OS = "Android";
    public static final String OS_SUPPORTED_VERSION = "android";
    public static final String IS_SDK_SUPPORTED_VERSION = "IS_SDK_SUPPORTED_VERSION";
    //Preferences of the applications
    public static final String SHARED_PREFERENCES = "preferences";//preferences
    public static final String TAG = "DID_AUTH_SDK";

    /**
     * These are key names only; the stored type is fixed by whichever Persistence get or put
     * overload uses them, so a key must be read with the same type it was written with or
     * SharedPreferences throws ClassCastException.
     */
    public static final String SDK_VERSION_TAG = "sdk_version";
    public static final String UPDATED_FINGERPRINT_TO_V730 = "updatedFingerprintToV730";
    public static final String UPDATED_ACCOUNT_TAG = "updatedAccountTag";


    //Server Preferences
    public static final String SERVER_DID_SP = "server_did";
    public static final String GCM_PROJECT_ID_SP = "sender_id";
    public static final String GCM_REG_ID_SP = "registration_id";
    public static final String PROPERTY_APP_VERSION_SP = "appVersion";
    public static final String KEY_SP = "6ae98c523460d1b5f08b7f4ba41042ce";
    public static final String ACCOUNT_URL_SP = "account_url";

    //Preference names for the key files
    public static final String DEVICE_PUBLIC_KEY_NAME_SP = "DevicePublicKeyFileName";
    public static final String DEVICE_PRIVATE_KEY_NAME_SP = "DevicePrivateKeyFileName";
    public static final String DID_PUBLIC_KEY_NAME_SP = "DIDPublicKeyFileName";
    public static final String DID_SIGN_PUBLIC_KEY_NAME_SP = "DIDSignPublicKeyFileName";

    //protect keys flag
    public static final String PROTECT_KEYS_SP = "protectKeys";

    // flag to convert or not legacy accounts.
    public static final String CONVERT_LEGACY_ACCOUNTS_SP = "convert_legacy_accounts";

    /**
     * A separate key from CONVERT_LEGACY_ACCOUNTS_SP, so the two flags are stored, read and
     * removed independently of each other.
     */
    public static final String CONVERT_LEGACY_ACCOUNTS_V135_SP = "convert_legacy_accounts_v135";

    // root files
    public static final String SUPERUSER_APK_PATH = "/system/app/Superuser.apk";

    //Map with push accounts
    public static final String ACCOUNTS_SP = "push_accounts";
    //notification id for confirm activity
    public static final int CONFIRM_NOTIFICATION_ID = 1001;
    //valid_transaction
    public static final String VALID_TRANSACTION_SP = "valid_transaction";
    //is registered
    public static final String IS_REGISTERED_SP = "is_registered";
    //Custom messages for registration error dialog
    public static final String DEVICE_REGISTRATION_TITLE_SP = "registration_dialog_title";
    public static final String DEVICE_REGISTRATION_MESSAGE_SP = "registration_dialog_message";
    public static final String DEVICE_REGISTRATION_ACCEPT_SP = "registration_dialog_accept_button";
    public static final String DEVICE_REGISTRATION_CANCEL_SP = "registration_dialog_cancel_button";

    //Parameters
    public static final String NOTIFICATION_MANAGEMENT = "Notification_Management";
    /**
     * Preference keys for the button labels, kept apart from the labels themselves.
     */
    public static final String CONFIRM_BUTTON_TEXT_SP = "transaction_confirm_text";
    public static final String DECLINE_BUTTON_TEXT_SP = "transaction_decline_text";

    //Register Response
    public static final String SHOW_REGISTRATION_RESPONSE_ALERTS_SP = "showRegistrationResponseAlerts";

    // Mobile Services
    public static final String AGREEMENT_INTENT = "agreementURL";
    public static final String AGREEMENT_CONTEXT = "mobile-authentication-terms-agreement";
    public static final String MOBILE_SERVICES = "mobileServices";
    public static final String DECLINE_AGREEMENT_CONTEXT = "decline_agreement";
    public static final String METHOD_INTENT = "registration_method";

    /**
     * The value must match the platform permission name exactly; only the Java identifier can be
     * renamed without effect.
     */
    public static final String PERMISION_NOTIFICATION_LISTENER = "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE";
    public static final String PUSH_SECURITY = "push_security";

    public static final String PUSH_SERVICE_ENABLE = "push_service_enable";

    public static final String SECURE_CERTIFICATE_PINNING_ENABLE = "secure_certificate_pinning_enable";
// Fingerprint
    public static final String FINGERPRINTVALID = "fingerprint_valid";
    public static final String UUID_FINGERPRINT = "uuid_fingerprint";
    public static final String LEGACY_FINGERPRINT = "legacy_fingerprint";
    public static final String CPU_ABI = "cpu_abi";
    /**
     * Two distinct int mode codes; compare stored modes against these constants, since 1 and 2
     * carry no meaning on their own.
     */
    public static final int FINGERPRINTNORMAL = 1;
    public static final int FINGERPRINBYCPUABI = 2;

    /**
     * Preference keys only; the values stored under them are not held in this class.
     */
    public static final String DID_STORE_ID = "store_id";
    public static final String DID_STORE_KEY_SALT = "store_key";

    /**
     * The two registration constants hold ENROLLMENT in their string values, so always compare
     * against the constants rather than a string built from the field name.
     */
    public static final String FACE_REGISTRATION_REQUEST = "FACE_ENROLLMENT_REQUEST";
    public static final String FACE_AUTHENTICATION_REQUEST = "FACE_AUTHENTICATION_REQUEST";
    public static final String FACE_LIVENESS_AUTHENTICATION_REQUEST = "FACE_LIVENESS_AUTHENTICATION_REQUEST";
    public static final String VOICE_REGISTRATION_REQUEST = "VOICE_ENROLLMENT_REQUEST";
    public static final String VOICE_AUTHENTICATION_REQUEST = "VOICE_AUTHENTICATION_REQUEST";
    public static final String PUSH_ALERT = "PUSH_ALERT";
    public static final String PUSH_AUTHENTICATION = "PUSH_AUTHENTICATION";


    //Server Responses codes

    public static final String DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1020 = "DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1020";
    public static final String DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1014 = "DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1014";
    public static final String DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1013 = "DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1013";
    public static final String DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1012 = "DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1012";
    public static final String DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1011 = "DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1011";
    public static final String DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1010 = "DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1010";
    public static final String DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1002 = "DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1002";
    public static final String DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_98 = "DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_98";
    public static final String DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_99 = "DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_99";

    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    // Device information update interval in milliseconds
    public static final int UPDATE_DEVICE_INFORMATION_ALARM_TIME_INTERVAL = 1000 * 60;

    /**
     * Private so the class is used only through its static fields.
     */
    private ConfApp() {
    }

}
