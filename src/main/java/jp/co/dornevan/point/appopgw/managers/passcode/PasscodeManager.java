/*
 * Keeps one app passcode encrypted in a private preferences file and checks typed passcodes
 * against it. Saving encrypts the UTF-8 bytes with Conceal under a fixed entity name,
 * Base64-encodes them and sets an enabled flag. Verifying decrypts the stored value, compares it
 * and tells the listener of success, an error or a lockout. The miss counter lives only in the
 * memory of the enum singleton, so every caller shares it and it starts at zero when the process
 * starts. Disabling removes the stored passcode and clears the flag.
 */
package jp.co.dornevan.point.appopgw.managers.passcode;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;

import java.io.IOException;

import jp.co.dornevan.point.appopgw.models.listeners.OnAuthErrorListener;

// パスコードManager
public enum  PasscodeManager {
	// インスタンス
	INSTANCE;
	// ファイル定義
	private static final String FILE_PASSCODE_NAME = "file.passcode.info";
	/**
	 * Preference key for the Base64 text of the encrypted passcode.
	 */
	private static final String KEY_PASSCODE = "key.passcode";
	/**
	 * Preference key for the flag that isPasscodeEnabled reads; each successful save sets it true
	 * and disable sets it false.
	 */
	private static final String KEY_ENABLE = "key.passcode.enable";

	/**
	 * With the value 5, misses one to four in a row report onAuthError.
	 */
	private static int MISS_COUNT_LIMIT = 5;	// 間違い許容数
	/**
	 * Misses in a row since the last success or lockout; never written to preferences.
	 */
	private int missCount;

	/**
	 * Does nothing when prefs is null; the passcode and the enabled flag go into one apply, so
	 * they are written together without blocking the caller.
	 */
	private void storeEncryptedPasscode(SharedPreferences prefs, byte[] encrypted) {
		if (prefs != null) {
			SharedPreferences.Editor e = prefs.edit();
			// Preferences hold strings, so the cipher bytes are Base64-encoded; readPasscode
			// decodes them with the same DEFAULT flags.
			e.putString(KEY_PASSCODE, Base64.encodeToString(encrypted, Base64.DEFAULT));
			e.putBoolean(KEY_ENABLE, true);
			e.apply();
		}
	}

	// パスコード状態判定
	private enum PassCodeState{
		NOTEQUAL,	// パス不一致
		EQUAL,		// パス一致
		TOKENNONE	// 保存パス無し
	}

	// 入力パスコードと保存済パスコードの一致チェック
	private PassCodeState comparePasscode(Context context, String checkPasscode) {
		// パスコード取得.
		String readPasscode = readPasscode(context);
		// readPasscode returns null for a null context, for Conceal being unavailable and for any
		// read or decryption failure, so each of these is reported as TOKENNONE.
		if (readPasscode == null) {
			return PassCodeState.TOKENNONE;
		}
		// パスコード比較
		if (checkPasscode != null && checkPasscode.equals(readPasscode)) {
			return PassCodeState.EQUAL; // 一致
		} else {
			return PassCodeState.NOTEQUAL;  // 不一致
		}
	}

	/**
	 * パスコードの読み込み
	 * @param context コンテキスト
	 * @return パスコード
	 */
	// パスコード読込.
	private String readPasscode(Context context) {
		// 状態チェック.
		if (context == null) { return null; }
		// A new Crypto is built on each call; its key chain keeps the key in shared preferences,
		// so the same key is found again on later calls.
		Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(context), new SystemNativeCryptoLibrary());
		if (!crypto.isAvailable()) { return null; }
		try {
			byte[] encrypted = Base64.decode(getPasscodePreferences(context).getString(KEY_PASSCODE, ""), Base64.DEFAULT);
			// The entity name must stay equal to the one in writePasscode, because Conceal checks
			// it when decrypting.
			byte[] decrypted = crypto.decrypt(encrypted, new Entity("passcode.entity.name"));
			return new String(decrypted, "utf-8");
		} catch (KeyChainException | CryptoInitializationException | IOException e) {
			// On failure the user sees a short toast and the exception goes to Crashlytics; the
			// caller only gets null.
			Toast.makeText(context, "パスコード情報の取得に失敗しました。", Toast.LENGTH_SHORT).show();
			Crashlytics.logException(e);
		}
		return null;
	}
	/**
	 * パスコードの書き込み
	 * @param context コンテキスト
	 * @param passcode パスコード
	 */
	// パスコード書込.
	private void writePasscode(Context context, String passcode) {
		// パラメータチェック.
		if (passcode == null) { return; }
		// インスタンス生成.
		Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(context), new SystemNativeCryptoLibrary());
		// 状態チェック.
		if (!crypto.isAvailable()) { return; }
		try {
			// Encrypts under the same entity name that readPasscode decrypts with.
			byte[] encrypted = crypto.encrypt(passcode.getBytes("utf-8"), new Entity("passcode.entity.name"));
			// Storing also sets the enabled flag, so a save both replaces any earlier passcode and
			// turns the lock on.
			storeEncryptedPasscode(getPasscodePreferences(context), encrypted);
		} catch (KeyChainException | CryptoInitializationException | IOException e) {
			// A failed save never reaches storeEncryptedPasscode, so any earlier passcode and flag
			// stay as they were.
			Toast.makeText(context, "パスコード情報の保存に失敗しました。", Toast.LENGTH_SHORT).show();
			Crashlytics.logException(e);
		}
	}
	/**
	 * パスコードの削除
	 * @param context コンテキスト
	 */
	// パスコード削除
	private void removePasscode(Context context) {
		SharedPreferences prefs = getPasscodePreferences(context);
		if (prefs != null) {
			SharedPreferences.Editor e = prefs.edit();
			// Putting a null string removes the key from the file.
			e.putString(KEY_PASSCODE, null);
			e.putBoolean(KEY_ENABLE, false);
			e.apply();
		}
	}

	/**
	 * プリファレンス取得
	 * @param context コンテキスト
	 * @return プリファレンス
	 */
	// プリファレンス取得
	private SharedPreferences getPasscodePreferences(Context context) {
		// MODE_PRIVATE limits the file to this app; a null context throws here, because this
		// method, unlike readPasscode, does not check for null.
		return context.getSharedPreferences(FILE_PASSCODE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存パスコードの登録
	 * @param context コンテキスト
	 * @param passcode 保存パスコード
	 */
	// パスコード登録
	public void savePasscode(Context context, String passcode) {
		// Goes through writePasscode, so a null passcode is ignored and a failure shows only as a
		// toast.
		this.writePasscode(context, passcode);
	}

	/**
	 * 入力パスコードの検証
	 * @param context コンテキスト
	 * @param checkPasscode 入力パスコード
	 * @param listener パスコード認証リスナ
	 */
	// パスコード認証
	public void verifyPasscode(Context context, String checkPasscode, OnAuthErrorListener listener) {
		// A missing or unreadable stored passcode also counts as a miss.
		PassCodeState state = this.comparePasscode(context, checkPasscode);
		if (state == PassCodeState.EQUAL) {		// 正解
			// A success clears the counter; for example, four misses and then a success leave it
			// at zero, so the next miss is again the first.
			missCount = 0;
			listener.onAuthSuccess();
		} else {								// 不正解
			missCount++;
			// 間違い回数判定
			if (missCount >= MISS_COUNT_LIMIT) {
				// 上限数超え
				missCount = 0;
				// On the fifth miss the lockout is reported instead of onAuthError.
				listener.onLimitOver();
			} else {
				// 上限内
				listener.onAuthError((state == PassCodeState.TOKENNONE));
			}
		}
	}

	/**
	 * パスコード有効チェック
	 * @param context コンテキスト
	 * @return 有効/無効
	 */
	// パスコード確認
	public boolean isPasscodeEnabled(Context context) {
		SharedPreferences prefs = getPasscodePreferences(context);
		// Reads only the flag and does not check that the stored passcode can still be decrypted.
		return (prefs != null && prefs.getBoolean(KEY_ENABLE, false));
	}

	/**
	 * パスコード無効
	 * @param context コンテキスト
	 */
	// パスコード無効
	public void disablePasscode(Context context) {
		this.removePasscode(context);
	}
}
