/*
 * Declares the survey endpoints as a Retrofit interface. Retrofit builds the implementation, sends
 * each request asynchronously, and passes the converted reply or the failure to the trailing
 * Callback, so a RestCallback subclass can be supplied. Reads use GET query parameters and writes
 * use form-encoded POST fields. Every method except the JSON postSurveyAnswer overload sends
 * system_key and user_id. Retrofit skips a null @Query or @Field value, so any optional Integer
 * passed as null is left out of the request entirely.
 */
package com.talvolio.samplemeapp.providers.interfaces;

import com.talvolio.samplemeapp.models.SMComment;
import com.talvolio.samplemeapp.models.SMCompletedSurvey;
import com.talvolio.samplemeapp.models.SMCompletedSurveyApiResponse;
import com.talvolio.samplemeapp.models.SMImageWrapper;
import com.talvolio.samplemeapp.models.SMLocation;
import com.talvolio.samplemeapp.models.SMLocationsApiResponse;
import com.talvolio.samplemeapp.models.SMReward;
import com.talvolio.samplemeapp.models.SMSurveyAnswerApiRequest;
import com.talvolio.samplemeapp.models.SMSurveyApiResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;

public interface SurveyInterface {

    /**
     * The location, comment and image ids are independent filters; pass null for any not needed
     * and it never reaches the URL.
     */
    @GET("/survey/comments/")
    void getComments(
            @Query("system_key") String systemKey,
            @Query("user_id") Integer userId,
            @Query("location_id") Integer locationId,
            @Query("comment_id") Integer commentId,
            @Query("image_id") Integer imageId,
            Callback<List<SMComment>> callback
    );

    /**
     * The parameters are boxed Integers rather than ints, so a caller can drop for_friends,
     * for_all or limit by passing null. The reply is a wrapper object, not a bare list.
     */
    @GET("/survey/complete_surveys/")
    void getCompleteSurveys(
            @Query("system_key") String systemKey,
            @Query("user_id") Integer userId,
            @Query("my_id") Integer myId,
            @Query("for_friends") Integer forFriends,
            @Query("for_all") Integer forAll,
            @Query("limit") Integer limit,
            Callback<SMCompletedSurveyApiResponse> callback
    );

    /**
     * location_filter is a free String passed as given; the reply body is converted straight into
     * a list of SMLocation.
     */
    @GET("/survey/filtered_locations/")
    void getFilteredLocations(
            @Query("system_key") String systemKey,
            @Query("user_id") Integer userId,
            @Query("location_filter") String locationFilter,
            Callback<List<SMLocation>> callback
    );

    @GET("/survey/location_surveys/")
    void getLocationCompletedSurveys(
            @Query("system_key") String systemKey,
            @Query("user_id") Integer userId,
            @Query("location_id") Integer locationId,
            Callback<List<SMCompletedSurvey>> callback
    );

    /**
     * Returns a wrapper response rather than a list; review_id, comment_id and image_id are each
     * optional and are omitted when null.
     */
    @GET("/survey/locations/")
    void getLocations(
            @Query("system_key") String systemKey,
            @Query("user_id") Integer userId,
            @Query("review_id") Integer reviewId,
            @Query("comment_id") Integer commentId,
            @Query("image_id") Integer imageId,
            Callback<SMLocationsApiResponse> callback
    );

    @GET("/survey/surveys/")
    void getSurveys(
            @Query("system_key") String systemKey,
            @Query("user_id") Integer userId,
            @Query("survey_id") Integer surveyId,
            Callback<SMSurveyApiResponse> callback
    );

    /**
     * Callback<Response> receives the raw HTTP response with no body conversion, leaving the
     * caller only the status and bytes. A null parent_id or other id is left out of the form.
     */
    @POST("/survey/comment/")
    @FormUrlEncoded
    void postComment(
            @Field("system_key") String systemKey,
            @Field("user_id") Integer userId,
            @Field("comment") String comment,
            @Field("parent_id") Integer parentId,
            @Field("location_id") Integer locationId,
            @Field("survey_id") Integer surveyId,
            @Field("image_id") Integer imageId,
            Callback<Response> callback
    );

    /**
     * Takes the same fields as postHelpful and differs only in path; the caller supplies is_image
     * as an Integer field.
     */
    @POST("/survey/flag_review/")
    @FormUrlEncoded
    void postFlagged(
            @Field("system_key") String systemKey,
            @Field("user_id") Integer userId,
            @Field("review_id") Integer reviewId,
            @Field("is_image") Integer isImage,
            Callback<Response> callback
    );

    @POST("/survey/helpful_review/")
    @FormUrlEncoded
    void postHelpful(
            @Field("system_key") String systemKey,
            @Field("user_id") Integer userId,
            @Field("review_id") Integer reviewId,
            @Field("is_image") Integer isImage,
            Callback<Response> callback
    );

    /**
     * Unlike the other form posts, the reply here is converted into a list of SMLocation rather
     * than returned raw.
     */
    @POST("/survey/location_like/")
    @FormUrlEncoded
    void postLikeStatus(
            @Field("system_key") String systemKey,
            @Field("user_id") Integer userId,
            @Field("location_id") Integer locationId,
            @Field("like_status") Integer likeStatus,
            Callback<List<SMLocation>> callback
    );

    /**
     * The picture travels as a String form field, so the caller must turn it into text first. Its
     * size then adds directly to the URL-encoded body.
     */
    @POST("/survey/location_pic/")
    @FormUrlEncoded
    void postLocationImage(
            @Field("system_key") String systemKey,
            @Field("user_id") Integer userId,
            @Field("location_id") Integer locationId,
            @Field("image") String image,
            Callback<SMImageWrapper> callback
    );

    @POST("/survey/reward_choice/")
    @FormUrlEncoded
    void postRewardChoice(
            @Field("system_key") String systemKey,
            @Field("user_id") Integer userId,
            @Field("survey_id") Integer surveyId,
            @Field("reward_id") Integer rewardId,
            @Field("reward_is_system") Integer rewardIsSystem,
            Callback<Response> callback
    );

    /**
     * Same String image field as postLocationImage but with no location_id; the reply is converted
     * to SMImageWrapper.
     */
    @POST("/survey/share_pic/")
    @FormUrlEncoded
    void postShareImage(
            @Field("system_key") String systemKey,
            @Field("user_id") Integer userId,
            @Field("image") String image,
            Callback<SMImageWrapper> callback
    );

    @POST("/survey/share/")
    @FormUrlEncoded
    void postShared(
            @Field("system_key") String systemKey,
            @Field("user_id") Integer userId,
            @Field("review_id") Integer reviewId,
            @Field("location_id") Integer locationId,
            @Field("survey_id") Integer surveyId,
            @Field("image_id") Integer imageId,
            Callback<Response> callback
    );

    /**
     * JSON overload: the whole answer is serialized as one SMSurveyAnswerApiRequest body, and the
     * explicit header marks it as JSON. It sends no separate system_key or user_id parameters.
     */
    @Headers({
            "Content-Type: application/json"
    })
    @POST("/survey/survey_answer/")
    void postSurveyAnswer(
        @Body SMSurveyAnswerApiRequest answerApiRequest,
        Callback<SMReward> surveyRewardCallback
    );

    /**
     * Form overload with six fixed answer slots, answers[0] to answers[5]. To send three answers,
     * fill slots 0 to 2 and pass null for ids and answers 4 to 6 so those fields are omitted. A
     * seventh answer cannot be sent through this overload.
     */
    @POST("/survey/survey_answer/")
    @FormUrlEncoded
    void postSurveyAnswer(
            @Field("system_key") String systemKey,
            @Field("user_id") Integer userId,
            @Field("survey_id") Integer surveyId,
            @Field("first_rating") Integer firstRating,
            @Field("second_rating") Integer secondRating,
            @Field("third_rating") Integer thirdRating,
            @Field("comment") String surveyComment,
            @Field("answers[0][question_id]") Integer questionId1,
            @Field("answers[0][answer]") Integer questionAnswer1,
            @Field("answers[1][question_id]") Integer questionId2,
            @Field("answers[1][answer]") Integer questionAnswer2,
            @Field("answers[2][question_id]") Integer questionId3,
            @Field("answers[2][answer]") Integer questionAnswer3,
            @Field("answers[3][question_id]") Integer questionId4,
            @Field("answers[3][answer]") Integer questionAnswer4,
            @Field("answers[4][question_id]") Integer questionId5,
            @Field("answers[4][answer]") Integer questionAnswer5,
            @Field("answers[5][question_id]") Integer questionId6,
            @Field("answers[5][answer]") Integer questionAnswer6,
            Callback<SMReward> callback
    );

}
