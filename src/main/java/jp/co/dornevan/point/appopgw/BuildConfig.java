package jp.co.dornevan.point.appopgw;

/**
 * Automatically generated class. Use to get information about the build.
 */
public final class BuildConfig {

	/**
	 * The value of this flag depends on the current build type
	 * When the build type is 'debug', this flag is 'true' otherwise it's 'false'
	 */
	public static final boolean DEBUG = false;

	/**
	 * Application package.
	 */
	public static final String APPLICATION_ID = "jp.co.dornevan.point.appopgw";

	public static final String BUILD_TYPE = "release";

	/**
	 * Product flavor.
	 */
	public static final String FLAVOR = "pro1";

	/**
	 * Version code.
	 */
	public static final int VERSION_CODE = 177;

	/**
	 * Version name.
	 */
	public static final String VERSION_NAME = "3.0.0";

}
