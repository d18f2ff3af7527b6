package in.renroto.teamregistrationlib.api;

import in.renroto.teamregistrationlib.classes.TRTeam;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

/**
 * Team related API endpoints
 */
public interface TeamApi {

    /**
     * Asynchronous, with the result delivered through the callback.
     */
    @GET("/teams/{id}")
    void getTeam(@Path("id") int teamId, Callback<TRTeam> callback);

    /**
     * Syncs a team object to the server and returns the team as received
     * from the server
     *
     * @param team The team which has to be synced
     * @return The team object returned by the server
     */
    @POST("/teams")
    public TRTeam syncTeam(@Body TRTeam team);

    /**
     * POST creates a new team and PUT updates an existing one. Both block the calling thread until
     * the server responds.
     */
    @PUT("/teams")
    public TRTeam syncExistingTeam(@Body TRTeam team);
}
