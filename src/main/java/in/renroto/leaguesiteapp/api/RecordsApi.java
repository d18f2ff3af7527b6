/*
 * Retrofit interface for GET /records that sends record, filters and values as query parameters
 * and delivers the raw response to a callback.
 */
package in.renroto.leaguesiteapp.api;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface RecordsApi {

	@GET("/records")
	void getRecords(
			@Query("record") String record,
			@Query("filters") String filters,
			@Query("values") String values,
			Callback<Response> cb);

}
