/*
 * Logs each Retrofit failure with its HTTP response, which is null for network errors, and returns
 * the same error. Synchronous calls therefore throw it, and asynchronous ones pass it to their
 * failure callbacks unchanged.
 */
package in.renroto.teamregistrationlib.api;

import android.util.Log;

import in.renroto.teamregistrationlib.utils.TRConstants;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RestErrorHandler implements ErrorHandler {

    @Override
    public Throwable handleError(RetrofitError retrofitError) {

        Response r = retrofitError.getResponse();

        Log.d(TRConstants.TAG, "RestErrorHandler: handError: got error: " + retrofitError +
                ", response: " + r);

        return retrofitError;
    }
}
