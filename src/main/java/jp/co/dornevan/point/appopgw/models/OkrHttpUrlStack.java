/*
 * Redirects requests for fixed API hosts to a configurable base URL by giving Volley's HurlStack a
 * URL rewriter, which is applied to every outgoing URL.
 */
package jp.co.dornevan.point.appopgw.models;

import com.android.volley.toolbox.HurlStack;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;

/**
 * HTTP stack of the request queue: sends the API hosts' requests to the base URL of the setting
 * R.string.api_base_url, keeping path and query. Other URLs go out unchanged.
 */
public class OkrHttpUrlStack extends HurlStack {

    private static final String[] API_HOSTS = {"https://points.example", "https://point.example"};

    public OkrHttpUrlStack() {
        this(App.getStringFromResource(R.string.api_base_url));
    }

    private OkrHttpUrlStack(final String baseUrl) {
        super(new UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                for (String host : API_HOSTS) {
                    // The trailing slash check stops a longer host that shares the same prefix
                    // from matching; the first matching host in array order wins.
                    if (originalUrl.startsWith(host + "/") || originalUrl.equals(host)) {
                        // For example, the first host followed by /id/x?y=1 becomes the base URL
                        // followed by /id/x?y=1.
                        return baseUrl + originalUrl.substring(host.length());
                    }
                }
                return originalUrl;
            }
        });
    }
}
