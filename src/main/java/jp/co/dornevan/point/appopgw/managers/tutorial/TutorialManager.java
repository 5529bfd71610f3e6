/*
 * Records in SharedPreferences whether the tutorial has been seen. markTutorialRead can only set
 * the flag to true, and nothing here clears it. The same string names both the preferences file
 * and the key inside it.
 */
package jp.co.dornevan.point.appopgw.managers.tutorial;

import android.content.Context;
import android.content.SharedPreferences;

public enum TutorialManager {
    INSTANCE;

    /**
     * Changing this string moves both file and key, so a flag saved earlier would not be found and
     * the tutorial would read as unread.
     */
    private final String tutorialReadKeyName = "val.tutorial2.read";

    TutorialManager(){
    }

    private void putTutorialFlag(SharedPreferences pref,boolean tutorialReadFlag){
        if( null != pref ) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(tutorialReadKeyName, tutorialReadFlag);
            editor.apply();
        }
    }

    /**
     * チュートリアル既読状態に設定する
     * @param context
     */
    private void writeTutorialRead(Context context){
        SharedPreferences pref = getPreferences(context);
        putTutorialFlag(pref,true);
    }

    private SharedPreferences getPreferences(Context context){
        return context.getSharedPreferences(tutorialReadKeyName,Context.MODE_PRIVATE);
    }

    /**
     * チュートリアルフラグを既読にする
     */
    public void markTutorialRead(Context context){
        writeTutorialRead(context);
    }

    /**
     * チュートリアルを確認済みかどうか
     * @param context
     * @return 確認済みならtrue
     */
    public boolean isTutorialRead(Context context){
        boolean readFlag = false;
        SharedPreferences pref = getPreferences(context);
        if( null != pref ){
            // False when markTutorialRead has never run.
            readFlag = pref.getBoolean(tutorialReadKeyName,false);
        }
        return readFlag;
    }
}
