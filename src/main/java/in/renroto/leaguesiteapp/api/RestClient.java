/*
 * Builds a Retrofit adapter for the league API, with logging off and errors routed through
 * RestErrorHandler, and creates a RecordsApi from it.
 */
package in.renroto.leaguesiteapp.api;

import retrofit.RestAdapter;

public class RestClient {

	private RestClient() {}

	/**
	 * Each call builds a fresh adapter and a new API proxy.
	 */
	public static RecordsApi getRecordsApi() {
		return getInitializedRestAdapter().create(RecordsApi.class);
	}

	private static RestAdapter getInitializedRestAdapter() {
		RestAdapter.Builder rbuilder = new RestAdapter.Builder();
		rbuilder.setEndpoint("http://league-api.example/index.php/api")
				.setErrorHandler(new RestErrorHandler())
				.setLogLevel(RestAdapter.LogLevel.NONE);
		return rbuilder.build();
	}
}
