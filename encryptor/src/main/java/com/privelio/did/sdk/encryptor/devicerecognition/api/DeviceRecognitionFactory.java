/*
 * Builds a DidDeviceRecognition from the given Persistence and a FingerprintEncryptorHelper made
 * from the Context.
 */
package com.privelio.did.sdk.encryptor.devicerecognition.api;

import android.content.Context;

import com.privelio.did.sdk.data.local.persistence.api.Persistence;
import com.privelio.did.sdk.encryptor.legacy.FingerprintEncryptorHelper;

/**
 * From this DeviceRecognitionFactory you can obtain access to your new DeviceRecognition implementation.
 */
public class DeviceRecognitionFactory {

    private DeviceRecognitionFactory() {
        //no-op
    }

    /**
     * Creates a new encryptor helper and recognition object on every call; nothing is cached, so
     * separate results share only the persistence passed in.
     */
    public static DeviceRecognition getNewDeviceRecognitionInstance(Context context, Persistence persistence) {
        FingerprintEncryptorHelper encryptor = new FingerprintEncryptorHelper(context);
        return new DidDeviceRecognition(persistence, encryptor);
    }
}
