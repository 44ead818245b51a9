/*
 * Implements Persistence on one Android SharedPreferences file named by
 * ConfApp.SHARED_PREFERENCES. Reads go straight to the preferences. Every write, removal or clear
 * opens a fresh editor and commits it synchronously, so each call is saved on its own before it
 * returns.
 */
package com.privelio.did.sdk.data.local.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.privelio.did.sdk.data.ConfApp;
import com.privelio.did.sdk.data.local.persistence.api.Persistence;

public class PersistenceController implements Persistence {

    private SharedPreferences preferences;

    public PersistenceController(Context context) {
        // MODE_PRIVATE limits the file to this app; because the name is fixed, every controller in
        // the app shares this one file.
        preferences = context.getSharedPreferences(ConfApp.SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public String get(String key, String defValue) {
        // Each typed get returns defValue when the key is absent, and throws ClassCastException if
        // the key holds a value of another type.
        return preferences.getString(key, defValue);
    }

    @Override
    public int get(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    @Override
    public boolean get(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    @Override
    public long get(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    @Override
    public void put(String key, String value) {
        // commit() writes before returning; its boolean result is not passed on to the caller.
        getPreferencesEditor().putString(key, value).commit();
    }

    @Override
    public void put(String key, int value) {
        getPreferencesEditor().putInt(key, value).commit();
    }

    @Override
    public void put(String key, boolean value) {
        getPreferencesEditor().putBoolean(key, value).commit();
    }

    @Override
    public void put(String key, long value) {
        getPreferencesEditor().putLong(key, value).commit();
    }

    @Override
    public void remove(String key) {
        getPreferencesEditor().remove(key).commit();
    }

    @Override
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    /**
     * The lock covers only creating the editor; each caller then edits and commits its own editor.
     */
    private synchronized SharedPreferences.Editor getPreferencesEditor() {
        return preferences.edit();
    }

    @Override
    public void clear() {
        // Removes every key in the shared file, not only the keys written through this instance.
        getPreferencesEditor().clear().commit();
    }
}
