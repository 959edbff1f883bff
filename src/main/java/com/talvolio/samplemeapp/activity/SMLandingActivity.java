/*
 * Runs a Facebook login at startup and turns its result into a user profile before choosing the
 * next screen. A click logs out and starts a new login. The callback manager, fed from
 * onActivityResult, reports the outcome. A success shows the progress dialog and requests the
 * profile, which is parsed into user and fbCountry. Friend ids are then fetched page by page into
 * fbFriends, and after the last page the user lookup decides between the registration screen and
 * the home screen. Graph and API failures reset the login state, restore the button and show an
 * alert.
 */
package com.talvolio.samplemeapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.talvolio.samplemeapp.R;
import com.talvolio.samplemeapp.models.SMCategory;
import com.talvolio.samplemeapp.models.SMCountry;
import com.talvolio.samplemeapp.models.SMUser;
import com.talvolio.samplemeapp.models.SMUserApiResponse;
import com.talvolio.samplemeapp.providers.RestCallback;
import com.talvolio.samplemeapp.providers.RestError;
import com.talvolio.samplemeapp.providers.UserApiService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.client.Response;

public class SMLandingActivity extends Activity implements View.OnClickListener{

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Created in setUpFbLogin during onCreate, so it exists before onActivityResult forwards a
     * login result to it.
     */
    CallbackManager fbCallbackManager;

    private ProgressDialog progressIndicator;
    /**
     * Filled only by parceAndSaveFbUserResponse; checkUserExists, setUserCountry and
     * pushSetupProfile all read it afterwards.
     */
    private SMUser user;
    private List<SMCountry> countries;
    private List<SMCategory> categories;
    /**
     * The country name from the Facebook location; it is kept apart from user until the API's
     * country list arrives and setUserCountry can match it.
     */
    private String fbCountry;
    /**
     * Collects friend ids across every page of the friends request; it is cleared only when the
     * login button is shown again.
     */
    private ArrayList<String> fbFriends;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing_activity);

        // Not cancelable, so it stays up through the whole request chain; showFbError and both
        // lookup callbacks dismiss it.
        progressIndicator = new ProgressDialog(getContext());
        progressIndicator.setCancelable(false);
        progressIndicator.setMessage("Loading...");
        initView();
        setUpFbLogin();
        // A stored user skips login: the button is made invisible and the home screen is opened at
        // once.
        if(UserApiService.sharedInstance().getMe(SMLandingActivity.this) != null) {
            findViewById(R.id.fb_login_btn).setAlpha(0);
            pushHomeScreen();
        }
    }

    private void pushHomeScreen(){
        Intent intent = new Intent(this, SMHomeScreenActivity.class);
        startActivity(intent);
    }

    private Context getContext(){
        return this;
    }

    private void setUpFbLogin(){
        fbCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Shown before the profile request and kept up until the user lookup finishes or
                // an error path dismisses it.
                progressIndicator.show();
                getFbUserInformation(loginResult.getAccessToken());
            }
            @Override
            public void onCancel() {
                // A cancelled login only brings the button back, with no alert.
                showLoginButton();
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("TAG",exception.getLocalizedMessage());
                showFbError();
            }
        });
    }

    /**
     * Undoes onClick: the button fades back in over 300 ms and is enabled again, and the friend
     * list and country are cleared so the next login starts empty.
     */
    private void showLoginButton(){
        fbFriends = new ArrayList<>();
        fbCountry = null;
        findViewById(R.id.fb_login_btn).animate().alpha(1.0f).setDuration(300);
        findViewById(R.id.fb_login_btn).setEnabled(true);
    }

    /**
     * Shared error path for login and Graph failures; the alert's OK button only closes it.
     */
    private void showFbError(){
        fbFriends = new ArrayList<>();
        fbCountry = null;
        progressIndicator.dismiss();
        showLoginButton();
        new AlertDialog.Builder(getContext())
                .setTitle("Facebook exception")
                .setMessage("Could not get the required information from Facebook! Please try again.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                )
                .show();
    }

    /**
     * Asynchronous profile request. The nested location{location} field is what
     * parceAndSaveFbUserResponse reads as location.location, and the picture is requested at 200
     * by 200.
     */
    private void getFbUserInformation(final AccessToken token){
        GraphRequest request = GraphRequest.newMeRequest(
                token,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {

                        // The friends paging starts only after the profile is parsed, which
                        // guarantees user is set when checkUserExists runs at the end of that
                        // chain.
                        if(response != null && response.getError() == null){
                            parceAndSaveFbUserResponse(object);
                            getFbFriends(token, null);
                        }
                        else{
                            showFbError();
                        }

                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender,birthday,picture.width(200).height(200),location{location}");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Recursive paging: a null nextPageRequest builds the first me/friends request. Each
     * successful page is parsed, then either the next page is requested with the same callback or,
     * after the last page, checkUserExists is called. An error on any page ends the chain through
     * showFbError.
     */
    private void getFbFriends(final AccessToken token, GraphRequest nextPageRequest){

        GraphRequest.Callback getFriendsCallBack = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if(response != null && response.getError() == null){
                    //save friends
                    parceAndSaveFbFriendsResponse(response.getJSONObject());
                    //get next page
                    GraphRequest nextRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                    if(nextRequest == null)
                        checkUserExists();
                    else
                        getFbFriends(token, nextRequest);
                }
                else{
                    showFbError();
                }
            }
        };

        GraphRequest req = nextPageRequest != null ? nextPageRequest : new GraphRequest(token, "me/friends");

        // Parameters are set only on the first request; a paged request from the SDK already
        // carries its own.
        if(nextPageRequest == null){
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id");
            parameters.putInt("limit", 5000);
            req.setParameters(parameters);
        }
        // The callback is attached to paged requests too, so each page continues the same chain.
        req.setCallback(getFriendsCallBack);
        req.setHttpMethod(HttpMethod.GET);
        req.executeAsync();

    }

    /**
     * Appends the ids of one page. A null page or a missing data array leaves the list unchanged
     * but still non-null. An exception ends the loop, and ids added before it remain.
     */
    private void parceAndSaveFbFriendsResponse(JSONObject pFriends){
        if (fbFriends == null) {
            fbFriends = new ArrayList<>();
        }

        if(pFriends == null || pFriends.isNull("data") )
            return;
        try{
            JSONArray friends = pFriends.getJSONArray("data");

            if(friends == null || friends.length() == 0)
                return;

            for (int i = 0; i < friends.length(); i++) {
                JSONObject f_obj = friends.getJSONObject(i);
                if(!f_obj.isNull("id"))
                    fbFriends.add(f_obj.getString("id"));
            }
        }catch(Exception pE){

        }
    }

    /**
     * Sends the Facebook id and every collected friend id. A success loads categories and
     * countries and matches the user's country. Then an exists value of 1 opens the home screen
     * and any other value opens registration. A failure restores the button and shows the API's
     * error details.
     */
    private void checkUserExists(){
        UserApiService.sharedInstance().getUser(
                this.user.getFacebook_id(),
                this.fbFriends,
                getContext(),
                new RestCallback<SMUserApiResponse>() {

            @Override
            public void success(SMUserApiResponse response, Response retrofitResponse) {
                progressIndicator.dismiss();
                categories = response.getCategories();
                countries = response.getCountries();
                setUserCountry(countries);

                if(response.getExists() != 1)
                    pushSetupProfile();
                else {
                    pushHomeScreen();
                }
            }

            @Override
            public void failure(RestError pRestError) {
                progressIndicator.dismiss();
                showLoginButton();
                new AlertDialog.Builder(getContext())
                        .setTitle("Api exception")
                        .setMessage(pRestError.errorDetails)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        )
                        .show();
            }
        });
    }

    /**
     * Matches names ignoring case and surrounding spaces. For example, fbCountry " france" becomes
     * "FRANCE" and matches a country named "France". The first match is stored, and no match
     * leaves the user's country unset.
     */
    private void setUserCountry(List<SMCountry> countries){
        if(countries == null || fbCountry == null)
            return;
        for(int i=0;i<countries.size();i++){
            SMCountry country = countries.get(i);
            if(fbCountry.toUpperCase().trim().equals(country.getName().toUpperCase().trim())) {
                this.user.setCountry(country);
                return;
            }
        }
    }

    private void initView(){
        setOnClickListeners();
    }

    private void setOnClickListeners(){
        findViewById(R.id.fb_login_btn).setOnClickListener(this);
    }

    /**
     * Hands the parsed user, the API lists and the friend ids to registration; the lists are cast
     * to Serializable so they can travel in the Intent.
     */
    private void pushSetupProfile(){
        Intent intent = new Intent(this, SMRegisterProfileActivity.class);
        intent.putExtra("UserKey", user);
        intent.putExtra("CategoriesKey", (Serializable)categories);
        intent.putExtra("CountriesKey", (Serializable)countries);
        intent.putExtra("FriendsKey", fbFriends);

        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Logging out first clears any current session, so every click runs a new login asking for
        // these permissions. The friends and location permissions back the requests made after
        // login.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(
                "public_profile", "email", "user_birthday", "user_friends", "user_location"));

        // Hidden and disabled while the login runs; showLoginButton reverses both.
        findViewById(R.id.fb_login_btn).animate().alpha(0).setDuration(300);
        findViewById(R.id.fb_login_btn).setEnabled(false);
    }

    /**
     * Builds a new SMUser field by field. Each field is read only when present and non-null, and a
     * JSONException leaves just that field null.
     */
    private void parceAndSaveFbUserResponse(JSONObject response){
        SMUser fbuser = new SMUser();

        if(!response.isNull("id"))
            try {
                fbuser.setFacebook_id(response.getString("id"));
            } catch (JSONException e) {
                fbuser.setFacebook_id(null);
            }

        if(!response.isNull("email"))
            try {
                fbuser.setEmail(response.getString("email"));
            } catch (JSONException e) {
                fbuser.setEmail(null);
            }

        if(!response.isNull("name"))
            try {
                fbuser.setName(response.getString("name"));
            } catch (JSONException e) {
                fbuser.setName(null);
            }

        if(!response.isNull("gender"))
            try {
                fbuser.setGender(response.getString("gender"));
            } catch (JSONException e) {
                fbuser.setGender(null);
            }

        if(!response.isNull("birthday"))
            try {
                String bd = response.getString("birthday");
                // Swaps the first two parts and pads each to two digits. For example, "3/7/1990"
                // gives "07/03/1990". Any count of parts other than three, such as "1990", gives a
                // null birthday.
                String[] bdComponents = bd.split("/");
                if(bdComponents.length != 3)
                    fbuser.setBirthday(null);
                else
                {
                    bd = bdComponents[1].length() == 2? bdComponents[1] +"/" : "0" + bdComponents[1] + "/";
                    bd += bdComponents[0].length() == 2 ? bdComponents[0] + "/" + bdComponents[2] : "0" + bdComponents[0] + "/" + bdComponents[2];
                    fbuser.setBirthday(bd);
                }
            } catch (JSONException e) {
                fbuser.setBirthday(null);
            }

        if(!response.isNull("picture"))
            try {
                JSONObject picture = response.getJSONObject("picture");
                // The URL is normally under picture.data; without data it is looked for on picture
                // itself.
                if(!picture.isNull("data"))
                    picture = picture.getJSONObject("data");
                if(!picture.isNull("url"))
                    fbuser.setProfile_img(picture.getString("url"));
            } catch (JSONException e) {
                fbuser.setProfile_img(null);
            }

        if(!response.isNull("location"))
            try {
                JSONObject location = response.getJSONObject("location");
                if(!location.isNull("location")){

                    location = location.getJSONObject("location");
                    // City and state are joined when both exist, e.g. "Austin" and "Texas" give
                    // "Austin, Texas". A city alone is used as is, and no city gives null.
                    fbuser.setCity(!location.isNull("city") ? !location.isNull("state") ? location.getString("city") + ", " + location.getString("state") : location.getString("city") : null);
                    fbCountry = !location.isNull("country") ? location.getString("country") : null;

                }
            } catch (JSONException e) {
                fbuser.setCity(null);
                fbCountry = null;
            }

        // Replaces the whole user, so nothing from an earlier login carries over.
        this.user = fbuser;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the login activity's result to the SDK; without this the FacebookCallback would
        // never be called.
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
