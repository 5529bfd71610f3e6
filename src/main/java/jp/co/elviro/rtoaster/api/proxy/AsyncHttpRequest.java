/*
 * Sends one JSON body as an HTTP POST on an Android AsyncTask and passes the outcome to an
 * AsyncTaskCallback. The constructor checks the callback and the timeout. doInBackground runs
 * executeRequest off the main thread. The lifecycle hooks onPreExecute, onProgressUpdate,
 * onPostExecute and onCancelled run on the main thread and forward to the matching callback
 * method. Malformed-URL and I/O failures come back as an RtoasterResult with CONNECTION_ERROR
 * instead of being thrown.
 */
package jp.co.elviro.rtoaster.api.proxy;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

public final class AsyncHttpRequest extends AsyncTask<RtoasterRequest, Integer, RtoasterResult> {

    private static final String HTTP_REQ_HEADER_CONTENT_LENGTH = "Content-Length";

    /**
     * Header that carries the SDK platform and version string with every request.
     */
    private static final String HTTP_REQ_HEADER_VERSION = "_rt-sdk.version";

    private AsyncTaskCallback asyncTaskCallback;

    /**
     * Connect timeout in milliseconds, passed to setConnectTimeout. The constructor accepts zero,
     * which HttpURLConnection treats as no timeout.
     */
    private long timeout;

    public AsyncHttpRequest (AsyncTaskCallback asyncTaskCallback,
                             long timeout)
            throws RtoasterInvalidParameterException {
        // Both checks throw a checked exception, so a task is never built without a callback or
        // with a negative timeout.
        if (asyncTaskCallback == null) {
            throw new RtoasterInvalidParameterException(
                    RtoasterErrorMessage.buildMessage(
                            RtoasterErrorMessage.MessageID.IS_NULL,
                            "An asynchronous task's callback"),
                    RtoasterInvalidParameterErrorCode.EMPTY_HTTP_TASK_CALLBACK);
        }

        if (0 > timeout) {
            throw new RtoasterInvalidParameterException(RtoasterErrorMessage.buildMessage(
                    RtoasterErrorMessage.MessageID.TIMEOUT_LESS_0),
                    RtoasterInvalidParameterErrorCode.INVALID_HTTP_TASK_TIMEOUT);
        }

        this.asyncTaskCallback = asyncTaskCallback;
        this.timeout = timeout;
    }

    /**
     * Only the first request is used, so the array needs at least one element. responseCode, data
     * and date start as 0, null and null. Whatever was read before a failure still goes into the
     * error result: for example, a refused connection leaves the code at 0.
     */
    protected RtoasterResult executeRequest(RtoasterRequest... requests) {
        int responseCode = 0;
        String data = null;
        String date = null;
        try {
            HttpURLConnection httpCon = (HttpURLConnection) requests[0].getUrl().openConnection();
            httpCon.setConnectTimeout((int) timeout);
            httpCon.setRequestMethod("POST");
            // Redirects are not followed, so a 3xx reply shows up as its own response code and no
            // body is read.
            httpCon.setInstanceFollowRedirects(false);
            httpCon.setRequestProperty(HTTP_REQ_HEADER_VERSION,
                    "Android " + "4.1.3");
            httpCon.setRequestProperty("Content-Type", "application/json");
            // The username and password are joined by a colon and Base64-encoded without line
            // breaks. A field that was never set is concatenated as the text null.
            String authStr = requests[0].basicUsername + ":" + requests[0].basicPassword;
            httpCon.setRequestProperty("Authorization", "Basic "
                    + Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP));

            // The body is encoded as UTF-8 first so that its byte length, not its character count,
            // is declared. Fixed-length streaming sends a Content-Length of that size and does not
            // buffer the body.
            byte[] writeBytes = requests[0].getData().getBytes("UTF-8");
            httpCon.setFixedLengthStreamingMode(writeBytes.length);

            httpCon.setDoInput(true);
            httpCon.setDoOutput(true);
            httpCon.connect();
            DataOutputStream os = new DataOutputStream(httpCon.getOutputStream());
            os.write(writeBytes);
            os.flush();
            os.close();
            // getResponseCode blocks until the server answers. The Date header is read for every
            // status, not only for 200.
            responseCode = httpCon.getResponseCode();

            date = httpCon.getHeaderField("Date");

            // Only a 200 body is read; for any other code data stays null. The stream is copied
            // byte by byte into memory until read returns -1, then decoded with the platform
            // default charset.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream responseStream = httpCon.getInputStream();
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                try {
                    int nextByte = 0;
                    while (true) {
                        nextByte = responseStream.read();

                        if (0 > nextByte) {
                            break;
                        }

                        bo.write(nextByte);
                    }
                    data = bo.toString();
                } finally {
                    responseStream.close();
                    bo.close();
                }
            }
            // Reached only when nothing threw; failures return from the catch blocks without
            // disconnecting.
            httpCon.disconnect();
        } catch (MalformedURLException e) {
            return new RtoasterResult(RtoasterError.CONNECTION_ERROR, responseCode, data, date, e);
        } catch (IOException e) {
            return new RtoasterResult(RtoasterError.CONNECTION_ERROR, responseCode, data, date, e);
        }
        return new RtoasterResult(RtoasterError.OK, responseCode, data, date, null);
    }

    /**
     * Hands a non-null result to the callback. It is called from onPostExecute, so it runs on the
     * main thread.
     */
    protected void deliverResult(RtoasterResult result) {
        super.onPostExecute(result);
        if (this.asyncTaskCallback != null && null != result) {
            this.asyncTaskCallback.onTaskCompleted(result);
        }
    }

    /**
     * Forwards the published progress values to the callback unchanged, on the main thread.
     */
    protected void deliverProgress(Integer... values) {
        super.onProgressUpdate();
        if (this.asyncTaskCallback != null) {
            this.asyncTaskCallback.onTaskProgress(values);
        }
    }

    @Override
    protected RtoasterResult doInBackground(RtoasterRequest... params) {
        return this.executeRequest(params);
    }

    /**
     * AsyncTask calls this instead of onPostExecute once cancel has been called, so the callback
     * hears either a completion or a cancellation.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (this.asyncTaskCallback != null) {
            this.asyncTaskCallback.onTaskCancelled();
        }
    }

    @Override
    protected void onPostExecute(RtoasterResult result) {
        this.deliverResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.asyncTaskCallback != null) {
            this.asyncTaskCallback.onTaskStarted();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        this.deliverProgress(values);
    }
}
