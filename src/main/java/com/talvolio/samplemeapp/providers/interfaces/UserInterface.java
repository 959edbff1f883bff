/*
 * Declares the user, points, beacon and push-token endpoints for Retrofit, using the same
 * asynchronous Callback model as the survey interface. Reads are GET queries and writes are
 * form-encoded POSTs, with null values dropped. Parameters named with [] take a List, which
 * Retrofit expands into one repeated parameter per element. For example, friends [a, b] becomes
 * friends[]=a&friends[]=b. An empty list adds nothing. Most calls identify the caller by
 * system_key and user_id; registration, lookup and token updates use device and Facebook
 * identifiers instead.
 */
package com.talvolio.samplemeapp.providers.interfaces;

import com.talvolio.samplemeapp.models.SMCategory;
import com.talvolio.samplemeapp.models.SMCountry;
import com.talvolio.samplemeapp.models.SMFriendsResponse;
import com.talvolio.samplemeapp.models.SMPoint;
import com.talvolio.samplemeapp.models.SMPointCountApiResponse;
import com.talvolio.samplemeapp.models.SMPrizesResponse;
import com.talvolio.samplemeapp.models.SMUserApiResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface UserInterface {

    @GET("/user/categories/")
    void getCategories(
            @Query("system_key") String systemKey,
            @Query("user_id") Integer userId,
            Callback<List<SMCategory>> callback
    );

    @GET("/user/countries/")
    void getCountries(
            @Query("system_key") String systemKey,
            @Query("user_id") Integer userId,
            Callback<List<SMCountry>> callback
    );

    @GET("/user/friends/")
    void getFriends(
            @Query("system_key") String systemKey,
            @Query("user_id") Integer userId,
            Callback<SMFriendsResponse> callback
    );

    /**
     * Declared in this interface although its path is under /survey/, as is getPointsForUser.
     */
    @GET("/survey/my_point_count/")
    void getPointCount(
            @Query("system_key") String systemKey,
            @Query("user_id") Integer userId,
            Callback<SMPointCountApiResponse> callback
    );

    @GET("/survey/points/")
    void getPointsForUser(
            @Query("system_key") String systemKey,
            @Query("user_id") Integer userId,
            Callback<List<SMPoint>> callback
    );

    @GET("/user/prizes/")
    void getPrizes(
            @Query("system_key") String systemKey,
            @Query("user_id") Integer userId,
            Callback<SMPrizesResponse> callback
    );

    /**
     * Finds an existing user by facebook_id and device_uid rather than user_id. The friends list
     * is expanded into repeated friends[] query parameters.
     */
    @GET("/user/user_exists/")
    void getUser(
            @Query("system_key") String systemKey,
            @Query("facebook_id") String facebookId,
            @Query("device_uid") String deviceId,
            @Query("friends[]") List<String> friends,
            Callback<SMUserApiResponse> callback
    );

    /**
     * Records a named action against one object id; a null object_id is simply not sent.
     */
    @POST("/user/log_action/")
    @FormUrlEncoded
    void logAction(
            @Field("system_key") String systemKey,
            @Field("user_id") Integer userId,
            @Field("action") String action,
            @Field("object_id") Integer objectId,
            Callback<Response> callback
    );


    /**
     * time is an Integer, so whatever value is sent must fit in 32 bits, at most 2,147,483,647.
     */
    @POST("/user/log_activity/")
    @FormUrlEncoded
    void logActivity(
            @Field("system_key") String systemKey,
            @Field("user_id") Integer userId,
            @Field("time") Integer time,
            @Field("activity") String activity,
            @Field("object_id") Integer objectId,
            Callback<Response> callback
    );

    /**
     * Reports a beacon identified by uid, major and minor; beacon_entered is sent as whatever
     * Integer the caller passes.
     */
    @POST("/beacon/beacon_link")
    @FormUrlEncoded
    void postBeaconActivity(
            @Field("system_key") String systemKey,
            @Field("user_id") Integer userId,
            @Field("beacon_uid") String beaconUid,
            @Field("beacon_major") Integer beaconMajor,
            @Field("beacon_minor") Integer beaconMinor,
            @Field("beacon_entered") Integer beaconEntered,
            Callback<Response> callback
    );

    /**
     * Carries no user_id; the user is identified by device_uid and facebook_id. categories[] and
     * friends[] each expand to one field per element, and any null field is left out of the form.
     */
    @POST("/user/user_registration/")
    @FormUrlEncoded
    void registerUser(
            @Field("device_uid") String deviceId,
            @Field("system_key") String systemKey,
            @Field("facebook_id") String facebookId,
            @Field("name") String name,
            @Field("email") String email,
            @Field("gender") String gender,
            @Field("country") Integer countryId,
            @Field("city") String city,
            @Field("street") String street,
            @Field("postal_code") String postalCode,
            @Field("profile_img") String profileImgUrl,
            @Field("birthday") String birthday,
            @Field("categories[]") List<Integer> categories,
            @Field("friends[]") List<String> friends,
            Callback<SMUserApiResponse> callback
    );

    /**
     * to_user_id names the recipient, and prize_id together with is_point_reward picks the prize
     * being passed on.
     */
    @POST("/user/share_prize/")
    @FormUrlEncoded
    void sharePrize(
            @Field("system_key") String systemKey,
            @Field("user_id") Integer userId,
            @Field("is_point_reward") Integer isPointReward,
            @Field("prize_id") Integer prizeId,
            @Field("to_user_id") Integer toUserId,
            Callback<Response> callback
    );

    /**
     * country is sent as an Integer id, while city, street and postal code are plain strings.
     */
    @POST("/user/update_address/")
    @FormUrlEncoded
    void updateAddress(
            @Field("system_key") String systemKey,
            @Field("user_id") Integer userId,
            @Field("country") Integer countryId,
            @Field("city") String city,
            @Field("street") String street,
            @Field("postal_code") String postalCode,
            Callback<Response> callback
    );

    /**
     * Sends the whole categories list as repeated categories[] fields; an empty list sends no
     * categories field at all.
     */
    @POST("/user/update_categories/")
    @FormUrlEncoded
    void updateCategories(
            @Field("system_key") String systemKey,
            @Field("user_id") Integer userId,
            @Field("categories[]") List<Integer> categories,
            Callback<Response> callback
    );

    /**
     * Form fields follow parameter order, so is_private comes first in the body, ahead of
     * system_key and user_id.
     */
    @POST("/user/update_settings/")
    @FormUrlEncoded
    void updatePrivacy(
            @Field("is_private") Integer isPrivate,
            @Field("system_key") String systemKey,
            @Field("user_id") Integer userId,
            Callback<Response> callback
    );

    /**
     * Has no system_key or user_id; the push token is tied to the device only through device_uid.
     */
    @POST("/user/update_push_token/")
    @FormUrlEncoded
    void updateToken(
            @Field("device_token") String deviceToken,
            @Field("device_type") String deviceType,
            @Field("device_uid") String deviceUid,
            Callback<Response> callback
    );

    /**
     * pin and spent are Integers, so a PIN with leading zeros such as 0123 reaches the server as
     * 123.
     */
    @POST("/user/use_prize/")
    @FormUrlEncoded
    void usePrize(
            @Field("system_key") String systemKey,
            @Field("user_id") Integer userId,
            @Field("is_point_reward") Integer isPointReward,
            @Field("prize_id") Integer prizeId,
            @Field("is_gift") Integer isGift,
            @Field("pin") Integer pin,
            @Field("spent") Integer spent,
            Callback<Response> callback
    );

}
