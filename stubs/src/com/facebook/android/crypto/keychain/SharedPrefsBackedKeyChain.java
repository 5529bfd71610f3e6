// Stand-in for Conceal's SharedPrefsBackedKeyChain: a random AES key kept (Base64) in SharedPreferences.
package com.facebook.android.crypto.keychain;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.facebook.crypto.exception.KeyChainException;

import java.security.SecureRandom;

public class SharedPrefsBackedKeyChain {

    private static final String PREFS = "crypto";
    private static final String KEY_CIPHER = "cipher_key";
    private static final int KEY_LENGTH = 16;

    private final SharedPreferences mPrefs;

    public SharedPrefsBackedKeyChain(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The key, made and stored on first use. */
    public synchronized byte[] getCipherKey() throws KeyChainException {
        String stored = mPrefs.getString(KEY_CIPHER, null);
        if (stored != null) {
            try {
                byte[] key = Base64.decode(stored, Base64.DEFAULT);
                if (key.length == KEY_LENGTH) return key;
            } catch (IllegalArgumentException e) {
                throw new KeyChainException("stored key is damaged", e);
            }
        }
        byte[] key = new byte[KEY_LENGTH];
        new SecureRandom().nextBytes(key);
        if (!mPrefs.edit().putString(KEY_CIPHER, Base64.encodeToString(key, Base64.DEFAULT)).commit()) {
            throw new KeyChainException("key could not be saved", null);
        }
        return key;
    }
}
