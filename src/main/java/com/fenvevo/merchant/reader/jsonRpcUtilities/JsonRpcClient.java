package com.fenvevo.merchant.reader.jsonRpcUtilities;

import com.fenvevo.merchant.reader.network.rpcActions.rpcAction;
import com.fenvevo.merchant.reader.network.rpcProtocol;

import org.json.JSONObject;

/** Base class for new JavaScript Object Notation Remote Procedure Call (JSON-RPC) Clients
 *
 */

public abstract class JsonRpcClient implements rpcProtocol {

    /**
     * callObject turns only a JsonRpcException into an error response; any other exception from
     * this method passes through callObject.
     */
    abstract protected JSONObject doJSONRequest(final JSONObject jsonRequest,
                                                final String target,
                                                final String method,
                                                final String apiUrl,
                                                final String authKey);

    /**
     * Calls doJSONRequest and returns its response. If a {@link JsonRpcException} is thrown, it is
     * turned into a JSON-RPC error {@link org.json.JSONObject} carrying the request id.
     * @param rpcAction an rpcAction object
     * @return a JSONObject with either result or error
     */
    public JSONObject callObject(final rpcAction rpcAction) {
        // call the action and respond with the result or error depending on what we got
        final JSONObject request = new JSONObject();
        // id, method and jsonrpc are always set; params is set only when the action returns
        // non-null.
        setJsonRpcActionAttributes(rpcAction, request);
        JSONObject response;

        try {
            response = doJSONRequest(request, rpcAction.getTargetApi(), rpcAction.getMethod(), rpcAction.getBaseUrl(),
                                                  rpcAction.getFormattedAuthToken() );
        }
        catch (JsonRpcException e) {
            // The message appears both inside data and at the top level; code and isIOException
            // let callers tell failures apart, e.g. 515 for maintenance.
            final JSONObject errorData = new JSONObject();
            jsonUtil.setString(errorData, "message", e.getMessage());

            final JSONObject error = new JSONObject();
            jsonUtil.setObject(error, "data", errorData);
            jsonUtil.setString(error, "message", e.getMessage());
            jsonUtil.setInt(error, "code", e.getErrorCode());
            jsonUtil.setBool(error, "isIOException", e.isIOException());

            response = new JSONObject();
            // The error reuses the request id so the caller can match it to its request.
            jsonUtil.setString(response, "id", rpcAction.getRpcId());
            jsonUtil.setObject(response, "error", error);
        }

        return response;
    }

    /**
     * Sets id, method, jsonrpc and params
     * @param rpcAction an rpcAction object
     * @param jsonRequest the JSONObject of the request
     */
    private static void setJsonRpcActionAttributes(final rpcAction rpcAction, final JSONObject jsonRequest) {
        jsonUtil.setString(jsonRequest, "id", rpcAction.getRpcId());
        jsonUtil.setString(jsonRequest, "method", rpcAction.getMethod());
        jsonUtil.setString(jsonRequest, "jsonrpc", "2.0");
        final JSONObject params = rpcAction.jsonObject();
        // Without params the key is left out, not set to null.
        if ( params != null ) {
            jsonUtil.setObject(jsonRequest, "params", params);
        }
    }

}
