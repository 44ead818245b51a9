/*
 * Key-value store contract whose get and put overloads are chosen by the value type, with each get
 * taking a default to return for a missing key.
 */
package com.privelio.did.sdk.data.local.persistence.api;

public interface Persistence {

    String get(String key, String defValue);

    int get(String key, int defValue);

    boolean get(String key, boolean defValue);

    long get(String key, long defValue);

    void put(String key, String value);

    void put(String key, int value);

    void put(String key, boolean value);

    void put(String key, long value);

    void remove(String key);

    boolean contains(String key);

    void clear();
}
