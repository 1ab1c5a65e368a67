package com.draratro.axnmobile.services.sptApi;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.services.HTTPService;
import com.draratro.axnmobile.services.sptApi.requests.BaseSPTRequest;
import com.draratro.axnmobile.services.sptApi.requests.SPTAddNewUserRequest;
import com.draratro.axnmobile.services.sptApi.requests.SPTAppInteractionRequest;
import com.draratro.axnmobile.services.sptApi.requests.SPTInstallationRequest;
import com.draratro.axnmobile.services.sptApi.requests.SPTSessionRequest;
import com.draratro.axnmobile.services.sptApi.requests.SPTUpdateUserRequest;
import com.draratro.axnmobile.services.sptApi.requests.SPTVoucherRequest;
import com.draratro.axnmobile.services.sptApi.responses.BaseSPTResponse;
import com.draratro.axnmobile.services.sptApi.responses.SPTAddNewUserResponse;
import com.draratro.axnmobile.services.sptApi.responses.SPTAppInteractionResponse;
import com.draratro.axnmobile.services.sptApi.responses.SPTInstallationResponse;
import com.draratro.axnmobile.services.sptApi.responses.SPTSessionResponse;
import com.draratro.axnmobile.services.sptApi.responses.SPTUpdateUserResponse;
import com.draratro.axnmobile.services.sptApi.responses.SPTVoucherResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.Charset;

import timber.log.Timber;

/**
 * Client of the SPT analytics API. Each call POSTs its request as JSON through the app's Volley
 * queue (HTTPService) to the base address (system property app.spt.base) plus a path:
 * session, app-interaction, new-user, installation, update-user, voucher. The answer is a JSON
 * body with "success"; the callback gets a Status on the main thread, where Volley delivers.
 */
public class SPTApiManager {

    private static final String SESSION = "session";
    private static final String APP_INTERACTION = "app-interaction";
    private static final String NEW_USER = "new-user";
    private static final String INSTALLATION = "installation";
    private static final String UPDATE_USER = "update-user";
    private static final String VOUCHER = "voucher";

    private static SPTApiManager instance;

    /**
     * Dates are written like "2011-12-31 09:19:15+03:00", the example in SPTAppInteractionRequest.
     * Stored payloads are read back with the same Gson.
     */
    private final Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ssXXX")
            .create();

    private SPTApiManager() {
    }

    public static synchronized SPTApiManager getInstance() {
        if (instance == null) {
            instance = new SPTApiManager();
        }
        return instance;
    }

    public Gson getGson() {
        return gson;
    }

    public void callSession(SPTSessionRequest request, Callback callback) {
        post(SESSION, request, SPTSessionResponse.class, callback);
    }

    public void callAppInteraction(SPTAppInteractionRequest request, Callback callback) {
        post(APP_INTERACTION, request, SPTAppInteractionResponse.class, callback);
    }

    public void callAddNewUser(SPTAddNewUserRequest request, Callback callback) {
        post(NEW_USER, request, SPTAddNewUserResponse.class, callback);
    }

    public void callInstallation(SPTInstallationRequest request, Callback callback) {
        post(INSTALLATION, request, SPTInstallationResponse.class, callback);
    }

    public void callUpdateUser(SPTUpdateUserRequest request, Callback callback) {
        post(UPDATE_USER, request, SPTUpdateUserResponse.class, callback);
    }

    public void callVoucher(SPTVoucherRequest request, Callback callback) {
        post(VOUCHER, request, SPTVoucherResponse.class, callback);
    }

    /**
     * An error with an HTTP answer keeps its status code. No answer at all (offline, timeout, no
     * connection) gives code 0.
     */
    private void post(String path, BaseSPTRequest request, Class<? extends BaseSPTResponse> responseClass, Callback callback) {
        String url = System.getProperty("app.spt.base", "https://spt.example/api/") + path;
        SPTRequest sptRequest = new SPTRequest(url, gson.toJson(request), responseClass, callback::onStatus,
                error -> {
                    Timber.d(error, "SPT call failed: %s", url);
                    callback.onStatus(new Status(false, error.networkResponse != null ? error.networkResponse.statusCode : 0));
                });
        HTTPService.getInstance(SonyMobileApplication.getContext())
                .addRequestToQueue(sptRequest, networkResponse -> callback.onStatus(new Status(false, 0)));
    }

    /**
     * Receives the outcome of one call.
     */
    public interface Callback {
        void onStatus(Status status);
    }

    /**
     * success is the "success" of the answer body. code is the HTTP status, or 0 when no answer
     * came.
     */
    public static class Status {
        public final boolean success;
        public final int code;

        Status(boolean success, int code) {
            this.success = success;
            this.code = code;
        }

        /**
         * Worth sending again later: no answer (offline, timeout) or a server error (5xx).
         */
        public boolean isStoreable() {
            return code == 0 || code >= 500;
        }
    }

    /**
     * POSTs a JSON body and reads the answer body into the given response class.
     */
    private class SPTRequest extends JsonRequest<Status> {
        private final Class<? extends BaseSPTResponse> responseClass;

        SPTRequest(String url, String body, Class<? extends BaseSPTResponse> responseClass,
                   Response.Listener<Status> listener, Response.ErrorListener errorListener) {
            super(Request.Method.POST, url, body, listener, errorListener);
            this.responseClass = responseClass;
        }

        @Override
        protected Response<Status> parseNetworkResponse(NetworkResponse response) {
            try {
                String json = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET)));
                BaseSPTResponse body = gson.fromJson(json, responseClass);
                // No cache entry: an answer to a POST is never served again.
                return Response.success(new Status(body != null && body.isSuccess(), response.statusCode), null);
            } catch (JsonSyntaxException e) {
                return Response.error(new ParseError(response));
            }
        }
    }
}
