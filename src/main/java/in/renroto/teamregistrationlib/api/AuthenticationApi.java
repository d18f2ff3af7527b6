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
    void login(@Body JsonObject loginmap, Callback<TRUser> response);

    @POST("/register")
    void register(@Body TRUser user, Callback<TRUser> response);

    @POST("/logout")
    void logout(@Body JsonObject logoutMap, Callback<TRUser> response);
}
