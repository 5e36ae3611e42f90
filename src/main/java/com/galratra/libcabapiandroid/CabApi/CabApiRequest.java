/*
 * Base class for JSON POST calls to the booking API. Each subclass supplies a path and a parser,
 * and the constructor stores the args object and the listener. Go serialises Args with Gson and
 * wraps the body in a CountingRequestBody so upload progress reaches onRequestProgress. It then
 * enqueues the call on OkHttp. Every completion reaches the listener as a CabRequestResult: code 0
 * with the parsed value, or -1 with null.
 */
package com.galratra.libcabapiandroid.CabApi;

import android.util.Log;

import com.galratra.libcabapiandroid.okhttptools.CountingRequestBody;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class CabApiRequest<U> implements CountingRequestBody.Listener {

    /**
     * The Listener
     */
    private CabRequestListener Listener;

    /**
     * The arguments to give to the endpoint
     */
    protected Object Args;

    /**
     * The endpoint hosting the API; the galratra.apiurl system property overrides it
     */
    private final String ApiLocation = System.getProperty("galratra.apiurl", "https://zapi.booking-api.example/api/");

    /**
     * Appended directly to ApiLocation with no separator, so "document/uploadDocument" gives
     * ".../api/document/uploadDocument".
     */
    protected abstract String getPath();
    /**
     * Receives the whole response body as text. The return value must not be null, because Go
     * calls toString on it for logging.
     */
    protected abstract U parseData(String json);

    protected CabApiRequest(Object args, CabRequestListener listener)
    {
        Args = args;
        Listener = listener;
    }

    /**
     * CountingRequestBody calls this as the body is written, and the progress value passes
     * straight through.
     */
    @Override
    public void onRequestProgress(long bytesWritten, double progress) {
        if (Listener != null)
            Listener.OnCabApiProgress(progress);
    }

    public void Go()
    {
        String url =  ApiLocation + getPath();

        // A new client is built on every call, so requests share nothing.
        OkHttpClient client = new OkHttpClient();
        MediaType jsonType = MediaType.parse("application/json; charset=utf-8");

        // Gson uses field names as JSON keys, so the public fields of the args class define the
        // request shape.
        RequestBody body = RequestBody.create(new Gson().toJson(Args), jsonType);
        CountingRequestBody cbody = new CountingRequestBody(body, this);
        Request request = new Request.Builder().url(url).post(cbody).build();

        // enqueue returns at once. The listener is called later on an OkHttp worker thread, not
        // the caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures and cancellations are reported as -1 with no result.
                e.printStackTrace();
                if (Listener != null)
                {
                    CabRequestResult res = new CabRequestResult(-1, null);
                    Listener.OnCabApiRequestComplete(res);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only 2xx statuses are parsed. A 404, for example, closes the response and
                // reports -1.
                if (response.isSuccessful()){
                    ResponseBody responseBody = response.body();

                    // string() reads the body fully and closes it.
                    U result = parseData(responseBody.string());

                    Log.e("TAG_", result.toString());

                    if (Listener != null)
                    {
                        CabRequestResult res = new CabRequestResult(0, result);
                        Listener.OnCabApiRequestComplete(res);
                    }
                }
                else {
                    response.close();
                    if (Listener != null)
                    {
                        CabRequestResult res = new CabRequestResult(-1, null);
                        Listener.OnCabApiRequestComplete(res);
                    }
                }
            }
        });
    }

    public interface CabRequestListener
    {
        void OnCabApiProgress(double progress);
        void OnCabApiRequestComplete(CabRequestResult result);
    }

    /**
     * ResponseCode is 0 (OK) or -1 (ERROR) as set by Go, and Result is null whenever the code is
     * -1.
     */
    public static class CabRequestResult<T> {

        private int ResponseCode;
        private T Result;

        public int getResponseCode() {
            return ResponseCode;
        }

        public T getResult() {
            return Result;
        }

        public CabRequestResult(int responseCode, T result) {
            ResponseCode = responseCode;
            Result = result;
        }

        public class ResponseCodes
        {
            public static final int OK = 0;
            public static final int ERROR = -1;
        }
    }
}
