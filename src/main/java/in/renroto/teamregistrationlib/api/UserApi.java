/*
 * Retrofit description of the user endpoints. Reads by id deliver results to callbacks. The sync
 * calls POST a new user or PUT an existing one and return the server's copy synchronously, so they
 * must run off the main thread.
 */
package in.renroto.teamregistrationlib.api;

import in.renroto.teamregistrationlib.classes.TRTeam;
import in.renroto.teamregistrationlib.classes.TRUser;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

/**
 * User related API endpoints
 */
public interface UserApi {

    @GET("/users/{id}")
    void getUser(@Path("id") int userId, Callback<TRUser> callback);

    @GET("/users/{id}/teams")
    void getUserTeams(@Path("id") int userId, Callback<List<TRTeam>> callback);

    @POST("/users")
    TRUser syncNewUser(@Body TRUser user);

    @PUT("/users")
    TRUser syncExistingUser(@Body TRUser user);
}
