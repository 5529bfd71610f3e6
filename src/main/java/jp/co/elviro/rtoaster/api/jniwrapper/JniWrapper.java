package jp.co.elviro.rtoaster.api.jniwrapper;

public class JniWrapper {
    static {
        // This runs once, when the class is first initialised. If the library is absent, that
        // first use throws UnsatisfiedLinkError.
        System.loadLibrary("rtoaster-jni");
    }

    /**
     * 暗号化に必要な鍵情報を返します
     * 
     * @param obj
     *            任意のオブジェクト
     * @return 暗号化などに利用する鍵情報
     */
    public static native byte[] a(java.lang.Object obj);

}
