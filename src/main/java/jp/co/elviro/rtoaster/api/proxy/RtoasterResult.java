/*
 * Records the outcome of one server call: the connection result, HTTP status, response body and
 * any exception. It also holds the response time, parsed from an HTTP-style date string into Unix
 * milliseconds.
 */
package jp.co.elviro.rtoaster.api.proxy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.elviro.rtoaster.api.AndroidLogger;

public final class RtoasterResult {
    private RtoasterError connectionResult;
    private int httpStatusCode;
    private String rtoasterResponse;
    private Exception exception;
    private long responseTimeUnixMillis;

    /**
     * A single shared static formatter. SimpleDateFormat is not thread-safe, so every parse is
     * done while holding its lock.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
    
    public RtoasterResult(RtoasterError connectionResult, int httpStatusCode, String rtoasterResponse, String responseDate, Exception exception) {
        this.connectionResult = connectionResult;
        this.httpStatusCode = httpStatusCode;
        this.rtoasterResponse = rtoasterResponse;
        this.exception = exception;
        
        // A null or unparseable date string is logged and stored as -1, so callers must treat
        // negative values as having no time.
        try {
            synchronized(dateFormat) {
                Date parsedDate = dateFormat.parse(responseDate);
                this.responseTimeUnixMillis = parsedDate.getTime();
            }
        } catch (Exception ex) {
            AndroidLogger.logException(ex);
            
            // failed to get date
            this.responseTimeUnixMillis = -1;
        }
    }
    
    public RtoasterError getConnectionResult() {
        return this.connectionResult;
    }
    
    public int getHttpStatusCode() {
        return this.httpStatusCode;
    }

    public Exception getException() {
        return this.exception;
    }
    
    public String getRtoasterResponse() {
        return this.rtoasterResponse;
    }
   
    public long getResponseTimeUnixMillis() {
        return this.responseTimeUnixMillis;
    }
}
