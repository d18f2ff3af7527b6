/*
 * Logs a failed Retrofit call and its HTTP response at debug level, then returns the same error
 * unchanged.
 */
package in.renroto.leaguesiteapp.api;

import android.util.Log;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

//For retrofit
public class RestErrorHandler implements ErrorHandler {

	@Override
	public Throwable handleError(RetrofitError rerr) {
		// Null when no HTTP response arrived, such as on a network failure.
		Response r = rerr.getResponse();
		Log.d("TeamRegistrationLib", "RestErrorHandler: handError: got error: " + rerr + ", response: " + r);

		// Returning the original error means callers still receive a RetrofitError.
		return rerr;
	}

}
