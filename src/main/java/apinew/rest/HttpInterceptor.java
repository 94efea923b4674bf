package apinew.rest;

import lorrevio.App;

import apinew.HttpInterceptorHolder;
import apinew.jobs.LoginTokenJob;
import apinew.rest.service.ApiService;

import java.io.IOException;
import java.util.Date;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import utils.LogUtils;

/**
 * Adds the bearer token and a default API version to every API call and keeps the server's Date
 * header for App.getLastSavedServerDate. A 401 or 403 outside the login call is sent once more
 * when the token changed meanwhile; otherwise it starts one LoginTokenJob (refresh token) unless a
 * refresh is already in progress, and the response goes on to the caller, whose job handles the
 * 403 as before.
 */
public class HttpInterceptor implements Interceptor {

    public static final String TAG = HttpInterceptor.class.getSimpleName();
    public static final String API_VERSION_HEADER = "X-API-Version";

    @Override
    public Response intercept(Chain chain) throws IOException {
        final RestClient restClient = App.getRestClient();
        final String accessToken = restClient.accessToken;
        final Response response = chain.proceed(prepare(chain.request(), accessToken));
        final Date serverDate = response.headers().getDate("Date");
        if (serverDate != null) {
            App.setLastSavedServerDate(serverDate);
        }
        if ((response.code() != 401 && response.code() != 403)
                || chain.request().url().encodedPath().endsWith(ApiService.API_LOGIN_PATH)) {
            return response;
        }
        final String currentToken = restClient.accessToken;
        if (currentToken != null && !currentToken.isEmpty() && !currentToken.equals(accessToken)) {
            response.close();
            return chain.proceed(prepare(chain.request(), currentToken));
        }
        startLogin(restClient.getRefreshToken());
        return response;
    }

    public static Request prepare(Request request, String accessToken) {
        final Request.Builder builder = request.newBuilder();
        if (request.header(RestClient.AUTH_HEADER) == null && accessToken != null && !accessToken.isEmpty()) {
            builder.header(RestClient.AUTH_HEADER, "Bearer " + accessToken);
        }
        if (request.header(API_VERSION_HEADER) == null) {
            builder.header(API_VERSION_HEADER, ApiService.API_VERSION_HEADER_1_1);
        }
        return builder.build();
    }

    public static void startLogin(String refreshToken) {
        final HttpInterceptorHolder holder = HttpInterceptorHolder.getInstance();
        synchronized (holder) {
            if (holder.isLoginInProgress()) {
                return;
            }
            holder.setLoginInProgress(true);
            final LoginTokenJob job = new LoginTokenJob(refreshToken == null ? "" : refreshToken);
            holder.setLoginJobId(job.getId());
            LogUtils.LOGD(TAG, "401/403: token refresh queued " + job.getId());
            App.getJobManager().addJobInBackground(job);
        }
    }
}
