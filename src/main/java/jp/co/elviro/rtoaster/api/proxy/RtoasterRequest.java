/*
 * Carries a request's target URL and body data, read through getters, together with optional
 * basic-auth credentials kept in public mutable fields.
 */
package jp.co.elviro.rtoaster.api.proxy;

import java.net.URL;

public class RtoasterRequest {
    public String basicUsername = null;
    public String basicPassword = null;
    private URL url;
    private String data;
        
    public RtoasterRequest(
    		URL url, 
    		String data, 
    		String basicUsername, 
    		String basicPassword) {
        this.url = url;
        this.data = data;
        this.basicUsername = basicUsername;
        this.basicPassword = basicPassword;
    }
    public URL getUrl() {
        return this.url;
    }
    public String getData() {
        return this.data;
    }
}
