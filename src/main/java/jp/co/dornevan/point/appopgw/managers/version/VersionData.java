/*
 * One entry of the version history: the build's version name and code plus when it was recorded.
 * VersionManager serializes a list of these into its history file.
 */
package jp.co.dornevan.point.appopgw.managers.version;

import java.io.Serializable;
import java.util.Date;

//ソフトウェアバージョン情報
public class VersionData implements Serializable {
  // versionName 3.0.0
  public String versionName;
  // versionCode 177
  public int versionCode;
  public Date saveDate;

  //履歴ファイルへシリアライズして保存するためserialVersionUIDをつける
  private static final long serialVersionUID = -5305694860209097996L;
}
