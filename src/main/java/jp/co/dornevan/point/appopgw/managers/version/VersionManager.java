/*
 * Tracks the installed version across launches and decides whether to show update prompts. The
 * history is a serialized list of VersionData in a private file. compareVersion compares its last
 * entry with the running build, getLaunchType maps that to a launch type, and recordCurrentVersion
 * appends the running build. getLaunchType must run before recordCurrentVersion, because
 * afterwards the last entry matches the build and only a normal launch is reported. The two dialog
 * methods compare remote version strings from AppControlManager with the build's version name via
 * isNewerVersion.
 */
package jp.co.dornevan.point.appopgw.managers.version;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;

import jp.co.dornevan.point.appopgw.BuildConfig;
import jp.co.dornevan.point.appopgw.managers.appcontrol.AppControlManager;
import jp.co.dornevan.point.appopgw.models.types.VersionJsonType;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrForceUpdateDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrVersionUpDialog;

//バージョン照合、表示やバージョン履歴検索、保存などを担当する
public class VersionManager{
  public static final String TAG = "VersionManager";

  public static final String FILE_NAME_VERSION_DATA = "version.history";
  /**
   * Shared instance; the private constructor prevents any other.
   */
  public static final VersionManager INSTANCE = new VersionManager();

  private ForceUpdateListener forceUpdateListener = null ;
  public Boolean loginable = false;
  private Boolean forceVersionRequest = false;

  //現在のアプリのバージョン情報
  public VersionData currentVersionData(){
    // saveDate is the call time, so two calls differ only in saveDate, which compareVersion
    // ignores.
    VersionData versionData = new VersionData();
    versionData.versionCode = BuildConfig.VERSION_CODE;
    versionData.versionName = BuildConfig.VERSION_NAME;
    versionData.saveDate = new Date(System.currentTimeMillis());
    return versionData;
  }

  //バージョンの照合
  public enum VersionCheck {
    // データなし(初回起動直後)
    VERSION_DATA_NULL,
    // バージョンアップした
    VERSION_UP,
    // 同じバーションのまま
    SAME_VERSION;
  }

  //ローンチ状況
  public static enum LaunchType {
    //初回起動
    FIRST_LAUNCH,
    //アップデート後の初回起動
    UPDATE_LAUNCH,
    //通常起動
    NORMAL_LAUNCH;
  }

  private VersionManager(){
  }

  /**
   * OPGWアプリの起動状況を返す
   * @param context
   */
  public LaunchType getLaunchType(final Context context){
    // Stays null when compareVersion returns null, which happens when the last history entry is
    // null; callers must handle a null result.
    LaunchType launchType = null;
    //現在のバージョンと履歴の最終バージョンを比較
    final VersionCheck versionCheck = compareVersion(context);

    if( null != versionCheck ) {
      switch( versionCheck ){
        //初回起動
        case VERSION_DATA_NULL:
          launchType = LaunchType.FIRST_LAUNCH;
          break;
        //アップデート後の初回起動
        case VERSION_UP:
          launchType = LaunchType.UPDATE_LAUNCH;
          break;
        //前回アプリ起動と変化なし
        case SAME_VERSION:
          launchType = LaunchType.NORMAL_LAUNCH;
          break;
      }
    }

    return launchType;
  }

  //バージョン更新ダイアログの表示
  public void showVersionUpDialog(final Activity activity){
    VersionJsonType verUpJson = AppControlManager.INSTANCE.getVersion();

    // Nothing is shown when no remote data or no Android version string is available.
    if(null != verUpJson && null != verUpJson.Android){
      //ドット区切りの各数字を順に比較
      final String versionStr = BuildConfig.VERSION_NAME;

      //バージョン照合
      String[] remoteParts = verUpJson.Android.split("\\.");
      String[] currentParts = versionStr.split("\\.");
      // A string such as "." splits into an empty array, so no comparison is made.
      if( 0 < remoteParts.length && 0 < currentParts.length  ){
        // For example, remote "3.1.0" against build "3.0.5" shows the dialog; equal versions show
        // none.
        if( isNewerVersion(remoteParts, currentParts) ){
          OkrVersionUpDialog versionUpDialog = new OkrVersionUpDialog();
          Bundle args = new Bundle();
          args.putString("url",verUpJson.GooglePlayUrl );
          // show() throws IllegalStateException once the activity has saved its state; it is
          // swallowed, so no dialog appears.
          try{
            versionUpDialog.setArguments(args);
            versionUpDialog.show(activity.getFragmentManager(), OkrVersionUpDialog.TAG);
          }
          catch(IllegalStateException ex){
            //遮蔽
          }
        }
      }
    }
  }

  //必須アップデートがあればダイアログを表示し、無ければリスナへ通知する
  public void showForceUpdateDialog(final Activity activity,final ForceUpdateListener forceUpdateListener){
    // The listener is notified when there is no remote data, no force version, a version that is
    // not newer, or ForceUpdateFlg is false.
    VersionJsonType verUpJson = AppControlManager.INSTANCE.getVersion();
    if( null != verUpJson
            && null != verUpJson.ForceAndroidVersion
            && !verUpJson.ForceAndroidVersion.isEmpty() ){
      //ドット区切りの各数字を順に比較
      final String versionStr = BuildConfig.VERSION_NAME;
      //バージョン照合
      final String[] remoteParts = verUpJson.ForceAndroidVersion.split("\\.");
      final String[] currentParts = versionStr.split("\\.");
      if (0 < remoteParts.length && 0 < currentParts.length) {
        //強制アップデートが必要で、かつ強制アップデートフラグが立っている場合
        //アップデート画面へ
        if (isNewerVersion(remoteParts, currentParts) && verUpJson.ForceUpdateFlg) {
          OkrForceUpdateDialog forceUpdateDialog = new OkrForceUpdateDialog();
          Bundle args = new Bundle();
          args.putString("force_ver", verUpJson.ForceAndroidVersion);
          args.putString("force_title",verUpJson.ForceTitle );
          args.putString("force_description", verUpJson.ForceDescription);
          args.putBoolean("force_buttonflg", verUpJson.ForceButtonFlg);
          args.putString("force_buttontitle", verUpJson.ForceButtonTitle);
          args.putString("force_url", verUpJson.ForceAndroidButtonLinkUrl);
          try {
            forceUpdateDialog.setArguments(args);
            forceUpdateDialog.show(activity.getFragmentManager(),
                              OkrForceUpdateDialog.TAG );
          }
          catch(IllegalStateException ex){
            //遮蔽
          }
          // Skips the listener whether the dialog was shown or show() threw.
          return;
        }
      } else {
        //比較できるバージョンが無い場合は何もしない
        return;
      }
    }

    //必須アップデートが無いことをリスナへ通知する
    forceUpdateListener.onForceUpdate();
  }

  /**
   * Compares the dot-separated parts one by one as numbers, a missing part counting as 0, so
   * "3.1" is newer than "3.0.0" and "3.0.10" newer than "3.0.9". A part that is not a number
   * makes the remote version count as not newer.
   */
  private static boolean isNewerVersion(final String[] remote, final String[] current){
    try {
      for (int i = 0; i < Math.max(remote.length, current.length); i++) {
        // A part too large for an int also throws NumberFormatException and so counts as not
        // newer.
        final int remotePart = (i < remote.length) ? Integer.parseInt(remote[i]) : 0;
        final int currentPart = (i < current.length) ? Integer.parseInt(current[i]) : 0;
        if (remotePart != currentPart) {
          return remotePart > currentPart;
        }
      }
    } catch (NumberFormatException ex) {
      //比較できないバージョンは更新なしとする
    }
    return false;
  }

  /**
   * バージョン履歴のセーブ
   * @param versionHistory
   * @param context ファイルアクセスのためContext
   */
  public void saveVersionHistory(final ArrayList<VersionData> versionHistory,
                                 final Context context){
    FileOutputStream fileOut = null;
    ObjectOutputStream out = null;
    try
    {
      // MODE_PRIVATE replaces the whole file, so the list passed in must be the complete history.
      fileOut = context.openFileOutput(FILE_NAME_VERSION_DATA,Context.MODE_PRIVATE);
      out = new ObjectOutputStream(fileOut);
      // If VersionData's serialVersionUID changes, older files fail to read, load returns null,
      // and the next launch counts as a first launch.
      out.writeObject(versionHistory);
    }
    catch(IOException ex) {
      //保存失敗は無視する
    } finally {
      try {
        if (null != fileOut)
          fileOut.close();
        if (null != out)
          out.close();
      } catch (IOException ex) {
        //ファイルのクローズ失敗
      }
    }
  }

  //履歴データの生成のみ
  public ArrayList<VersionData> createInitialHistory(){
    ArrayList<VersionData> history = new ArrayList<>(0);
    // Holds only the running build, so a later compareVersion on the same build gives
    // SAME_VERSION.
    history.add(currentVersionData());

    return history;
  }

  /**
   * バージョンが上がっているかどうかの判別
   * @param context ロード用にContextを使う
   * @return VersionCheck
   */
  public VersionCheck compareVersion(Context context){
    VersionCheck versionCheck = null;
    ArrayList<VersionData> versionHistory = loadVersionHistory(context);
    // A missing file, failed read or empty list all give VERSION_DATA_NULL, so any load failure is
    // treated as a first launch.
    if( null != versionHistory && 0 < versionHistory.size() ) {
      VersionData beforeData = versionHistory.get(versionHistory.size() - 1);
      VersionData afterData = currentVersionData();
      if (null != beforeData && null != afterData) {
        // Only name and code are compared, and any difference counts as VERSION_UP. For example,
        // last entry 3.0.0/177 against build 3.0.1/178 gives VERSION_UP.
        if (beforeData.versionName.equals(afterData.versionName)
                && beforeData.versionCode == afterData.versionCode) {
          versionCheck = VersionCheck.SAME_VERSION;
        } else {
          versionCheck = VersionCheck.VERSION_UP;
        }
      }
    }else{
      //データが作られてない
      versionCheck = VersionCheck.VERSION_DATA_NULL;
    }

    return versionCheck;
  }

  //履歴の更新
  public void recordCurrentVersion(Context context) {
    //バージョン履歴検索
    ArrayList<VersionData> versionHistory = loadVersionHistory(context);
    // Appends on every call, even for an unchanged version, so the history grows by one entry each
    // call.
    if (null != versionHistory && 0 < versionHistory.size()) {
      VersionData afterData = currentVersionData();
      // 履歴追加
      versionHistory.add(afterData);
      //履歴の保存
      saveVersionHistory(versionHistory,context);
    } else {
      //データが無い(初回と考える)場合履歴生成
      saveVersionHistory(createInitialHistory(), context);
    }
  }

  //バージョン履歴ロード
  public ArrayList<VersionData> loadVersionHistory(Context context){
    FileInputStream fileIn = null;
    ObjectInputStream in = null;
    ArrayList<VersionData> versionDatas = null;
    try
    {
      // On first launch the file is absent and FileNotFoundException, an IOException, is caught
      // below, leaving null.
      fileIn = context.openFileInput(FILE_NAME_VERSION_DATA);
      in = new ObjectInputStream(fileIn);
      versionDatas = (ArrayList<VersionData>) in.readObject();
    }catch (ClassNotFoundException | IOException ex) {
      //読み込み失敗時はnullを返す
    } finally {
      try {
        if (null != fileIn)
          fileIn.close();
        if (null != in)
          in.close();
      } catch (IOException ex) {
      }
    }
    return versionDatas;
  }
}
