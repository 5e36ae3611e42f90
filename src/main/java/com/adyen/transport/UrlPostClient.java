/*
 * Performs an HTTP POST carried as messages over a MessageHandler, and offers two static
 * connectivity checks that do not touch that state. postStream opens a connection with a setup
 * message and then blocks, polling once a second. Meanwhile received, the handler's callback,
 * streams the request body out in 1024-byte chunks, sending each one only after the previous chunk
 * is acknowledged. It also writes response data to the caller's stream, acknowledges it and sets
 * finished or error. Both sides share the finished, error, dataReceived and stream fields, and
 * each callback ends with notify to wake the waiting postStream.
 */
package com.adyen.transport;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.adyen.adyenpos.transactionapi.emv.processing.DefaultTrustManager;
import com.adyen.adyenpos.transactionapi.emv.processing.IgnoreHostNameVerifier;
import com.adyen.library.AdyenBuildConfig;
import com.adyen.library.ServerMode;
import com.adyen.library.real.LibraryReal;
import com.adyen.library.util.LogDiagnose;
import com.adyen.library.util.Util;
import com.adyen.transport.message.AbstractMessage;
import com.adyen.transport.message.MessageType;
import com.adyen.transport.message.UrlPostData;
import com.adyen.transport.message.UrlPostDataAck;
import com.adyen.transport.message.UrlPostFailed;
import com.adyen.transport.message.UrlPostFailedAck;
import com.adyen.transport.message.UrlPostSetup;
import com.adyen.transport.message.UrlPostSetupAck;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * One instance serves one post: finished and error are never cleared, so a second postStream call
 * on the same instance would leave its wait loop at once.
 */
public class UrlPostClient implements MessageReceived {
    private static final String logTag = "adyen-lib-" + UrlPostClient.class.getSimpleName();

    /**
     * Set by the callback on a server failure, a rejected setup, a local read or write failure or
     * a closed connection; postStream rethrows it or reports a timeout.
     */
    private IOException error;
    private boolean finished;
    /**
     * Written by postStream and read inside received; volatile makes each assignment visible to
     * whichever thread delivers the callbacks.
     */
    private volatile InputStream requestStream;
    private volatile OutputStream responseStream;

    /**
     * Set whenever response data is written; the wait loop clears it and restarts the clock, so
     * the timeout measures silence rather than total duration.
     */
    private boolean dataReceived;


    /**
     * Buffers the whole response in memory: a 3000-byte write is posted with contentLength 3000,
     * and the returned array holds every response byte written before the post ended. Closing
     * byte-array streams, as postStream does, has no effect, so toByteArray still works.
     */
    public byte[] postBytes(MessageHandler handler, String url, Map<String, String> headers, byte[] write, int readTimeout) throws IOException {
        ByteArrayOutputStream bytesToWrite = new ByteArrayOutputStream();

        ByteArrayInputStream input = new ByteArrayInputStream(write);
        postStream(handler, url, headers, write.length, input, bytesToWrite, readTimeout);
        return bytesToWrite.toByteArray();
    }

    /**
     * Blocks until the final response data arrives, a failure is reported, or readTimeout
     * milliseconds pass with no response data. Throws IOException if the handler has no
     * connection, on timeout, or with the stored error. Both streams are closed before it returns,
     * so the caller hands them over.
     */
    public void postStream(MessageHandler handler, String url, Map<String, String> headers, int contentLength, InputStream requestStream, OutputStream responseStream, int readTimeout) throws IOException {
        if (!handler.isConnected())
            throw new IOException("No connection available");

        //a zero timeout falls back to 60 seconds
        if (readTimeout == 0) {
            readTimeout = 60000;
        }

        long t0 = System.currentTimeMillis();
        // Must be set before openConnection, because the setup acknowledgement leads to readChunk,
        // which reads from this field.
        this.requestStream = requestStream;
        // The setup carries url, headers and the declared body length; the returned id tags every
        // later message, and replies arrive at received on this object.
        Byte connectionId = handler.openConnection(new UrlPostSetup(url, headers, contentLength), this);
        if (AdyenBuildConfig.DEBUG) {
            Log.d(logTag, "ConnectionId:" + connectionId + " url:" + url + " header:" + headers + " contentLength:" + contentLength);
        }

        this.responseStream = responseStream;

        //wait until everything is downloaded; the timeout restarts whenever data arrives
        while (!finished && error == null && (System.currentTimeMillis() - t0) <= readTimeout) {
            // Example: with readTimeout 60000, a response chunk arriving at 50 s moves t0 forward,
            // so the post may run past 60 s in total as long as data keeps coming.
            if (dataReceived) {
                dataReceived = false;
                t0 = System.currentTimeMillis();
            }

            // wait releases the monitor; received and connectionClosed call notify to cut the
            // one-second poll short. An interrupt is swallowed and the loop just re-checks its
            // condition.
            synchronized (this) {
                try {
                    wait(1000);
                } catch (InterruptedException e) {
                }
            }
        }

        // The connection and both caller streams are closed in every outcome; close failures are
        // only logged, so they cannot replace the result thrown below.
        handler.closeConnection(connectionId);
        try {
            if (this.requestStream != null)
                this.requestStream.close();
        } catch (IOException e) {
            Log.w(logTag, "Failed to close Input", e);
        }
        try {
            if (this.responseStream != null)
                this.responseStream.close();
        } catch (IOException e) {
            Log.w(logTag, "Failed to close Output", e);
        }

        // Not finished means the loop ended on timeout or on an error without a final message: the
        // server is sent urlPostClientFailed and a timeout IOException is thrown. A finished post
        // with error set rethrows it; otherwise the method returns normally.
        if (!finished) {
            handler.send(new UrlPostFailed(MessageType.urlPostClientFailed, connectionId, "Client Timeout"));
            throw new IOException("Got a timeout");
        } else if (error != null) {
            throw error;
        }
    }

    /**
     * Marks activity even when no response stream is set, so the timeout still restarts.
     */
    private void writeResponse(byte[] data) throws IOException {
        if (this.responseStream != null) {
            this.responseStream.write(data);
        }

        dataReceived = true;
    }


    //reads the next chunk of at most 1024 bytes of the request body, or null when nothing is left
    //or reading failed (then error is set)
    private byte[] readChunk() {
        // Once finished, nothing more is read, so a later acknowledgement leads to an empty final
        // chunk instead of more data.
        if (this.finished)
            return null;

        int readLength = 1024;
        byte[] tmp = new byte[readLength];
        try
        {
            int read = SocketUtil.read(this.requestStream, tmp,0,tmp.length);
            // A full 1024-byte read is returned as is; the caller sends it as non-final data and
            // waits for its acknowledgement before reading again.
            if (read == tmp.length) {

            } else if (read < tmp.length && read > 0) {
                // A short read is trimmed to its length, for example the last 452 bytes of a
                // 2500-byte body after two full chunks; the caller sends it as final data. A read
                // of zero or less yields null.
                byte[] tmp2 = new byte[read];
                System.arraycopy(tmp, 0, tmp2, 0, tmp2.length);
                tmp = tmp2;
            } else if (read > 0) {
                this.dataReceived = true;
                tmp = null;
            } else { //nothing read
                tmp = null;
            }
        } catch (IOException e) {
            // With error set, the callers send nothing further, which stops the chunk exchange.
            LogDiagnose.logException(logTag, "", e, false);
            this.error = e;
            tmp = null;
        }

        return tmp;
    }

    /**
     * Handles each reply for this post. Branches that end the post set finished, error or both,
     * and the finally block always wakes postStream.
     */
    @Override
    public void received(MessageHandler connection, AbstractMessage message) {
        if (AdyenBuildConfig.DEBUG) {
            Log.d(logTag, "Received " + message.getType().name());
        }
        try {
            switch (message.getType()) {
                // A failure on the server side: its reason becomes the error and is acknowledged,
                // and postStream then rethrows it.
                case urlPostServerFailed:
                    this.finished = true;
                    this.error = new IOException(((UrlPostFailed) message).getReason());
                    connection.send(new UrlPostFailedAck(MessageType.urlPostServerFailedAck, message.getConnectionId(), UrlPostFailedAck.Status.Ok));
                    break;

                // The server's acknowledgement of the client-failed message that postStream sends
                // on timeout.
                case urlPostClientFailedAck:
                    Log.i(logTag, "Server is informed");
                    finished = true;
                    break;

                // Intermediate response data is written to the caller's stream and acknowledged
                // even if writing failed; the failure is kept in error.
                case urlPostResponseData:
                    if (AdyenBuildConfig.DEBUG)
                        Log.d(logTag, "Received data: [" + Util.formatForLog(new String(((UrlPostData)message).getData()))+"]");

                    try {
                        this.writeResponse(((UrlPostData) message).getData());
                    } catch (IOException e) {
                        Log.w(logTag, "Failed to add data", e);
                        this.error = e;
                    }
                    connection.send(new UrlPostDataAck(MessageType.urlPostResponseDataAck, message.getConnectionId(), UrlPostDataAck.Status.Ok));
                    break;

                case urlPostResponseFinData:
                    if (AdyenBuildConfig.DEBUG)
                        Log.d(logTag, "Received findata: [" + new String(((UrlPostData)message).getData())+"]");

                    try {
                        this.writeResponse(((UrlPostData) message).getData());
                    } catch (IOException e) {
                        Log.w(logTag, "Failed to add data", e);
                        this.error = e;
                    }

                    // Set after the write, so the final bytes are in the stream before postStream
                    // sees finished.
                    finished = true;
                    connection.send(new UrlPostDataAck(MessageType.urlPostResponseFinDataAck, message.getConnectionId(), UrlPostDataAck.Status.Ok));
                    break;

                // The server accepted the setup: the first request chunk is sent here, and each
                // later urlPostRequestDataAck pulls the next one.
                case urlPostSetupAck:
                    if (message instanceof UrlPostSetupAck) {
                        switch (((UrlPostSetupAck) message).getStatus()) {
                            case Online_Url_Accepted:
                                if (AdyenBuildConfig.DEBUG) {
                                    Log.d(logTag, "we are online, and remoteaddr is accepted");
                                }
                                byte[] data = this.readChunk();
                                if (this.error != null) {
                                    //the request is incomplete: postStream reports the failure
                                } else if (data == null) {
                                    // Empty body or exhausted stream: an empty final chunk marks
                                    // the request complete. For a 2048-byte body: 1024 as data,
                                    // 1024 as data, then this empty final chunk.
                                    connection.send(new UrlPostData(MessageType.urlPostRequestFinData, message.getConnectionId(), new byte[0]));
                                } else if (data.length == 1024) {
                                    connection.send(new UrlPostData(MessageType.urlPostRequestData, message.getConnectionId(), data));
                                } else {
                                    // A chunk shorter than 1024 is sent as final, so no further
                                    // read happens for this request.
                                    connection.send(new UrlPostData(MessageType.urlPostRequestFinData, message.getConnectionId(), data));
                                }
                                break;

                            case Offline:
                                this.error = new IOException("Remote system is offline");
                                this.finished = true;
                                break;

                            case Failed:
                                this.error = new IOException("Connection failed");
                                this.finished = true;
                                break;
                        }
                    } else {
                        // A setup ack of another class ends the post with no error, so postStream
                        // returns normally with whatever response was written.
                        this.finished = true;
                    }
                    break;

                case urlPostRequestFinDataAck:
                case urlPostRequestDataAck:
                    if (AdyenBuildConfig.DEBUG) {
                        Log.d(logTag, "UrlPostRequestDataAck: " + ((UrlPostDataAck) message).getStatus().name());
                    }

                    switch (((UrlPostDataAck) message).getStatus()) {
                        case Ok:
                            // Only a data ack triggers the next read. A final-data ack just wakes
                            // postStream, which keeps waiting for the response; statuses other
                            // than Ok change nothing.
                            if (message.getType() == MessageType.urlPostRequestDataAck) {
                                byte[] data = this.readChunk();
                                if (this.error != null) {
                                    //the request is incomplete: postStream reports the failure
                                } else if (data == null) {
                                    connection.send(new UrlPostData(MessageType.urlPostRequestFinData, message.getConnectionId(), new byte[0]));
                                } else if (data.length == 1024) {
                                    connection.send(new UrlPostData(MessageType.urlPostRequestData, message.getConnectionId(), data));
                                } else {
                                    connection.send(new UrlPostData(MessageType.urlPostRequestFinData, message.getConnectionId(), data));
                                }
                            }
                            break;
                    }
                    break;

                default:
                    Log.w(logTag, "Not for me " + message.getType().name());
                    break;
            }
        } finally {
            // Runs for every message, including unhandled types and thrown exceptions, so
            // postStream re-checks its exit condition at once.
            synchronized (this) {
                notify();
            }
        }
    }


    @Override
    public void connectionClosed(String message) {
        // Sets error without setting finished, so postStream leaves its loop and takes the
        // not-finished path.
        error = new IOException(message);
        synchronized (this) {
            notify();
        }
    }

    /**
     * Probes with a HEAD request using a 60-second connect and read timeout; probeUrl decides
     * which responses count.
     */
    public static boolean isReachable(String urlString, boolean forceTrustAllCertificates) {
        return UrlPostClient.probeUrl(urlString, 60000, forceTrustAllCertificates);
    }

    // check if the device is connected to a network.
    public static boolean isNetworkAvailable(Context context) {
        if (isBlazeDevice()) {// a Blaze device is always treated as connected.
            return true;
        }

        // With no connectivity service the result is false; otherwise it is true only when an
        // active network reports connected.
        boolean isNetworkAvailable = false;
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo;
        if (conMgr != null) {
            networkinfo = conMgr.getActiveNetworkInfo();
            if (networkinfo != null && networkinfo.isConnected()) {
                return true;
            }

        } else {
            return false;
        }
        return isNetworkAvailable;
    }

    /**
     * Both Build.DEVICE and Build.MODEL must match, ignoring case.
     */
    private static boolean isBlazeDevice() {
        return "blaze".equalsIgnoreCase(Build.DEVICE) && "Blaze".equalsIgnoreCase(Build.MODEL);
    }

    /**
     * Sends a HEAD request to the url and reports whether the server answered.
     */
    private static synchronized boolean probeUrl(String urlString, int timeout, boolean forceTrustAllCertificates) {
        // Static and synchronized, so probes run one at a time for the whole class, which also
        // serialises the keep-alive property change.
        HttpURLConnection checkconn = null;
        boolean reachable = false;
        long t1 = System.currentTimeMillis();
        try {
            // Disable http keep alive
            System.setProperty("http.keepAlive", "false");
            // A malformed url, or a scheme whose connection is not an HttpURLConnection, fails
            // here or at the cast and lands in the outer catch with false.
            URL siteUrl = new URL(urlString);
            checkconn = (HttpURLConnection) siteUrl.openConnection();
            checkconn.setConnectTimeout(timeout);
            checkconn.setReadTimeout(timeout);
            checkconn.setRequestMethod("HEAD");

            if (checkconn instanceof HttpsURLConnection) {
                HttpsURLConnection httpsCon = (HttpsURLConnection) checkconn;

                // Only https connections get this TLS 1.2 context; plain http skips the block.
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");

                // trust all certificates when forced or on the development server
                if (forceTrustAllCertificates || LibraryReal.getLib().getServerMode() == ServerMode.DEV) {
                    httpsCon.setHostnameVerifier(new IgnoreHostNameVerifier());
                    sslContext.init(new KeyManager[0], new TrustManager[] { new DefaultTrustManager() },
                            new SecureRandom());
                } else {
                    // Null arguments make SSLContext use the default key managers, trust managers
                    // and random source.
                    sslContext.init(null, null, null);
                }

                httpsCon.setSSLSocketFactory(sslContext.getSocketFactory());
            }
            final int bufferSize = 1024;
            final byte[] buffer = new byte[bufferSize];

            int responseCode = 0;

            try {
                // If getResponseCode or reading throws, the catch retries getResponseCode and
                // drains the error stream instead. If both attempts fail, responseCode stays 0,
                // which counts as not reachable.
                responseCode = checkconn.getResponseCode();
                InputStream in = checkconn.getInputStream();

                while (in.read(buffer) > 0) {
                    // do nothing
                }
                in.close();
            } catch (IOException ignored) {
                try {
                    responseCode = checkconn.getResponseCode();
                    InputStream in = checkconn.getErrorStream();
                    if (in != null) {
                        while (in.read(buffer) > 0) {
                            // do nothing
                        }
                        in.close();
                    }
                } catch (IOException ignoredAgain) {
                }
            }

            // Codes 200, 400, 401 and 500 each prove that a server answered, so they count as
            // reachable; 404, a redirect or 0 do not.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR
                    || responseCode == HttpURLConnection.HTTP_BAD_REQUEST
                    || responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                LogDiagnose.info(logTag, "isReachable(): " + urlString + " is reachable", false);
                reachable = true;

            } else {
                LogDiagnose.warn(logTag, "isReachable(): " + urlString + " is NOT reachable", true);
                Log.i(logTag, String.format("Url: %s connect response code %s", urlString, responseCode));
                reachable = false;

            }
        } catch (Exception e) {
            Log.w(logTag, "isReachable(): " + urlString + " is NOT reachable");
            LogDiagnose.logException(logTag, "", e, false);
            reachable = false;

        } finally {
            if (checkconn != null) {
                try {
                    // getInputStream is called again only to close it. For error responses it
                    // throws, which is caught and logged as a warning.
                    InputStream in = null;
                    in = checkconn.getInputStream();
                    if (in != null) {
                        in.close();
                    }

                } catch (Exception e) {
                    LogDiagnose.warn(logTag, "Input stream could not be closed explicitly in HEAD request", false);
                }
                // disconnect runs even if closing the stream failed, and the finally block runs on
                // every path.
                checkconn.disconnect();
                checkconn = null;
            }
            // The time logged covers the whole probe, including failures and timeouts.
            long t2 = System.currentTimeMillis();
            LogDiagnose.info(logTag, "isReachable - head request completed in " + (t2 - t1) + " milliseconds", true);
        }
        return reachable;
    }
}
