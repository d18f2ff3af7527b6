package in.renroto.teamregistrationlib.api;

import in.renroto.teamregistrationlib.classes.TRUser;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Team player related API endpoints
 */
public interface TeamPlayerApi {

    /**
     * Asynchronous fetch by id. The sync call below takes a long id and blocks.
     */
    @GET("/teams/{id}/players")
    void getTeamPlayers(@Path("id") int teamId, Callback<List<TRUser>> callback);

 /** Syncs all players of the team to the server in one synchronous call
  */
    @POST("/teams/{id}/players")
    public Response syncTeamPlayers(@Path("id") long teamId, @Body List<TRUser> players);
}
