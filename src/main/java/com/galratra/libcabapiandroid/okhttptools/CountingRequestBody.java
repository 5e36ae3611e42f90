package com.galratra.libcabapiandroid.okhttptools;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps a request body and tells the listener, as the body is written out, how many bytes have
 * gone and what fraction (0 to 1) of the whole that is.
 */
public class CountingRequestBody extends RequestBody {

    private final RequestBody oDelegate;
    private final Listener oListener;

    public CountingRequestBody(RequestBody _delegate, Listener _listener) {
        oDelegate = _delegate;
        oListener = _listener;
    }

    @Override
    public MediaType contentType() {
        return oDelegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return oDelegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink _sink) throws IOException {
        final long total = contentLength();

        Sink counting = new ForwardingSink(_sink) {
            private long iBytesWritten = 0;

            @Override
            public void write(Buffer _source, long _byteCount) throws IOException {
                super.write(_source, _byteCount);
                iBytesWritten += _byteCount;
                // An unknown length (-1) reports no fraction
                double progress = total > 0 ? (double) iBytesWritten / total : 0;
                oListener.onRequestProgress(iBytesWritten, progress);
            }
        };

        BufferedSink buffered = Okio.buffer(counting);
        oDelegate.writeTo(buffered);
        buffered.flush();
    }

    public interface Listener {
        void onRequestProgress(long bytesWritten, double progress);
    }
}
