/*
 * Retrofit description of the login, register and logout calls. Each is asynchronous and delivers
 * the server's user object to its callback.
 */
package in.renroto.teamregistrationlib.api;

import com.google.gson.JsonObject;

import in.renroto.teamregistrationlib.classes.TRUser;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Authentication related API methods
 */
public interface AuthenticationApi {

    @POST("/login")
    void login(@Body JsonObject loginMap, Callback<TRUser> callback);

    @POST("/register")
    void register(@Body TRUser user, Callback<TRUser> callback);

    @POST("/logout")
    void logout(@Body JsonObject logoutMap, Callback<TRUser> callback);
}
