/*
 * Runs HTTP requests on a fixed pool of twelve worker threads that share one pending queue,
 * guarded by the ServiceClient instance lock. issueRequestEntry adds an entry, sorts the queue and
 * wakes the workers; each worker takes the head, executes it on its own lazily created
 * DefaultHttpClient and hands the result to onRequestFinished or onRequestFailed. Those two start
 * a fresh thread per entry that unpacks the body, fills statusCode, statusMessage and userData,
 * optionally traces the exchange to the log, and calls the entry's listener. getInstance keeps one
 * running instance; destory stops the workers, which then shut down their own connection managers.
 */
package com.oblalor.android.lib.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import com.oblalor.android.GJApplication;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.DeviceUtil;
import com.oblalor.android.lib.util.NetworkUtil;
import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.lib.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/*********************************************
 * 获取接口内容的服务类
 * 
 */

public class ServiceClient {

    private static final String TAG = "ServiceClient";
    /**
     * Shared instance returned by getInstance; destory clears it so the next getInstance builds a
     * new pool of threads.
     */
    private static ServiceClient sInstance = null;
    /**
     * Number of ThreadSend workers the constructor starts; each worker later owns one HTTP client,
     * so this also bounds how many clients exist per instance.
     */
    private static final int WORKER_THREAD_NUM = 12;
    /**
     * Loop condition of every worker; once destory sets it false, idle workers leave their loop
     * within about one 3000 ms wait.
     */
    private boolean mRunning;
    private ThreadSend mWorkerThreads[];
    /**
     * Queue shared by all workers and issueRequestEntry; it is read and changed only while holding
     * the ServiceClient instance monitor, which is also the object the workers wait on.
     */
    private ArrayList<RequestEntry> mPendingRequests;

    int mFlag = 1;

    /**
     * Creates a fresh client for one worker; it is called lazily on a worker's first request and
     * again whenever an attempt asks for the client to be replaced.
     */
    private static DefaultHttpClient createHttpClient() {
        NetworkUtil.isUsingMobileNetwork();
        // With stale checking off, a pooled connection is not probed before reuse; a dead one
        // shows up as an IOException during execute, which the worker answers by replacing the
        // client.
        BasicHttpParams params = new BasicHttpParams();
        /* 关闭过期检查 */
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        /* 设置连接超时和 Socket 超时 */
        HttpConnectionParams.setSoTimeout(params, 35000);
        // Connection setup may take up to 12000 ms and each read may block up to 35000 ms, so a
        // single attempt can hold a worker for well over half a minute.
        HttpConnectionParams.setConnectionTimeout(params, 12000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        //取消重定向
        HttpClientParams.setRedirecting(params, false);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
        // Because redirects are not followed, any 3xx answer other than 304 reaches the worker as
        // a non-OK status and ends up with statusCode 2.
        DefaultHttpClient client = new DefaultHttpClient(ccm, params);
        NetworkUtil.setupNetwork(GJApplication.getContext(), client);
        return client;

    }

    private static boolean traceVerbose = true;

    /**
     * The threads start at once, so a worker may already be waiting on this instance's monitor
     * before the constructor returns; with the queue empty, each waits in 3000 ms slices.
     */
    public ServiceClient() {
        mRunning = true;
        mWorkerThreads = new ThreadSend[WORKER_THREAD_NUM];
        mPendingRequests = new ArrayList<RequestEntry>();
        for (int i = 0; i < WORKER_THREAD_NUM; i++) {
            mWorkerThreads[i] = new ThreadSend();
            mWorkerThreads[i].start();
        }
    }

    /**
     * Worker loop that owns one client and the timing of the request in flight;
     * mConnectionStartTime and mResponseGotTime are overwritten on every attempt, so the callbacks
     * copy them before starting their own threads.
     */
    class ThreadSend extends Thread {

        private RequestEntry mRequestEntry;
        private DefaultHttpClient httpClient;
        ThreadSafeClientConnManager ccm = null;
        private long mConnectionStartTime;
        private long mResponseGotTime;
        private String mSeqid;

        public void run() {
            while (mRunning) {
                // Reset each round so a timed-out wait leaves no stale entry to run a second time.
                mRequestEntry = null;
                try {
                    synchronized (ServiceClient.this) {
                        if (mPendingRequests.size() > 0) {
                            // Takes the head of the queue, which issueRequestEntry keeps sorted by
                            // RequestEntry's ordering.
                            mRequestEntry = mPendingRequests.remove(0);
                        } else {
                            // The bounded wait lets the loop recheck mRunning even when no
                            // notifyAll arrives; an interrupt lands in the empty catch and the
                            // loop simply goes round again.
                            ServiceClient.this.wait(3000);
                        }
                    }
                } catch (Exception e) {
                }

                // Entries canceled while still queued are dropped here without any callback.
                if (mRequestEntry != null && !mRequestEntry.isCanceled) {
                    if (null == httpClient) {
                        httpClient = createHttpClient();
                    }
                    // keepTrying drives the attempt loop; retryCount starts at 1, so the limit
                    // check below (retryCount >= 1) already holds after the first retryable
                    // failure, which gives one attempt per entry.
                    int keepTrying = 1;
                    int retryCount = 1;
                    boolean needShutdownConnectionManager = false;
                    boolean isRequestSuccess = false;
                    while (keepTrying == 1) {
                        try {
                            // A SeqID header with a fresh UUID is added only when profiling is on,
                            // and for image requests only when image profiling is also on; the
                            // containsHeader check keeps a repeated attempt from adding a second
                            // one.
                            if (GJApplication.ENABLE_PROFILING && (!mRequestEntry.isImage || GJApplication.ENABLE_PROFILING_IMAGE_REQUEST)) {
                                if (!mRequestEntry.request.containsHeader("SeqID")) {
                                    mSeqid = DeviceUtil.getUUID();
                                    mRequestEntry.request.addHeader("SeqID", mSeqid);
                                }
                            }
                            // uptimeMillis is not affected by wall-clock changes, so the two
                            // stamps around execute give a reliable duration.
                            mConnectionStartTime = SystemClock.uptimeMillis();
                            mRequestEntry.response = httpClient.execute(mRequestEntry.request);
                            mResponseGotTime = SystemClock.uptimeMillis();
                            // Any status other than 200 is final for this entry: responseErrorCode
                            // keeps the raw status and statusCode becomes 5 for 304 or 2
                            // otherwise, so a 500 gives responseErrorCode 500 and statusCode 2.
                            if (mRequestEntry.response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
                                // 返回非OK
                                mRequestEntry.responseErrorCode = mRequestEntry.response.getStatusLine().getStatusCode();
                                if (mRequestEntry.response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                                    // 收到的是304，不重试
                                    mRequestEntry.statusCode = 5;
                                    // A 304 also makes the worker build a new client before it
                                    // takes the next entry.
                                    needShutdownConnectionManager = true;
                                } else {
                                    // 其他HTTP状态码
                                    mRequestEntry.statusCode = 2;
                                }

                                // Both branches stop retrying and mark failure, so the entry type
                                // does not change the outcome here.
                                if (mRequestEntry.type == 1) {
                                    isRequestSuccess = false;
                                    keepTrying = 0;
                                } else {
                                    isRequestSuccess = false;
                                    keepTrying = 0;
                                }
                            } else {
                                isRequestSuccess = true;
                                keepTrying = 0;
                            }
                        } catch (IOException ioe) {
                            // I/O errors get statusCode 1, are marked retryable, and have the
                            // client replaced before the retry check.
                            mRequestEntry.statusCode = 1;
                            if (DLog.isLog) {
                                DLog.e(TAG, "ThreadSend ioe:" + mRequestEntry.toString(), ioe);
                            }
                            isRequestSuccess = false;
                            needShutdownConnectionManager = true;
                            keepTrying = 1;
                        } catch (Exception e) {
                            // Any other exception also gets statusCode 1 but ends the attempt loop
                            // at once and keeps the current client.
                            mRequestEntry.statusCode = 1;
                            if (DLog.isLog) {
                                DLog.e(TAG, "ThreadSend e:" + mRequestEntry.toString(), e);
                            }
                            isRequestSuccess = false;
                            needShutdownConnectionManager = false;
                            keepTrying = 0;
                        }
                        // Idle pooled connections are closed and a new client, set up for the current
                        // network, takes over before the next attempt or request. A connection still
                        // being read on a callback thread stays open. This means a broken pooled
                        // connection is not reused by this thread.
                        if (needShutdownConnectionManager) {
                            if (httpClient != null) {
                                httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
                                httpClient = createHttpClient();
                            }
                            needShutdownConnectionManager = false;
                        }
                        // A cancel seen after the attempt drains the response so its connection
                        // can go back to the pool, and no listener is called.
                        if (mRequestEntry.isCanceled) {
                            keepTrying = 0;
                            if (mRequestEntry.response != null && mRequestEntry.response.getEntity() != null) {
                                try {
                                    mRequestEntry.response.getEntity().consumeContent();
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            if (!(isRequestSuccess)) {
                                // Example: an IOException leaves keepTrying at 1 and retryCount at
                                // 1, so the limit is met, onRequestFailed runs, keepTrying becomes
                                // 0 and the continue ends the loop.
                                if (keepTrying == 1) {
                                    // 请求重试次数控制
                                    if (retryCount >= 1) {
                                        keepTrying = 0;
                                        onRequestFailed(mRequestEntry);
                                    } else {
                                        retryCount++;
                                    }
                                    continue;
                                } else {
                                    // Non-retryable failures (a non-OK status or another
                                    // exception) are reported once; keepTrying is already 0, so
                                    // the continue exits the loop.
                                    onRequestFailed(mRequestEntry);
                                    continue;
                                }
                            }
                            // Reached only after a 200; keepTrying is already 0, so the loop ends
                            // after this hand-off.
                            onRequestFinished(mRequestEntry);
                        }

                    }
                }
            }
            // Runs once this worker sees mRunning false, releasing every connection its own client
            // holds.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
                httpClient = null;
            }
        }

        /**
         * Returns the POST body length from available(): 0 for non-POST requests or when reading
         * throws, and -1 when there is no entity or its content stream lacks mark support.
         */
        private int getUploadDataLength(RequestEntry requestEntry) {
            int result = 0;
            if (requestEntry.request instanceof HttpPost) {
                HttpPost httpPost = (HttpPost) requestEntry.request;
                try {
                    if (httpPost.getEntity() != null && httpPost.getEntity().getContent() != null && httpPost.getEntity().getContent().markSupported()) {
                        result = httpPost.getEntity().getContent().available();
                    } else {
                        result = -1;
                    }
                } catch (Exception e) {
                }
            }
            return result;
        }

        /**
         * Picks one of the fixed statusMessage texts by statusCode (1, 2, 3 or 5; any other code
         * leaves statusMessage unchanged), keeps any error body in userData and calls the
         * listener, all on a new thread so the worker can take its next entry.
         */
        private void onRequestFailed(final RequestEntry requestEntry) {
            DLog.d(TAG, "onRequestFailed:" + requestEntry);
            // Copied into finals before the thread starts because the worker overwrites these
            // fields on its next request.
            final long connectionStartTime = mConnectionStartTime;
            final long responseGotTime = mResponseGotTime;
            // The listener is therefore called on this short-lived thread, not on the worker or
            // the UI thread.
            new Thread() {
                @Override
                public void run() {
                    if (requestEntry.statusCode == 1) {
                        requestEntry.statusMessage = "网络连接失败，请稍后重试";
                    } else if (requestEntry.statusCode == 2) {
                        requestEntry.statusMessage = "服务器暂时不可用，请稍后重试";

                        long connectionTime = responseGotTime - connectionStartTime;
                        long completeTime = SystemClock.uptimeMillis() - connectionStartTime;

                    } else if (requestEntry.statusCode == 3) {
                        requestEntry.statusMessage = "服务器暂时不可用，请稍后重试";

                    } else if (requestEntry.statusCode == 5) {
                        requestEntry.statusMessage = "没有新数据";

                        long connectionTime = responseGotTime - connectionStartTime;
                        long completeTime = SystemClock.uptimeMillis() - connectionStartTime;

                    }
                    try {
                        InputStream inputStream = null;
                        // An error response may still carry a body; when it does, it is unpacked
                        // like a successful one and handed on through userData.
                        if (requestEntry != null && requestEntry.response != null && requestEntry.response.getEntity() != null) {
                            inputStream = requestEntry.response.getEntity().getContent();
                            Header[] encodingHeader = requestEntry.response.getHeaders("Content-Encoding");
                            // Only the first Content-Encoding header is checked, and only the
                            // exact value gzip turns on decompression.
                            if (encodingHeader != null && encodingHeader.length > 0 && requestEntry.response.getHeaders("Content-Encoding")[0].getValue().equals("gzip") && null != inputStream) {
                                inputStream = new GZIPInputStream(inputStream);
                            }
                            inputStream = StreamUtil.flushInputStream(inputStream);
                            // 发生网络错误时，设置 userData
                            requestEntry.userData = inputStream;
                            // consumeContent releases the pooled connection right after userData
                            // is set.
                            requestEntry.response.getEntity().consumeContent();
                        }
                        // http interface tracer
                        if (DLog.isLog && inputStream != null) {
                            // The trace runs only on a stream that supports mark, and it ends with
                            // reset() so the listener can still read the body from the start.
                            try {
                                if (inputStream.markSupported()) {
                                    String tag = "ServiceClientTracer[" + System.currentTimeMillis() + "]";
                                    DLog.e(tag, requestEntry.request.getRequestLine().toString());
                                    // 输出Headers
                                    boolean isTextFormat = false;
                                    if (requestEntry.request.getAllHeaders() != null) {
                                        for (Header oneHeader : requestEntry.request.getAllHeaders()) {
                                            // isTextFormat turns on when any request header value
                                            // contains text, and only then is the response body
                                            // read into a string for the log.
                                            if (oneHeader.getValue().contains("text")) {
                                                isTextFormat = true;
                                            }
                                            DLog.e(tag, oneHeader.getName() + ": " + oneHeader.getValue());
                                        }
                                    }
                                    if (requestEntry.request instanceof HttpPost) {
                                        HttpPost httpPost = (HttpPost) requestEntry.request;
                                        String postBody = null;
                                        if (httpPost.getEntity() != null && httpPost.getEntity().getContent() != null && httpPost.getEntity().getContent().markSupported()) {
                                            postBody = EntityUtils.toString(httpPost.getEntity());

                                            DLog.e(tag, "　");
                                            DLog.e(tag, postBody);
                                            DLog.e(tag, "post body(formatted): " + URLDecoder.decode(postBody));
                                        } else {
                                            DLog.e(tag, "unknown postBody or inputstream isn't markSupported");
                                        }

                                    }

                                    // 输出 Response headers 和 body.
                                    DLog.e(tag, "getStatusLine:" + requestEntry.response.getStatusLine().toString());
                                    if (requestEntry.response.getAllHeaders() != null) {
                                        for (Header oneHeader : requestEntry.response.getAllHeaders()) {
                                            DLog.e(tag, oneHeader.getName() + ": " + oneHeader.getValue());
                                        }
                                    }
                                    String response = null;
                                    if (isTextFormat) {
                                        response = StreamUtil.getStringFromInputStream(inputStream);
                                    }
                                    DLog.d(tag, "isText:" + isTextFormat);
                                    DLog.e(tag, response);
                                    if (isTextFormat) {
                                        DLog.e(tag, "response body(formatted): " + StringUtil.ascii2Native(response));
                                    }
                                    DLog.e(tag, "onRequestFailed ---------------------------------------------------------------------------------------");

                                    inputStream.reset();
                                }
                            } catch (Exception ex) {
                                DLog.e("ServiceClientTracer", ex);
                            }
                        }
                    } catch (Exception e) {
                    }
                    // The listener runs even if unpacking threw, with statusCode already set and
                    // userData possibly still null.
                    if (requestEntry.requestListener != null) {
                        requestEntry.requestListener.onHttpComplete(requestEntry);
                    }
                    if (GJApplication.ENABLE_PROFILING && NetworkUtil.isNetworkAvailable(GJApplication.getContext())) {
                        if (requestEntry.isImage) {
                            if (GJApplication.ENABLE_PROFILING_IMAGE_REQUEST) {
                            }
                        }
                    }
                }
            }.start();
        }

        /**
         * Rechecks the response: null gives statusCode 1, and a 304 or other non-200 gives 5 or 2,
         * each rerouted to onRequestFailed; only a 200 sets statusCode 0 and starts a thread that
         * unpacks the body.
         */
        private void onRequestFinished(final RequestEntry requestEntry) {
            if (requestEntry.response == null) {
                requestEntry.statusCode = 1;
                onRequestFailed(requestEntry);
                return;
            } else if (requestEntry.response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
                if (requestEntry.response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    requestEntry.statusCode = 5;
                } else {
                    requestEntry.statusCode = 2;
                }

                onRequestFailed(requestEntry);
                return;
            } else {
                requestEntry.statusCode = 0;
            }
            final long connectionStartTime = mConnectionStartTime;
            final long responseGotTime = mResponseGotTime;
            new Thread() {
                @Override
                public void run() {
                    DLog.d(TAG, "onRequestFinished:" + requestEntry);
                    try {
                        // 获取内容
                        InputStream inputStream = requestEntry.response.getEntity().getContent();
                        Header[] encodingHeader = requestEntry.response.getHeaders("Content-Encoding");
                        if (encodingHeader != null && encodingHeader.length > 0 && requestEntry.response.getHeaders("Content-Encoding")[0].getValue().equals("gzip") && null != inputStream) {
                            inputStream = new GZIPInputStream(inputStream);
                        }
                        // Resource downloads skip flushing, so their userData is the live entity
                        // stream.
                        if (!requestEntry.isResource) { // 下载的不是资源
                            inputStream = StreamUtil.flushInputStream(inputStream);
                            long connectionTime = SystemClock.uptimeMillis() - connectionStartTime;
                            long contentLength = inputStream.available();
                        }
                        // 如果是下载图片，不考虑做 textual parsing
                        if (requestEntry.isImage) {
                            // Image bodies are written to imageLocalPath, and userData is not set
                            // for them.
                            StreamUtil.saveStreamToFile(inputStream, requestEntry.imageLocalPath);

                        } else {
                            // For resource downloads the listener must finish reading this stream
                            // before it returns, because consumeContent runs right after the
                            // listener.
                            requestEntry.userData = inputStream;
                            // print the traced response when not resource fetching
                            if (DLog.isLog && !requestEntry.isResource) {
                                try {
                                    if (inputStream.markSupported()) {
                                        String tag = "ServiceClientTracer[" + System.currentTimeMillis() + "]";
                                        DLog.d(tag, requestEntry.request.getRequestLine().toString());
                                        // 输出Headers
                                        boolean isTextFormat = false;
                                        if (requestEntry.request.getAllHeaders() != null) {
                                            for (Header oneHeader : requestEntry.request.getAllHeaders()) {
                                                if (oneHeader.getValue().contains("text")) {
                                                    isTextFormat = true;
                                                }
                                                // When traceVerbose is false, only the header named
                                                // interface is printed.
                                                if (traceVerbose) {
                                                    DLog.d(tag, oneHeader.getName() + ": " + oneHeader.getValue());
                                                } else {
                                                    if (oneHeader.getName().equals("interface")) {
                                                        DLog.d(tag, oneHeader.getName() + ": " + oneHeader.getValue());
                                                    }
                                                }
                                            }
                                        }
                                        if (requestEntry.request instanceof HttpPost) {
                                            HttpPost httpPost = (HttpPost) requestEntry.request;
                                            String postBody = null;
                                            if (httpPost.getEntity() != null && httpPost.getEntity().getContent() != null && httpPost.getEntity().getContent().markSupported()) {
                                                postBody = EntityUtils.toString(httpPost.getEntity());

                                                DLog.d(tag, "　");
                                                if (traceVerbose) {
                                                    DLog.d(tag, postBody);
                                                }
                                                DLog.d(tag, "post body(formatted): " + URLDecoder.decode(postBody));
                                            } else {
                                                DLog.d(tag, "unknown postBody or inputstream isn't markSupported");
                                            }

                                        }

                                        // 输出 Response headers 和 body.
                                        String response = null;
                                        if (isTextFormat) {
                                            response = StreamUtil.getStringFromInputStream(inputStream);
                                        }
                                        DLog.d(tag, requestEntry.response.getStatusLine().toString());
                                        if (traceVerbose && requestEntry.response.getAllHeaders() != null) {
                                            for (Header oneHeader : requestEntry.response.getAllHeaders()) {
                                                DLog.d(tag, oneHeader.getName() + ": " + oneHeader.getValue());
                                            }
                                        }
                                        DLog.d(tag, "isText:" + isTextFormat);
                                        if (traceVerbose) {
                                            DLog.d(tag, response);
                                        }
                                        if (isTextFormat) {
                                            DLog.d(tag, "response body(formatted): " + StringUtil.ascii2Native(response));
                                        }
                                        DLog.d(tag, "onRequestFinished---------------------------------------------------------------------------------------");

                                        // Rewinds the body the trace just read so the listener
                                        // sees it from the start.
                                        inputStream.reset();
                                    }
                                } catch (Exception ex) {
                                    DLog.e("ServiceClientTracer", ex);
                                }
                            }
                        }
                    } catch (SocketTimeoutException e) {
                        // SocketTimeoutException is caught before its superclass IOException, so a
                        // read timeout while unpacking maps to statusCode 3 rather than 1.
                        requestEntry.statusCode = 3;
                        onRequestFailed(requestEntry);
                        return;
                    } catch (IllegalStateException | IOException e) {
                        // A failure while unpacking turns the entry into a failure with statusCode
                        // 1; the listener is then called once, from onRequestFailed, and the
                        // return skips the call below.
                        requestEntry.statusCode = 1;
                        onRequestFailed(requestEntry);
                        return;
                    } catch (Exception e) {
                        requestEntry.statusCode = 1;
                        onRequestFailed(requestEntry);
                        return;
                    }
                    // On this path the listener sees statusCode 0 and, except for images, userData
                    // set.
                    if (requestEntry.requestListener != null) {
                        requestEntry.requestListener.onHttpComplete(requestEntry);
                    }
                    try {
                        if (requestEntry != null && requestEntry.response != null) {
                            // Drains whatever the listener left unread so the connection goes back
                            // to the pool.
                            requestEntry.response.getEntity().consumeContent();
                        }
                    } catch (Exception e) {
                    }
                    if (GJApplication.ENABLE_PROFILING && requestEntry.isImage) {
                        if (GJApplication.ENABLE_PROFILING_IMAGE_REQUEST) {
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Builds a new pool when none exists or the current one was stopped; it is synchronized on the
     * class, not on the instance monitor the workers use.
     */
    public synchronized static ServiceClient getInstance() {
        if (sInstance == null || !sInstance.isRunning()) {
            sInstance = new ServiceClient();
        }

        return sInstance;
    }

    /********************************************************************
     * 添加一个 RequestEntry 到 pending 队列
     * @param requestEntry
     ********************************************************************/
    public synchronized void issueRequestEntry(RequestEntry requestEntry) {
        // 如果是 Simple Mode，立即 build 对应的request
        if (requestEntry instanceof SimpleRequest) {
            ((SimpleRequest) requestEntry).build();
        }
        // SimpleRequest entries are built above, so their request exists before any worker can
        // take them.
        mPendingRequests.add(requestEntry);        
        // Sorting on every add keeps the next entry to run at the head by RequestEntry's ordering,
        // which requires RequestEntry to be Comparable.
        Collections.sort(mPendingRequests);
        // notifyAll wakes every waiting worker; those that find the queue already empty go back to
        // waiting.
        notifyAll();
    }
    
    /********************************************************************
     * 销毁并清理所有的资源
     * 
     ********************************************************************/
    public synchronized void destory() {
        // Workers stop after their current entry; entries still in the queue are left unrun.
        mRunning = false;
        // Clearing sInstance makes the next getInstance start fresh threads and clients.
        sInstance = null;
    }

    public synchronized boolean isRunning() {
        return mRunning;
    }

    /**
     * For OutOfMemoryError only a flag and the time are saved in the uncaught_exception
     * preferences before the process is killed; any other throwable is rethrown, wrapped in a
     * RuntimeException, on the UI thread.
     */
    public void uncaughtException(Thread t, final Throwable e) {
        Context context = GJApplication.getContext();
        if (e instanceof OutOfMemoryError) {
            //不应catch OOM,只保存时间和标志位，其他东西不做
            Log.e("UncaughtException", e.getMessage(), e);
            SharedPreferences sp = context.getSharedPreferences("uncaught_exception", Context.MODE_PRIVATE);
            // commit writes synchronously, so the record is stored before killProcess ends the
            // process.
            sp.edit().putBoolean("OutOfMemoryError", true).putLong("ExceptionTime", System.currentTimeMillis()).commit();
            Process.killProcess(Process.myPid());
        } else {
            ((GJApplication) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("UncaughtException", e.getMessage(), e);
                    throw new RuntimeException(e);
                }
            });
        }
    }
}
