/*
 * Builds a new PersistenceController on each call; all of them read and write the same preferences
 * file.
 */
package com.privelio.did.sdk.data.local.persistence.api;

import android.content.Context;

import com.privelio.did.sdk.data.local.persistence.PersistenceController;

public class PersistenceFactory {

    public static Persistence getNewPersistenceInstance(Context context) {
        return new PersistenceController(context);
    }
}
