/*
 * Sends HTTP requests to the API on a shared thread pool and turns each reply into a Response,
 * either as text or as a decoded image saved to external storage. A Builder collects the URL,
 * method, body, result type and optional user, last-update and active-only values. It then either
 * submits a Task to the singleton's executor or calls fetchResponse on the caller's thread. Both
 * routes end in getResponse, which either answers from installed interceptors without touching the
 * network or opens a connection through createUrlConnection, writes the body, classifies the
 * status code and reads the body. A Task reports to the PostExecuteTask on the worker thread first
 * and to the Callback on the main thread afterwards.
 */
package com.qualadex.android.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.icu.util.TimeZone;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.util.CollectionUtils;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.UserAsset;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * The API network client.
 */
public class NetworkClient {

    // The number of milliseconds that it takes for a timeout to occur, when reading from or connecting to a network.
    private static final int NETWORK_TIMEOUT = 30000;

    // Fields
    private List<Interceptor> mInterceptors;
    /**
     * Single shared client, created lazily by getInstance and cleared by destroy, after which the
     * next getInstance builds a new one with a fresh thread pool.
     */
    private static NetworkClient sInstance;
    /**
     * Always the application context, so the client holds no activity; used to read header names,
     * header values and messages from string resources.
     */
    private Context mContext;
    /**
     * Fixed pool sized by processor count; buildAndExecute submits every asynchronous Task here
     * through getExecutor.
     */
    private ExecutorService mExecutor;

    /**
     * Runs on the worker thread right after the response is built and before the Callback, so work
     * done here finishes before any main-thread reporting.
     */
    public interface PostExecuteTask {
        void success(Response response);
        void failed(Response response);
    }

    /**
     * Invoked on the main thread through the Task's Handler; success or failed is chosen by
     * response.successful alone, not by the status code.
     */
    public interface Callback {
        void success(Response response);
        void failed(Response response);
    }

    /**
     * Canned reply used in place of the network whenever at least one is installed with
     * setInterceptor.
     */
    public static class Interceptor {

        private String mMockedResponse;
        /**
         * Null matches every URL and makes the interceptor single-use; otherwise the request URL
         * must equal this string exactly.
         */
        private String mRequestUrl;
        /**
         * Only HTTP_OK marks a mocked response as successful; for example 201 gives status 201
         * with successful false.
         */
        private int mResponseCode;

        /**
         * Defaults to no content, no URL and status 200, so it answers the next request for any
         * URL once.
         */
        public Interceptor() {
            this(null, null, HttpURLConnection.HTTP_OK);
        }

        public Interceptor(String mockedResponse) {
            this(mockedResponse, null);
        }

        public Interceptor(String mockedResponse, String requestUrl) {
            this(mockedResponse, requestUrl, HttpURLConnection.HTTP_OK);
        }

        public Interceptor(String mockedResponse, String requestUrl, int responseCode) {
            Debug.v("responseCode: %d, requestUrl: %s, mockedResponse: %s", responseCode, requestUrl, mockedResponse);
            mMockedResponse = mockedResponse;
            mRequestUrl = requestUrl;
            mResponseCode = responseCode;
        }

        public String getMockedResponse() {
            return mMockedResponse;
        }

        public String getRequestUrl() {
            return mRequestUrl;
        }

        public int getResponseCode() {
            return mResponseCode;
        }

        public void setMockedResponse(String mockedResponse) {
            Debug.v("mockedResponse: %s", mockedResponse);
            mMockedResponse = mockedResponse;
        }

        public void setRequestUrl(String requestUrl) {
            Debug.v("requestUrl: %s", requestUrl);
            mRequestUrl = requestUrl;
        }

        public void setResponseCode(int responseCode) {
            Debug.v("responseCode: %d", responseCode);
            mResponseCode = responseCode;
        }

    }

    /**
     * The constant's name is passed as-is to setRequestMethod.
     */
    public enum Method {
        POST, GET, PUT, HEAD, PATCH, DELETE
    }

    /**
     * String reads the body into Response.content; Bitmap decodes the body and writes it to disk,
     * and that path sets no content.
     */
    public enum Type {
        String, Bitmap
    }

    /**
     * Fetches on whatever thread runs it, then calls onPostExecute on that thread and posts
     * publishResults to the main looper; both hooks are empty here and overridden by Builder.
     */
    protected static class Task implements Runnable {

        /**
         * Bound to the main looper at construction, so a Task can be created on any thread and
         * still publish on the UI thread.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper());
        private NetworkClient mNetworkClient;
        private String mUrl;
        private Method mMethod;
        private String mRequestBody;
        private Type mType;
        private UserAsset mUserAsset;
        private Long mLastUpdatedAt;
        private Boolean mOnlyActive;

        Task(NetworkClient networkClient, String url, Method method, String requestBody, Type type, UserAsset userAsset, Long lastUpdatedAt, Boolean onlyActive) {
            mNetworkClient = networkClient;
            mUrl = url;
            mMethod = method;
            mRequestBody = requestBody;
            mType = type;
            mUserAsset = userAsset;
            mLastUpdatedAt = lastUpdatedAt;
            mOnlyActive = onlyActive;
        }

        @WorkerThread
        protected void onPostExecute(Response response) {

        }

        @MainThread
        protected void publishResults(Response response) {

        }

        /**
         * onPostExecute returns before the post is queued, so the PostExecuteTask sees each
         * response before the Callback does.
         */
        @Override
        public void run() {
            Debug.v();

            // Get the response data
            final Response response = fetchResponse(mNetworkClient, mUrl, mMethod, mRequestBody, mType, mUserAsset, mLastUpdatedAt, mOnlyActive);

            // Post execute on the worker thread
            onPostExecute(response);

            // Publish the results on the UI thread
            mHandler.post(() -> publishResults(response));
        }

    }

    /**
     * Defaults are GET, an empty body, String type and an empty URL; an empty URL makes new URL
     * throw inside getResponse, which yields status 400 with the bad-request message.
     */
    public static class Builder {

        private Context mContext;
        private Method mMethod = Method.GET;
        private String mRequestBody = "";
        private UserAsset mUserAsset;
        private Long mLastUpdatedAt;
        private Boolean mOnlyActive;
        private Type mType = Type.String;
        private String mUrl = "";
        private PostExecuteTask mPostExecuteTask = null;
        private Callback mCallback = null;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Wraps the settings in an anonymous Task whose hooks route the response to
         * PostExecuteTask and Callback, submits it and returns at once with the shared client; the
         * response reaches the caller only through those hooks.
         */
        public NetworkClient buildAndExecute() {

            // Get an instance of the client
            final NetworkClient networkClient = getInstance(mContext.getApplicationContext());

            // Create a runnable task
            Task task = new Task(networkClient, mUrl, mMethod, mRequestBody, mType, mUserAsset, mLastUpdatedAt, mOnlyActive) {

                @Override
                protected void onPostExecute(Response response) {
                    // Clients can execute a task on the worker thread
                    if (mPostExecuteTask != null) {
                        // Both listeners are optional; with neither set the request still runs and
                        // its result is dropped.
                        if (response.successful) {
                            mPostExecuteTask.success(response);
                        } else {
                            mPostExecuteTask.failed(response);
                        }
                    }

                }

                @Override
                protected void publishResults(Response response) {

                    // Publish the results on the UI thread
                    if (mCallback != null) {
                        if (response.successful) {
                            mCallback.success(response);
                        } else {
                            mCallback.failed(response);
                        }
                    }

                }

            };

            // Execute the task
            NetworkClient.getExecutor(networkClient).execute(task);

            // Return the client instance
            return networkClient;

        }

        /**
         * Runs getResponse on the calling thread and returns its Response without invoking
         * PostExecuteTask or Callback; on the main thread Android throws for network access, which
         * getResponse catches and reports as status 400.
         */
        public Response buildAndRunSynchronously() {

            // Get an instance of the client
            final NetworkClient networkClient = getInstance(mContext.getApplicationContext());

            // Execute the task (on the caller's thread)
            return NetworkClient.fetchResponse(networkClient, mUrl, mMethod, mRequestBody, mType, mUserAsset, mLastUpdatedAt, mOnlyActive);

        }

        public Builder setCallback(Callback callback) {
            mCallback = callback;
            return this;
        }

        /**
         * Sent as the decimal string of the value in a header; null sends no header.
         */
        public Builder setLastUpdatedAt(Long lastUpdatedAt) {
            mLastUpdatedAt = lastUpdatedAt;
            return this;
        }

        public Builder setMethod(Method method) {
            mMethod = method;
            return this;
        }

        /**
         * Only true adds the active-only header; false and null both leave it out.
         */
        public Builder setOnlyActive(Boolean onlyActive) {
            mOnlyActive = onlyActive;
            return this;
        }

        public Builder setPostExecuteTask(PostExecuteTask postExecuteTask) {
            mPostExecuteTask = postExecuteTask;
            return this;
        }

        public Builder setRequestBody(String requestBody) {
            mRequestBody = requestBody;
            return this;
        }

        public Builder setType(Type type) {
            mType = type;
            return this;
        }

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        public Builder setUserAsset(UserAsset userAsset) {
            mUserAsset = userAsset;
            return this;
        }

    }

    // region Constructors and Methods
    private NetworkClient(Context context) {
        // The application context outlives any activity passed in, so the singleton keeps no
        // activity alive.
        mContext = context.getApplicationContext();

        // For example, four cores give four threads, so at most four requests run at once and
        // further tasks wait in the pool's queue.
        final int numberOfThreads = Runtime.getRuntime().availableProcessors();
        Debug.v("numberOfThreads: %d", numberOfThreads);

        mExecutor = Executors.newFixedThreadPool(numberOfThreads);
    }

    /**
     * Opens but does not connect; the connection is made in getResponse after the method and body
     * are set.
     */
    private HttpURLConnection createUrlConnection(@NonNull String link, @Nullable UserAsset userAsset, @Nullable Long lastUpdatedAt, @Nullable Boolean onlyActive) throws IOException {
        Debug.v("link: %s, lastUpdatedAt: %s, onlyActive: %s", link, lastUpdatedAt, onlyActive);

        final URL url = new URL(link);
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // 30000 ms each for connecting and for reading, so a stalled server ends in a timeout
        // exception that getResponse reports as status 400.
        connection.setConnectTimeout(NETWORK_TIMEOUT);
        connection.setReadTimeout(NETWORK_TIMEOUT);
        connection.setRequestProperty(mContext.getString(R.string.api_header_connection), mContext.getString(R.string.api_header_connection_keep_alive));
        // setRequestProperty replaces an earlier value under the same key, so this close value is
        // the one sent, not the keep-alive value above.
        connection.setRequestProperty(mContext.getString(R.string.api_header_connection), mContext.getString(R.string.api_header_connection_close));
        connection.setRequestProperty(mContext.getString(R.string.api_header_accept), mContext.getString(R.string.api_header_accept_application_json));
        connection.setRequestProperty(mContext.getString(R.string.api_header_accept_encoding), mContext.getString(R.string.api_header_accept_encoding_gzip));
        // The content-type header takes the same JSON value resource used for accept.
        connection.setRequestProperty(mContext.getString(R.string.api_header_content_type), mContext.getString(R.string.api_header_accept_application_json));
        connection.setRequestProperty(mContext.getString(R.string.api_header_hlt_app_id), String.valueOf(965029986));
        connection.setRequestProperty(mContext.getString(R.string.api_header_platform), mContext.getString(R.string.api_header_platform_android));
        connection.setRequestProperty(mContext.getString(R.string.api_header_build_type), "production");
        connection.setRequestProperty(mContext.getString(R.string.api_header_app_version), "7.35.6163");
        connection.setRequestProperty(mContext.getString(R.string.api_header_hlt_paging), mContext.getString(R.string.api_header_hlt_paging_true));
        connection.setRequestProperty(mContext.getString(R.string.api_header_hlt_build), mContext.getString(R.string.api_header_hlt_build_true));
        // The device identifier header is added only once Analytics holds ad info; before that the
        // request goes without it.
        if (Analytics.getInstance().mAdInfo != null) {
            connection.setRequestProperty(mContext.getString(R.string.api_header_device_identifier), Analytics.getInstance().mAdInfo.id);
        }

        // Add the user email/token pair
        if (userAsset != null) {
            connection.setRequestProperty(mContext.getString(R.string.api_header_x_user_email), userAsset.getEmail());
            connection.setRequestProperty(mContext.getString(R.string.api_header_x_user_token), userAsset.getAuthenticationToken());
        }

        if (lastUpdatedAt != null) {
            connection.setRequestProperty(mContext.getString(R.string.api_header_hlt_last_updated_at), lastUpdatedAt.toString());
        }

        // The null check comes first because unboxing a null Boolean would throw.
        if (onlyActive != null) {
            if (onlyActive) {
                connection.setRequestProperty(mContext.getString(R.string.api_header_hlt_only_active), mContext.getString(R.string.api_header_hlt_only_active_true));
            }
        }

        // Tell the server what time zone the user is in
        connection.setRequestProperty(mContext.getString(R.string.api_header_hlt_user_time_zone), TimeZone.getDefault().getID());

        return connection;
    }

    /**
     * Synchronized so concurrent first calls create one client; the context of the first call is
     * the one kept, and later arguments are ignored.
     */
    public static synchronized NetworkClient getInstance(Context context) {

        if (sInstance == null) {
            sInstance = new NetworkClient(context);
        }

        return sInstance;
    }

    /**
     * Never throws: every exception becomes a Response with a status and a message string, and any
     * opened connection is disconnected.
     */
    @NonNull
    @WorkerThread
    private Response getResponse(@NonNull String url, @NonNull Method method, @NonNull String requestBody, @NonNull Type type, @Nullable UserAsset userAsset, @Nullable Long lastUpdatedAt, @Nullable Boolean onlyActive) {
        Debug.v("url: %s", url);

        final Response response = new Response();
        HttpURLConnection connection = null;

        try {

            // With any interceptor installed the network is never used; if none matches the URL,
            // the Response goes back with nothing set by this method. A null or empty list means a
            // real request.
            if (!CollectionUtils.isEmpty(mInterceptors)) {
                for (Interceptor interceptor : mInterceptors) {

                    // The first match in list order wins; for example, with a URL-less interceptor
                    // ahead of an exact match, the URL-less one answers and is removed, so the
                    // next call for that URL gets the exact match.
                    if (interceptor.mRequestUrl == null || (interceptor.mRequestUrl != null && interceptor.mRequestUrl.equals(url))) {
                        response.content = interceptor.getMockedResponse();
                        response.successful = (HttpURLConnection.HTTP_OK == interceptor.mResponseCode);
                        response.status = interceptor.mResponseCode;

                        // An interceptor without a request URL is used only once
                        if (interceptor.mRequestUrl == null) {
                            // The removal is followed directly by break, so the loop never
                            // advances over the changed list.
                            mInterceptors.remove(interceptor);
                        }

                        break;
                    }

                }
            } else {

                // Create new connection having everything configured
                connection = createUrlConnection(url, userAsset, lastUpdatedAt, onlyActive);

                // Setup connection method and any data
                connection.setRequestMethod(method.toString());

                // TextUtils.isEmpty is true for null and "", so requests with the default empty
                // body send no output and keep doOutput off.
                if (!TextUtils.isEmpty(requestBody)) {
                    connection.setDoOutput(true);
                    writeOutputStream(requestBody, connection);
                }

                // Attempt to connect to the server and get the response
                connection.connect();
                // getResponseCode sends the request if needed and reads the status line.
                int responseCode = connection.getResponseCode();
                Debug.v("Response Code: %d", responseCode);
                response.status = responseCode;

                // 200, 201, 202, 204 and 410 mark success and record the server time; every other
                // code leaves successful as the new Response had it, with the status still
                // recorded.
                switch (responseCode) {

                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_ACCEPTED:
                    case HttpURLConnection.HTTP_CREATED:
                        // getHeaderFieldDate returns epoch milliseconds or the default 0, so the
                        // stored time is in seconds; for example 1500 ms becomes 1, and a missing
                        // header gives 0.
                        response.time = (connection.getHeaderFieldDate(mContext.getString(R.string.api_header_date), 0) / 1000);
                        response.successful = true;
                        Debug.v("Success");

                        break;
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                    case HttpURLConnection.HTTP_BAD_METHOD:
                    case HttpURLConnection.HTTP_FORBIDDEN:
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    case HttpURLConnection.HTTP_NOT_FOUND:
                    case HttpURLConnection.HTTP_UNAVAILABLE:
                    default:
                        Debug.v("Error");

                        break;
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        response.time = (connection.getHeaderFieldDate(mContext.getString(R.string.api_header_date), 0) / 1000);
                        response.successful = true;
                        Debug.v("Success");

                        break;
                    // A 410 counts as success, so callers treat an object that no longer exists as
                    // a completed request.
                    case HttpURLConnection.HTTP_GONE:
                        Debug.v("Object does not exist.");
                        response.time = (connection.getHeaderFieldDate(mContext.getString(R.string.api_header_date), 0) / 1000);
                        response.successful = true;
                        Debug.v("Success");

                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        Debug.v("Unauthorized");

                        break;
                }

                // The body is read for every status, errors included, because readInputStream
                // switches to the error stream at 300 and above.
                switch (type) {

                    case String:
                        response.content = readInputStream(connection);

                        // The body could not be read, so the response has no usable content
                        if (response.content == null) {
                            // A read failure turns even a 200 into a failed response.
                            response.successful = false;
                        }

                        break;
                    case Bitmap:

                        // Download the image
                        Bitmap image = readInputStreamAsBitmap(connection);
                        Debug.v("Image downloaded: %s", image == null ? "null" : "w: " + image.getWidth() + ", h: " + image.getHeight());

                        // Save the image to disk if it exists
                        if (image != null) {

                            // If no image directory is available, successful stays whatever the
                            // status code set.
                            File imagesDir = Utils.getExternalStorageImageDirectory(mContext);

                            if (imagesDir != null) {
                                // Stored under the image directory with a name from Utils.SHA1
                                // applied to the URL; the save result replaces the successful flag
                                // set by the status code.
                                response.successful = Utils.saveImage(image, imagesDir.getAbsolutePath() + "/" + Utils.SHA1(url));
                            }

                        }

                        break;
                }

            }

        } catch(UnknownHostException e) {
            Debug.v("No internet connection. %s", e);

            // UnknownHostException gets its own status 999 and a check-your-connection message,
            // apart from the 400 used for every other exception.
            response.status = 999;
            response.content = mContext.getString(R.string.check_your_internet_connection);

        } catch(Exception e) {
            Debug.e(e);

            // Any other failure, including a malformed URL or a timeout, overwrites any recorded
            // status with 400 and the bad-request message.
            response.status = HttpURLConnection.HTTP_BAD_REQUEST;
            response.content = mContext.getString(R.string.api_bad_request);

        } finally {

            // connection is null when interceptors answered or createUrlConnection failed, so only
            // opened connections are disconnected.
            if (connection != null) {
                connection.disconnect();
            }

        }

        return response;
    }

    // Read the response body as text
    private String readInputStream(HttpURLConnection connection) {
        // Returns null on any failure, which getResponse turns into an unsuccessful response.
        Debug.v();

        String result = null;
        BufferedReader bufferedReader = null;
        InputStream ins = null;
        InputStream wrap = null;

        try {

            // Get the response
            String contentEncoding = connection.getHeaderField(mContext.getString(R.string.api_header_content_encoding));

            // Codes 300 and above expose their body only through getErrorStream; getInputStream
            // throws for error codes.
            if (connection.getResponseCode() >= HttpURLConnection.HTTP_MULT_CHOICE) {
                ins = connection.getErrorStream();
            } else {
                ins = connection.getInputStream();
            }

            // The header is compared case-insensitively with the gzip resource value; on a match
            // the raw stream is kept in wrap so it can be closed separately.
            if (mContext.getString(R.string.api_header_accept_encoding_gzip).equalsIgnoreCase(contentEncoding)) {
                wrap = ins;
                ins = new GZIPInputStream(wrap);
            }

            bufferedReader = new BufferedReader(new InputStreamReader(ins));
            StringBuilder contentBuilder = new StringBuilder();
            String line;

            // readLine drops line breaks, so a body of "a\nb" becomes "ab".
            while ( (line = bufferedReader.readLine()) != null)
                contentBuilder.append(line);

            result = contentBuilder.toString();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            try {

                // Closed outermost first: the reader, then the decompressing stream, then the raw
                // stream.
                if (bufferedReader != null) {
                    bufferedReader.close();
                }

                if (ins != null) {
                    ins.close();
                }

                if (wrap != null) {
                    wrap.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return result;
    }

    /**
     * Uses getInputStream only, so for error codes the call throws, the exception is printed and
     * null is returned; decodeStream also returns null for data it cannot decode.
     */
    private Bitmap readInputStreamAsBitmap(HttpURLConnection connection) {
        Debug.v();

        Bitmap result = null;
        BufferedInputStream buffin = null;

        try {

            buffin = new BufferedInputStream(connection.getInputStream());
            result = BitmapFactory.decodeStream(buffin);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if (buffin != null) {
                try {
                    buffin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return result;
    }

    /**
     * Errors are printed and swallowed; the request then goes on to connect, and its outcome shows
     * in the status code.
     */
    private void writeOutputStream(String string, HttpURLConnection connection) {
        Debug.v("string: %s, connection: %s", string, connection);

        BufferedWriter bufferedWriter = null;
        OutputStream outs = null;

        try {

            outs = connection.getOutputStream();
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(outs, StandardCharsets.UTF_8));
            // The UTF-8 bytes go straight to the raw stream; the writer around it is only flushed
            // and closed in the finally block, which also closes outs before its own close call.
            outs.write(string.getBytes(StandardCharsets.UTF_8));

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {

            try {

                if (bufferedWriter != null) {
                    bufferedWriter.flush();
                    bufferedWriter.close();
                }

                if (outs != null) {
                    outs.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Static bridge that lets Task and Builder reach the private getResponse with an explicit
     * client.
     */
    static Response fetchResponse(NetworkClient networkClient, String url, Method method, String requestBody, Type type, UserAsset userAsset, Long lastUpdatedAt, Boolean onlyActive) {
        return networkClient.getResponse(url, method, requestBody, type, userAsset, lastUpdatedAt, onlyActive);
    }

    /**
     * Drops the interceptors, the executor reference and the singleton; the next getInstance
     * creates a fresh client and pool, while getExecutor on this instance returns null afterwards.
     */
    public void destroy() {
        mInterceptors = null;
        mExecutor = null;
        sInstance = null;
    }

    @VisibleForTesting
    public void setInterceptor(Interceptor... interceptors) {
        // Copied into an ArrayList because Arrays.asList is fixed-size and getResponse removes
        // single-use interceptors; each call replaces the earlier list, and a call with no
        // arguments leaves an empty list, which sends requests to the network.
        mInterceptors = new ArrayList<>(Arrays.asList(interceptors));
    }
    // endregion

    static ExecutorService getExecutor(NetworkClient networkClient) {
        return networkClient.mExecutor;
    }

}
