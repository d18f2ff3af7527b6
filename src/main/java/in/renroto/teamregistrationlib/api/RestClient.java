/*
 * Builds Retrofit service proxies for the registration API. Each getter creates a fresh
 * RestAdapter and HTTP client: JSON goes through a Gson that handles only @Expose fields, the
 * endpoint comes from string resources, TLS trusts the certificates in a bundled keystore, and
 * errors pass through RestErrorHandler. Authenticated adapters add a Basic header built from the
 * current user's token at request time. TRApplication must therefore be created, and a user
 * stored, before such calls.
 */
package in.renroto.teamregistrationlib.api;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import in.renroto.teamregistrationlib.R;
import in.renroto.teamregistrationlib.TRApplication;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class RestClient {

    private static final String TAG = "TeamRegistrationLib";

    private RestClient() {
    }

    /**
     * Passing false leaves out both the Authorization and the Accept header.
     */
    public static AuthenticationApi getAuthenticationApi(boolean withAuthHeader) {
        return getInitializedRestAdapter(withAuthHeader).create(AuthenticationApi.class);
    }

    public static UserApi getUserApi() {
        return getInitializedRestAdapter(true).create(UserApi.class);
    }

    public static TeamApi getTeamApi() {
        return getInitializedRestAdapter(true).create(TeamApi.class);
    }

    public static TeamPlayerApi getTeamPlayerApi() {
        return getInitializedRestAdapter(true).create(TeamPlayerApi.class);
    }

    /**
     * Calling this method with a synchronous caller from the main thread
     * might lead to {@link android.os.NetworkOnMainThreadException}
     */
    private static RestAdapter getInitializedRestAdapter(boolean withAuthHeader) {
        Context context = TRApplication.getInstance().getApplicationContext();
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        RestAdapter.Builder builder = new RestAdapter.Builder();

        if(withAuthHeader) {
            builder.setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade requestFacade) {
                    String authString;
                    try {
                        authString = "Basic " + Base64.encodeToString((TRApplication.getInstance()
                                        .getCurrentUser().getAuthToken() + ":").getBytes("UTF-8"),
                                Base64.NO_WRAP); // no newline
                    } catch (UnsupportedEncodingException unsupported) {
                        // Java always supports UTF-8, so this branch only repeats the encoding
                        // with the platform default charset.
                        Log.e(TAG, "RestClient: UnsupportedOperationException when trying " +
                                "to encode authToken: ", unsupported);
                        authString = "Basic " + Base64.encodeToString((TRApplication.getInstance()
                                        .getCurrentUser().getAuthToken() + ":").getBytes(),
                                Base64.NO_WRAP); // no newline
                    }
                    requestFacade.addHeader("Accept", "application/json");
                    requestFacade.addHeader("Authorization", authString);
                }
            });
        }

        // Each call reloads the keystore through trustcert. Logging is off, so request headers are
        // never printed.
        builder
                .setEndpoint(context.getString(R.string.API_HOST_PRODUCTION) +
                        context.getString(R.string.API_ENDPOINT))
                .setConverter(new GsonConverter(gson))
                .setClient(new OkClient(trustcert(context)))
                .setErrorHandler(new RestErrorHandler())
                .setLogLevel(RestAdapter.LogLevel.NONE);

        return builder.build();
    }

    /**
     * Returns an OkHttpClient whose TLS trusts only the certificates in the bundled BKS keystore.
     * Its hostname check accepts a host when that host appears as a substring of the production
     * host resource. If loading or initializing fails, the error is logged and a client with
     * default settings is returned.
     */
    public static OkHttpClient trustcert(final Context context) {
        OkHttpClient okHttpClient = new OkHttpClient();

        try {
            KeyStore ksTrust = KeyStore.getInstance("BKS");
            InputStream instream = context.getResources().openRawResource(R.raw.teamregapis_renroto_in);
            ksTrust.load(instream, "<keystore-password>".toCharArray());

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            tmf.init(ksTrust);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is presented, and a null SecureRandom
            // uses the default source.
            sslContext.init(null, tmf.getTrustManagers(), null);

            okHttpClient.setSslSocketFactory(sslContext.getSocketFactory());
            okHttpClient.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return context.getString(R.string.API_HOST_PRODUCTION).contains(hostname);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "RestClient: trustcert: exception when creating OkHttpClient: ", e);
        }

        return okHttpClient;
    }
}
