/*
 * Sends JSON-RPC requests over HTTP with OkHttp and turns every failure into a JsonRpcException,
 * which JsonRpcClient.callObject then wraps. The constructor derives one base client, proxied when
 * proxy mode is on. doJSONRequest copies that client on each call to set a read timeout chosen
 * from the URL, target and method, and to add an interceptor. It parses the body as JSON and
 * checks any "result" member with resultIsValidJSON. The trackers are field-injected after
 * construction and are used only inside doJSONRequest.
 */
package com.fenvevo.merchant.reader.jsonRpcUtilities;

import android.os.Build;
import android.text.TextUtils;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.models.OrderModel;
import com.fenvevo.merchant.reader.network.ScreenAndReaderCommandsInterceptor;
import com.fenvevo.merchant.reader.reporting.CrashTracker;
import com.fenvevo.merchant.reader.tracking.AnalyticsTracker;
import com.fenvevo.merchant.reader.tracking.AppMonitoringTracking;
import com.fenvevo.merchant.reader.util.StringUtils;
import com.fenvevo.merchant.reader.util.Utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.cert.CertificateException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.net.ssl.SSLException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP based JSON-RPC client.
 */

public class JsonRpcHttpClient extends JsonRpcClient {

    /**
     * Passed to RequestBody.create so the POST body is sent as UTF-8 JSON.
     */
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private static final int JSON_INDENTATION_SPACES = 3;
    /**
     * Ten seconds; used as the read timeout when no other rule in doJSONRequest matches.
     */
    private static final int TIMEOUT_WAIT_FOR_DATA_MS_DEFAULT = 10 * 1000; // in milliseconds

    private static final String AUTHORIZATION_KEY = "Authorization";
    private static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * Computed once when the class loads, for example "acmepay/3.3.0 android/" followed by the OS
     * release outside SDK mode, or "acmepaysdk/3.3.0 ..." in SDK mode; sent on every request.
     */
    private static final String USER_AGENT_NAME = (ReaderModuleCoreState.Instance().isSDK()) ?
            "acmepaysdk" : "acmepay";
    private static final String USER_AGENT = USER_AGENT_NAME + "/3.3.0" + " android/" + Build.VERSION.RELEASE;

    @Inject
    AnalyticsTracker mAnalyticsTracker;

    @Inject
    CrashTracker mCrashTracker;

    private final OkHttpClient mHttpClient;

    /**
     * Builds mHttpClient once from the injected client; doJSONRequest never changes it and only
     * derives per-call copies from it.
     */
    @Inject
    public JsonRpcHttpClient(final OkHttpClient httpClient) {
        final OkHttpClient.Builder builder = httpClient.newBuilder();

        // In proxy mode all traffic goes through an HTTP proxy whose port is Utils.asInt applied
        // to the string returned by StringUtils.getAltString.
        if (ReaderModuleCoreState.isProxyMode()) {
            final String proxy = StringUtils.getAltString("", "8888");
            final int proxyPort = Utils.asInt(proxy);
            builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("", proxyPort)));
        }

        mHttpClient = builder.build();
    }

    /**
     * Does an actual HTTP Request against the server.
     *
     * @param jsonRequest the json request, build from the method calls
     * @param target the target which the call is done against
     * @param method the method name
     * @param apiUrl URL of the JSON RPC API endpoint
     * @param authKey Authorization key to be sent to the API
     * @return the parsed {@link JSONObject} response
     */
    @Override
    protected JSONObject doJSONRequest(final JSONObject jsonRequest, final String target, final String method, final String apiUrl, final String authKey) {
        // A fresh builder per call keeps the timeout and interceptor set below out of mHttpClient,
        // so they do not pile up across calls.
        final OkHttpClient.Builder builder = mHttpClient.newBuilder();
        Request.Builder requestBuilder = new Request.Builder()
            .url(apiUrl + target)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("User-Agent", USER_AGENT)
            .addHeader("Accept-Language", Locale.getDefault().toString());

        // A null key sends the request with no Authorization header.
        if (authKey != null) {
            requestBuilder.addHeader(AUTHORIZATION_KEY, authKey);
        }

        final String uniqueTransactionId = OrderModel.Instance().getClientUniqueTransactionId();

        // The X-Transaction-Id header is added only when the order model holds a non-empty id.
        if (!TextUtils.isEmpty(uniqueTransactionId)) {
            requestBuilder = requestBuilder.addHeader("X-Transaction-Id", uniqueTransactionId);
        }

        // Order matters: the transaction gateway URL check wins, so a "payment" target on that URL
        // gets 300 s rather than 160 s. Elsewhere, "payment" or "checkout" gets 160 s, "auth" gets
        // 20 s and anything else gets 10 s.
        if (apiUrl.contains(ReaderModuleCoreState.getApiTransactionGatewayUrl())) {
            builder.readTimeout(300L, TimeUnit.SECONDS);
        } else if (target.equals("payment") || method.equals("checkout")) {
            builder.readTimeout(160L, TimeUnit.SECONDS);
        } else if (target.equals("auth")) {
            builder.readTimeout(20L, TimeUnit.SECONDS);
        } else {
            builder.readTimeout(TIMEOUT_WAIT_FOR_DATA_MS_DEFAULT, TimeUnit.MILLISECONDS);
        }

        // decorate former client builder with interceptors
        builder.addInterceptor(new ScreenAndReaderCommandsInterceptor(mCrashTracker, ReaderModuleCoreState.getApiTransactionGatewayUrl()));

        final OkHttpClient client = builder.build();

        final String jsonRequestString = jsonRequest.toString();
        final RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, jsonRequestString);

        final Request request = requestBuilder
            .post(body)
            .build();

        // look for IOExceptions to use the correct error id
        try {
            final Response response = client.newCall(request).execute();

            // Status 515 becomes an exception carrying code 515 before the body is read, so no
            // JSON parsing is tried for it.
            if (response.code() == 515) {
                final JsonRpcException serverMaintenanceException = new JsonRpcException("Server Maintenance");
                serverMaintenanceException.setErrorCode(515);
                throw serverMaintenanceException;
            }

            final String resultDataString = response.body().string();

            // A body that is not a JSON object throws JSONException here, and the generic catch
            // below reports it as an unexpected response.
            final JSONObject result = new JSONObject(resultDataString);

            // Responses without a "result" member are returned as they are, without validation.
            if (result.has("result") && !resultIsValidJSON(result)) {
                throw new JsonRpcException(Utils.getString(R.string.sumup_error_unexpected_response));
            }

            return result;
        } catch (final IOException e) {
            // Certificate and SSL failures are tracked and get error code 8 with the outdated-app
            // message. Other IOExceptions are flagged with setIOException, so callObject reports
            // isIOException as true.
            if (e.getCause() instanceof CertificateException || e instanceof SSLException) {
                Log.e("Certificate exception!", e.getClass().getSimpleName());
                AppMonitoringTracking.trackCertificateExceptionCaught(mAnalyticsTracker, e.getClass().getSimpleName());
                final JsonRpcException certException = new JsonRpcException(Utils.getString(R.string.sumup_app_outdated), e);
                certException.setErrorCode(8);
                throw certException;
            } else {
                final JsonRpcException ioException = new JsonRpcException(Utils.getString(R.string.sumup_error_io), e);
                ioException.setIOException(true);
                throw ioException;
            }
        } catch (final Exception e) {
            // JsonRpcException must be unchecked, since doJSONRequest declares no throws clause,
            // so the IOException catch above cannot take it and it arrives here. It is rethrown
            // unchanged so its code and message survive.
            if (e instanceof JsonRpcException) {
                throw (JsonRpcException) e;
            } else {
                throw new JsonRpcException(Utils.getString(R.string.sumup_error_unexpected_response), e);
            }
        }

    }

    /* Checks that the result is a JSON object, a JSON array, "ok" or a boolean */
    protected static boolean resultIsValidJSON(final JSONObject result) {

        // Tries, in order, a JSON object, a JSON array, the text "ok" in any case, then a boolean.
        // For example, "[1,2]" passes at the array step and "OK" at the text step.
        String resultString = jsonUtil.getString(result, "result");
        // check if result is a JSON object
        try {
            new JSONObject(resultString);
            return true;
        } catch (final JSONException e) {
        }
        // check if result is a JSON array
        try {
            new JSONArray(resultString);
            return true;
        } catch (final JSONException e) {
        }
        // not a JSON array or object, check if it is "ok" or a simple boolean
        if (resultString.equalsIgnoreCase("ok")) {
            return true;
        } else {
            try {
                // A null return or a ClassCastException from jsonUtil.getBool both mark the result
                // as invalid.
                Boolean resultBool = jsonUtil.getBool(result, "result", null);
                if (resultBool != null) {
                    return true;
                } else {
                    return false;
                }
            } catch (final ClassCastException e) {
                return false;
            }
        }
    }
}
