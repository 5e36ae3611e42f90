/*
 * Uploads a driver document by posting the four args fields as JSON to document/uploadDocument,
 * and hands back the raw response text without parsing it.
 */
package com.galratra.libcabapiandroid.CabApi;

public class DriverDocumentsApi extends CabApiRequest<String> {
    public DriverDocumentsApi(DriverDocumentRequestArgs args, CabRequestListener listener) {
        super(args, listener);
    }

    @Override
    protected String getPath() {
        return "document/uploadDocument";
    }

    @Override
    protected String parseData(String data) {
        return data;
    }

    /**
     * Gson sends these field names as the JSON keys, so renaming a field changes the request.
     */
    public static class DriverDocumentRequestArgs
    {
        public String companyID;
        public String driverCallSign;
        public String imageData;
        public String pdaCode;
    }
}
