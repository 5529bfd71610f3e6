/*
 * Builds and holds the URI used as a request's URL; a string without a scheme gets the shared site
 * hostname put in front, and setSiteHostname validates and changes that hostname for every later
 * instance.
 */
package jp.co.elviro.rtoaster.api.model;

import android.text.TextUtils;

import java.net.URI;

import jp.co.elviro.rtoaster.api.proxy.RtoasterInvalidParameterErrorCode;
import jp.co.elviro.rtoaster.api.proxy.RtoasterInvalidParameterException;

public class RtoasterUrl {

    /**
     * webページがない場合のrtoaster-URLの成形に使用
     */
    private static final String DEFAULT_SITE_HOSTNAME = "app://rtoaster.jp/";

    /**
     * Static and read only in the constructor, so changing it affects URLs built afterwards, not
     * existing ones.
     */
    private static String siteHostname = DEFAULT_SITE_HOSTNAME;
    /**
     * Stays an empty URI when the no-arg constructor is used or the string is null or empty.
     */
    private URI url = URI.create("");

    public RtoasterUrl() {
    }

    public RtoasterUrl(String urlString) throws RtoasterInvalidParameterException {
        if (urlString == null || urlString.length() == 0)
        {
            return;
        }
        
        // スキームがなければサイトホスト名を前に付ける
        if (!urlString.contains("://")) {
            if (siteHostname == null)
                siteHostname = DEFAULT_SITE_HOSTNAME;
            if (urlString.length() > 0 && urlString.startsWith("/"))
                urlString = urlString.substring(1);
            urlString = siteHostname + urlString;
        }
        
        // The limit applies after the hostname prefix is added and is measured with
        // String.length().
        if (urlString.length() > 8192)
        {
            throw new RtoasterInvalidParameterException("An url must be less than or equal to 8192 bytes",
                    RtoasterInvalidParameterErrorCode.URL_LENGTH_EXCEEDED_MAXIMUM);
        }
        
        try {
            // URI.create throws IllegalArgumentException for a string that breaks URI syntax,
            // which is turned into INVALID_URL.
            url = URI.create(urlString);
        } catch (IllegalArgumentException e) {
            throw new RtoasterInvalidParameterException("Invalid url", RtoasterInvalidParameterErrorCode.INVALID_URL);
        }
    }

    /**
     * 引数のホスト名指定がURLゼロ設定のコンテキストでは必須。デフォルトではDEFAULT_SITE_HOSTNAME
     * @param siteHostname
     * @throws RtoasterInvalidParameterException
     */
    public static void setSiteHostname(String siteHostname) throws RtoasterInvalidParameterException {
        if (TextUtils.isEmpty(siteHostname)) {
            throw new RtoasterInvalidParameterException(
                    "An host name must not be empty",
                    RtoasterInvalidParameterErrorCode.EMPTY_HOSTNAME);
        }

        if (!siteHostname.contains("://")) {
            siteHostname = "app://" + siteHostname;
        }
        
        if (!siteHostname.endsWith("/")) {
            siteHostname += "/";
        }
        
        if (siteHostname.length() > 253) {
            throw new RtoasterInvalidParameterException(
                    "An host name must be less than or equal to 253 bytes",
                    RtoasterInvalidParameterErrorCode.HOSTNAME_LENGTH_EXCEEDED_MAXIMUM 
            );
        }
        
        RtoasterUrl.siteHostname = siteHostname;
    }

    public static String getSiteHostname() {
        return siteHostname;
    }

    public URI getUrl() {
        return url;
    }
}
