// Stand-in for Conceal's SystemNativeCryptoLibrary: the cipher is the JDK's (javax.crypto), so nothing native is loaded.
package com.facebook.crypto.util;

public class SystemNativeCryptoLibrary {
}
