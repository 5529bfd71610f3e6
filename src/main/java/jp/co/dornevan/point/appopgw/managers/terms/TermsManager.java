/*
 * Stores and reads one boolean, whether the terms of use have been read, in a private
 * SharedPreferences file. setReadFlag writes through writeReadFlag and putReadFlag. isRead opens
 * the same file and key, so it returns the last value set.
 */
package jp.co.dornevan.point.appopgw.managers.terms;

import android.content.Context;
import android.content.SharedPreferences;

//利用規約操作管理
public enum TermsManager {
    INSTANCE;
    private static final String FILE_TERMS_NAME = "file.terms.info";
    private static final String KEY_READ = "key.read";

    private TermsManager(){
    }

    //内部処理
    private void putReadFlag(SharedPreferences pref,boolean readFlag){
        if( null != pref ) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(KEY_READ, readFlag);
            // apply() writes to disk in the background, but the in-memory preferences already hold
            // the value, so an immediate isRead sees it.
            editor.apply();
        }
    }

    //既読済みフラグの保存先
    private SharedPreferences getPreferences(Context context){
        return context.getSharedPreferences(FILE_TERMS_NAME, Context.MODE_PRIVATE);
    }

    private void writeReadFlag(Context context,boolean readFlag){
        SharedPreferences pref = getPreferences(context);
        putReadFlag(pref,readFlag);
    }

    /**
     * 既読済みの状態をセットする
     * @param context
     * @param readFlag
     */
    public void setReadFlag(Context context,boolean readFlag){
        writeReadFlag(context,readFlag);
    }

    /**
     * 既読済みかどうかを返す
     * @param context
     * @return 既読済みならtrue
     */
    public boolean isRead(Context context){
        boolean readFlag = false;

        SharedPreferences pref = getPreferences(context);
        if( null != pref ){
            // Defaults to false when the key was never written, so a fresh install reports unread.
            readFlag = pref.getBoolean(KEY_READ,false);
        }

        return readFlag;
    }
}
