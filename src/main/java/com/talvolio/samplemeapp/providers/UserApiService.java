/*
 * Wraps a Retrofit REST interface behind one process-wide instance and keeps the signed-in user
 * and several lookup lists as JSON in the private "SampleMeKey" preferences file. Most network
 * methods first load the current user with getMe and send that user's id. If no user is stored,
 * they return without making a request or calling back. Successful responses are often written
 * back to preferences before the caller's callback runs, so later cache reads see them. Update and
 * prize calls show a non-cancelable progress dialog and report failures in an alert, which needs a
 * Context that can show windows. A user must be stored by getUser or registerUser before the
 * user-gated calls do anything.
 */
package com.talvolio.samplemeapp.providers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talvolio.samplemeapp.BuildConfig;
import com.talvolio.samplemeapp.models.SMCategory;
import com.talvolio.samplemeapp.models.SMCountry;
import com.talvolio.samplemeapp.models.SMFriend;
import com.talvolio.samplemeapp.models.SMFriendsResponse;
import com.talvolio.samplemeapp.models.SMPoint;
import com.talvolio.samplemeapp.models.SMPointCountApiResponse;
import com.talvolio.samplemeapp.models.SMPrize;
import com.talvolio.samplemeapp.models.SMPrizesResponse;
import com.talvolio.samplemeapp.models.SMUser;
import com.talvolio.samplemeapp.models.SMUserApiResponse;
import com.talvolio.samplemeapp.providers.interfaces.UserInterface;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Client;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * Holds no per-user state in memory. Everything that survives between calls is in the
 * "SampleMeKey" preferences file, which logout wipes as a whole.
 */
public class UserApiService {

    /**
     * Created lazily on the first sharedInstance call and never replaced, so the Client passed
     * then is the one every later call uses.
     */
    private static UserApiService singleton = null;

    /**
     * Every key below lives in the same preferences file as the activity timestamps written by
     * startTrackingActivity, so an activity name equal to one of these strings would overwrite
     * that entry.
     */
    private static final String kTokenSharedPreferencesKey = "accessTokenSharedPreferencesKey";
    private static final String kTokenAppVersionSharedPreferencesKey = "accessTokenAppVersionSharedPreferencesKey";
    private static final String kPrizesDataSharedPreferencesKey = "prizesDataSharedPreferencesKey";
    private static final String kCategoriesSharedPreferencesKey = "categoriesSharedPreferencesKey";
    private static final String kCountriesSharedPreferencesKey = "countriesSharedPreferencesKey";
    private static final String kCurrentUserSharedPreferencesKey = "currentUserSharedPreferencesKey";
    private static final String kSurveyDataSharedPreferencesKey = "surveyDataSharedPreferencesKey";
    private static final String kFriendsDataSharedPreferencesKey = "friendsDataSharedPreferencesKey";
    private static final String kPointsSharedPreferencesKey = "pointsSharedPreferencesKey";
    private static final String kTotalPointsSharedPreferencesKey = "totalPointsSharedPreferencesKey";

    /**
     * Retrofit-generated proxy for UserInterface. Each call here passes a callback, so the result
     * arrives asynchronously rather than as a return value.
     */
    private UserInterface apiService;

    /**
     * Only fields marked with Gson's Expose annotation travel in API requests and responses, and
     * dates must match the pattern given. The cache methods further down use a plain Gson, so
     * stored JSON can hold more fields than the server sent.
     */
    private UserApiService(Client client) {
        // Creates and configures a REST adapter
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setLogLevel(BuildConfig.RETROFIT_LOG_LEVEL)
                .setEndpoint("https://api.rewardhub.example")
                .setConverter(new GsonConverter(gson));
        // With a null client, Retrofit picks its default HTTP client. Otherwise the given client
        // carries every request.
        if (client != null) {
            builder.setClient(client);
        }
        RestAdapter restAdapter = builder.build();

        // Create service implementation specified by interface
        apiService = restAdapter.create(UserInterface.class);
    }

    /**
     * Passes null, so after the first call this always returns the instance built earlier, with
     * whatever client it was given.
     */
    public static UserApiService sharedInstance() {
        return sharedInstance(null);
    }

    /**
     * Synchronized so two threads racing on first access cannot build two adapters and lose one
     * assignment.
     */
    public static synchronized UserApiService sharedInstance(Client client) {
        if (singleton == null) {
            singleton = new UserApiService(client);
        }
        return singleton;
    }

    /**
     * Fetches the category list for the stored user. If the callback, the stored user or the
     * context is missing, the method returns and the callback is never invoked.
     */
    public void getCategories(final Context context, final RestCallback<List<SMCategory>> callback) {
        SMUser me = UserApiService.sharedInstance().getMe(context);
        if (callback != null && me != null && context != null) {
            apiService.getCategories("testKey", me.getUser_id(), new RestCallback<List<SMCategory>>() {
                @Override
                public void success(List<SMCategory> smCategories, Response response) {
                    // A null or empty reply is passed on to the caller but leaves the previous
                    // cached list in place instead of overwriting it.
                    if (smCategories != null && smCategories.size() > 0) {
                        setCachedCategories(smCategories, context);
                    }
                    callback.success(smCategories, response);
                }

                @Override
                public void failure(RestError apiError) {
                    callback.failure(apiError);
                }
            });
        }
    }

    /**
     * Same flow as getCategories, for countries. An empty reply reaches the callback but does not
     * replace the cached countries.
     */
    public void getCountries(final Context context, final RestCallback<List<SMCountry>> callback) {
        SMUser me = UserApiService.sharedInstance().getMe(context);
        if (callback != null && me != null && context != null) {
            apiService.getCountries("testKey", me.getUser_id(), new RestCallback<List<SMCountry>>() {
                @Override
                public void success(List<SMCountry> smCountries, Response response) {
                    if (smCountries != null && smCountries.size() > 0) {
                        setCachedCountries(smCountries, context);
                    }
                    callback.success(smCountries, response);
                }

                @Override
                public void failure(RestError apiError) {
                    callback.failure(apiError);
                }
            });
        }
    }

    /**
     * Sends the user's category selection. On success the given user object becomes the stored
     * current user. On failure the error goes only to an alert, and the callback is invoked only
     * for success.
     */
    public void updateCategories(final SMUser user, final Context context, final Callback<Response> callback) {
        if (callback != null && user != null && context != null) {
            final ProgressDialog progress = new ProgressDialog(context);
            progress.setMessage("Updating...");
            progress.setCancelable(false);
            progress.show();
            apiService.updateCategories("testKey", user.getUser_id(), user.getCategories(), new RestCallback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    // Storing the user before dismissing and calling back means the callback can
                    // already read the new categories through getMe.
                    setMe(user, context);
                    progress.dismiss();
                    callback.success(response, response2);
                }

                @Override
                public void failure(RestError apiError) {
                    progress.dismiss();
                    // The alert shows the server's errorDetails text and is closed by its OK
                    // button. The dialog is built on the same Context as the progress dialog.
                    new AlertDialog.Builder(context)
                            .setTitle("Api exception")
                            .setMessage(apiError.errorDetails)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
        }
    }

    /**
     * Sends country id, city, street and postal code for the user. getCountry() is dereferenced,
     * so the user must carry a country. Success stores the user as current, the same as
     * updateCategories.
     */
    public void updateAddress(final SMUser user, final Context context, final Callback<Response> callback) {
        if (callback != null && user != null && context != null) {
            final ProgressDialog progress = new ProgressDialog(context);
            progress.setMessage("Updating...");
            progress.setCancelable(false);
            progress.show();
            apiService.updateAddress("testKey", user.getUser_id(), user.getCountry().getCountry_id(), user.getCity(), user.getStreet(), user.getPostal_code(), new RestCallback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    setMe(user, context);
                    progress.dismiss();
                    callback.success(response, response2);
                }

                @Override
                public void failure(RestError apiError) {
                    progress.dismiss();
                    new AlertDialog.Builder(context)
                            .setTitle("Api exception")
                            .setMessage(apiError.errorDetails)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
        }
    }

    /**
     * Sends the user's privacy flag. Unlike the other updates, the flag comes first in the
     * argument list. Success persists the whole user object locally.
     */
    public void updatePrivacy(final SMUser user, final Context context, final Callback<Response> callback) {
        if (callback != null && user != null && context != null) {
            final ProgressDialog progress = new ProgressDialog(context);
            progress.setMessage("Updating...");
            progress.setCancelable(false);
            progress.show();
            apiService.updatePrivacy(user.getIs_private(), "testKey", user.getUser_id(), new RestCallback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    setMe(user, context);
                    progress.dismiss();
                    callback.success(response, response2);
                }

                @Override
                public void failure(RestError apiError) {
                    progress.dismiss();
                    new AlertDialog.Builder(context)
                            .setTitle("Api exception")
                            .setMessage(apiError.errorDetails)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
        }
    }

    /**
     * Looks up the account by Facebook id together with the device's ANDROID_ID and the friend
     * ids. There is no getMe gate here, so it works before anyone is stored.
     */
    public void getUser(final String facebook_id, final List<String> fb_friends, final Context context, final RestCallback<SMUserApiResponse> callback) {
        if (callback != null) {
            apiService.getUser("testKey", facebook_id, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), fb_friends, new RestCallback<SMUserApiResponse>() {
                @Override
                public void success(SMUserApiResponse smUserApiResponse, Response response) {
                    // The category and country caches are overwritten with whatever the response
                    // holds, even an empty list, unlike getCategories and getCountries.
                    setCachedCategories(smUserApiResponse.getCategories(), context);
                    setCachedCountries(smUserApiResponse.getCountries(), context);
                    // The user is stored only when exists equals 1. For any other value nothing is
                    // stored, and getMe keeps returning null until registerUser succeeds.
                    if (smUserApiResponse.getExists() == 1) {
                        setMe(smUserApiResponse.getUser(), context);
                    }
                    callback.success(smUserApiResponse, response);
                }

                @Override
                public void failure(RestError apiError) {
                    callback.failure(apiError);
                }
            });
        }
    }

    /**
     * Registers the push token for platform "android" and this device id. Only success records the
     * token together with the current VERSION_CODE. On failure nothing changes, so the previously
     * saved token and version remain.
     */
    public void updatePushToken(final String token, final Context context) {
        apiService.updateToken(token, "android", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), new RestCallback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                context.getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE).edit()
                        .putString(kTokenSharedPreferencesKey, token)
                        .putInt(kTokenAppVersionSharedPreferencesKey, BuildConfig.VERSION_CODE).commit();
            }

            @Override
            public void failure(RestError apiError) {

            }
        });
    }

    /**
     * Returns the token saved by updatePushToken, or an empty string when no successful
     * registration has been recorded since install or the last logout.
     */
    public String getPushToken(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE);
        String registrationId = mPrefs.getString(kTokenSharedPreferencesKey, "");
        return registrationId;
    }

    /**
     * Returns the VERSION_CODE saved with the token, or Integer.MIN_VALUE when none was saved.
     * Android version codes are positive, so the sentinel cannot match the running build and
     * signals that the token should be sent again.
     */
    public int getPushRegisteredAppVersion(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE);
        int registeredVersion = mPrefs.getInt(kTokenAppVersionSharedPreferencesKey, Integer.MIN_VALUE);
        return registeredVersion;
    }

    /**
     * Sends the full profile together with the device id and friend ids. user.getCountry() is
     * dereferenced, so a country must be set. The callback receives the caller's own user object,
     * now with the server-assigned id, not the server's user.
     */
    public void registerUser(final SMUser user, List<String> fb_friends, final Context context, final RestCallback<SMUser> callback) {
        if (callback != null) {
            apiService.registerUser(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), "testKey", user.getFacebook_id(), user.getName(), user.getEmail(), user.getGender(), user.getCountry().getCountry_id(), user.getCity(), user.getStreet(), user.getPostal_code(), user.getProfile_img(), user.getBirthday(), user.getCategories(), fb_friends, new RestCallback<SMUserApiResponse>() {
                @Override
                public void success(SMUserApiResponse smUserApiResponse, Response response) {
                    // getMe treats a stored user without a user_id as absent. Copying the new id
                    // in before setMe is therefore what makes the registered user visible to every
                    // gated method.
                    user.setUser_id(smUserApiResponse.getUser().getUser_id());
                    setMe(user, context);
                    setCachedCategories(smUserApiResponse.getCategories(), context);
                    setCachedCountries(smUserApiResponse.getCountries(), context);
                    callback.success(user, response);
                }

                @Override
                public void failure(RestError apiError) {
                    callback.failure(apiError);
                }
            });
        }
    }

    /**
     * Clears the whole preferences file: current user, all caches, the push token and its version,
     * and any open activity timestamps. Afterwards getMe returns null, so every user-gated call
     * becomes a no-op.
     */
    public void logout(final Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE);
        mPrefs.edit().clear().commit();
    }

    /**
     * Records a start time in epoch milliseconds under the activity name with the object id
     * appended. For example, "video" with id 12 uses key "video12", and a null id uses "video".
     * Starting the same key again replaces the earlier time.
     */
    public void startTrackingActivity(String activity, Integer object_id, final Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE);
        String key = activity;
        if (object_id != null) {
            key += object_id.toString();
        }
        mPrefs.edit().putLong(key, (new Date()).getTime()).commit();
    }

    /**
     * Ends a timing started by startTrackingActivity with the same activity and id, and reports
     * the elapsed minutes. If no start time is stored, nothing is sent.
     */
    public void logActivity(String activity, Integer object_id, final Context context) {
        SMUser me = UserApiService.sharedInstance().getMe(context);
        if (me != null && activity != null) {
            SharedPreferences mPrefs = context.getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE);
            String key = activity;
            if (object_id != null) {
                key += object_id.toString();
            }
            // A missing key reads as 0, and 0 is taken to mean the activity was never started.
            Long millis = mPrefs.getLong(key, 0);
            if (millis != 0) {
                Long newMilis = (new Date()).getTime();
                // Both times are floored to whole minutes before subtracting. For example, a start
                // of 120000 ms (minute 2) and a current time of 245000 ms (minute 4) give 2, while
                // a start of 170000 and an end of 185000 give 3 - 2 = 1 even though only 15
                // seconds passed.
                Long diff = newMilis / (60 * 1000) - millis / (60 * 1000);
                // Two readings in the same minute give 0, and a clock moved backwards gives a
                // negative value. Both are raised to 1, so the server never receives less than one
                // minute.
                if (diff <= 0) {
                    diff = new Long(1);
                }
                // The start time is removed before the request is sent, so a repeated logActivity
                // without a new start sends nothing. The removal stays even if the request then
                // fails.
                mPrefs.edit().remove(key).commit();
                // The result is not used, so failures are silently dropped.
                apiService.logActivity("testKey", me.getUser_id(), diff.intValue(), activity, object_id, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {

                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
        }
    }

    /**
     * Sends one named action for the stored user. object_id may be null and is passed through
     * unchanged. Both success and failure are ignored.
     */
    public void logAction(String action, Integer object_id, final Context context) {
        SMUser me = UserApiService.sharedInstance().getMe(context);
        if (me != null && action != null) {
            apiService.logAction("testKey", me.getUser_id(), action, object_id, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {

                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    /**
     * Redeems a prize for the stored user. pin and spent_amount are sent as given, null included.
     * The callback is invoked only on success, while failures go to an alert.
     */
    public void usePrize(SMPrize prize, Integer pin, Integer spent_amount, final Context context, final RestCallback<Response> callback) {
        SMUser me = UserApiService.sharedInstance().getMe(context);
        if (me != null && prize != null) {
            final ProgressDialog progress = new ProgressDialog(context);
            progress.setMessage("Updating...");
            progress.setCancelable(false);
            progress.show();
            // The flag after the reward id is 1 only when the prize's user string has visible
            // characters. For example, "  " trims to length 0 and sends 0.
            apiService.usePrize("testKey", me.getUser_id(), prize.getIs_point_reward(), prize.getReward_id(), (prize.getUser() != null && prize.getUser().trim().length() > 0) ? 1 : 0, pin, spent_amount, new RestCallback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    progress.dismiss();
                    callback.success(response, response2);
                }

                @Override
                public void failure(RestError apiError) {
                    progress.dismiss();
                    new AlertDialog.Builder(context)
                            .setTitle("Api exception")
                            .setMessage(apiError.errorDetails)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
        }
    }

    /**
     * Shares a prize with a friend, identified by the friend's id. It requires a stored user, the
     * prize and the friend, and otherwise returns silently. Success and failure are handled the
     * same way as in usePrize.
     */
    public void sharePrize(SMPrize prize, SMFriend friend, final Context context, final RestCallback<Response> callback) {
        SMUser me = UserApiService.sharedInstance().getMe(context);
        if (me != null && prize != null && friend != null) {
            final ProgressDialog progress = new ProgressDialog(context);
            progress.setMessage("Sharing...");
            progress.setCancelable(false);
            progress.show();
            apiService.sharePrize("testKey", me.getUser_id(), prize.getIs_point_reward(), prize.getReward_id(), friend.getFriend_id(), new RestCallback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    progress.dismiss();
                    callback.success(response, response2);
                }

                @Override
                public void failure(RestError apiError) {
                    progress.dismiss();
                    new AlertDialog.Builder(context)
                            .setTitle("Api exception")
                            .setMessage(apiError.errorDetails)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
        }
    }

    /**
     * Reports entering or leaving a beacon, identified by uid, major and minor. Nothing is sent
     * unless the stored user and all four arguments are non-null. is_enter is sent as 1 or 0, and
     * the reply is not used.
     */
    public void postBeaconActivity(String uid, Integer major, Integer minor, Boolean is_enter, final Context context) {
        SMUser me = UserApiService.sharedInstance().getMe(context);
        if (me != null && uid != null && major != null && minor != null && is_enter != null) {
            apiService.postBeaconActivity("testKey", me.getUser_id(), uid, major, minor, is_enter ? 1 : 0, new RestCallback<Response>() {
                @Override
                public void success(Response response, Response response2) {

                }
            });
        }
    }

    /**
     * The dialog is always created, but it is shown and dismissed only when withProgress is true,
     * so background refreshes stay invisible.
     */
    public void getActivePrizes(final Boolean withProgress, final Context context, final RestCallback<List<SMPrize>> callback) {
        SMUser me = UserApiService.sharedInstance().getMe(context);
        if (me != null) {
            final ProgressDialog progress = new ProgressDialog(context);
            progress.setMessage("Fetching...");
            progress.setCancelable(false);
            if (withProgress) {
                progress.show();
            }
            apiService.getPrizes("testKey", me.getUser_id(), new RestCallback<SMPrizesResponse>() {
                @Override
                public void success(SMPrizesResponse smPrizes, Response response) {
                    if (withProgress) {
                        progress.dismiss();
                    }
                    // A null response or a null list is replaced with an empty list, so the
                    // callback never receives null. The empty list is also cached, and
                    // getCachedPrizes then returns null.
                    if (smPrizes == null || smPrizes.getPrizes() == null) {
                        smPrizes = new SMPrizesResponse();
                        smPrizes.setPrizes(new ArrayList<SMPrize>());
                    }
                    // At most the first 40 prizes are cached. For example, 55 fetched prizes leave
                    // 40 in the cache while the callback still receives all 55. The sublist is
                    // serialized at once, so the cache does not stay tied to the response list.
                    setCachedPrizes((smPrizes.getPrizes().size() > 40) ? smPrizes.getPrizes().subList(0, 40) : smPrizes.getPrizes(), context);
                    callback.success(smPrizes.getPrizes(), response);
                }

                @Override
                public void failure(RestError apiError) {
                    // The alert appears only when progress was shown. callback.failure runs in
                    // both cases.
                    if (withProgress) {
                        progress.dismiss();
                        new AlertDialog.Builder(context)
                                .setTitle("Api exception")
                                .setMessage(apiError.errorDetails)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                    callback.failure(apiError);
                }
            });
        }
    }

    /**
     * Same flow as getActivePrizes, for friends: a null list becomes empty, at most the first 40
     * are cached, and the callback gets the full list.
     */
    public void getFriends(final Boolean withProgress, final Context context, final RestCallback<List<SMFriend>> callback) {
        SMUser me = UserApiService.sharedInstance().getMe(context);
        if (me != null) {
            final ProgressDialog progress = new ProgressDialog(context);
            progress.setMessage("Fetching...");
            progress.setCancelable(false);
            if (withProgress) {
                progress.show();
            }
            apiService.getFriends("testKey", me.getUser_id(), new RestCallback<SMFriendsResponse>() {
                @Override
                public void success(SMFriendsResponse smFriends, Response response) {
                    if (withProgress) {
                        progress.dismiss();
                    }
                    if (smFriends == null || smFriends.getFriends() == null) {
                        smFriends = new SMFriendsResponse();
                        smFriends.setFriends(new ArrayList<SMFriend>());
                    }
                    setCachedFriends((smFriends.getFriends().size() > 40) ? smFriends.getFriends().subList(0, 40) : smFriends.getFriends(), context);
                    callback.success(smFriends.getFriends(), response);
                }

                @Override
                public void failure(RestError apiError) {
                    if (withProgress) {
                        progress.dismiss();
                        new AlertDialog.Builder(context)
                                .setTitle("Api exception")
                                .setMessage(apiError.errorDetails)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                    callback.failure(apiError);
                }
            });
        }
    }

    /*
     * Sample ME
     */
    public SMUser getMe(Context context) {
        // Deserializes the stored user on every call, so each call returns a new object. Changes
        // to it are not saved until setMe is called. A stored user with a null user_id is reported
        // as null, and every gated method in this class depends on that test.
        SharedPreferences mPrefs = context.getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = mPrefs.getString(kCurrentUserSharedPreferencesKey, "");
        SMUser smUser = gson.fromJson(json, SMUser.class);
        if (smUser == null || smUser.getUser_id() == null) {
            smUser = null;
        }
        return smUser;
    }

    public void setMe(SMUser smUser, Context context) {

        // Overwrites the stored user using a plain Gson, so fields without the Expose annotation
        // are saved too. commit writes synchronously before the method returns.
        SharedPreferences mPrefs = context.getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(smUser);
        prefsEditor.putString(UserApiService.kCurrentUserSharedPreferencesKey, json);
        prefsEditor.commit();
    }

    /*
     * Point count
     */
    public void getMyPointCount(final Context context, final RestCallback<Integer> callback) {
        // Returns only the point_count field of the response. The value is not written to the
        // total-points cache.
        SMUser me = UserApiService.sharedInstance().getMe(context);
        if (callback != null && me != null) {
            apiService.getPointCount("testKey", me.getUser_id(), new RestCallback<SMPointCountApiResponse>() {
                @Override
                public void success(SMPointCountApiResponse smPointCountApiResponse, Response response) {
                    callback.success(smPointCountApiResponse.getPoint_count(), response);
                }

                @Override
                public void failure(RestError apiError) {
                    callback.failure(apiError);
                }
            });
        }
    }

    public void getPointsForUser(Integer user_id, final Boolean withProgress, final Context context, final RestCallback<List<SMPoint>> callback) {

        // A null user_id means the stored user. If no user is stored either, the method does
        // nothing and the callback is never invoked.
        Integer l_user = user_id;
        if (l_user == null) {
            SMUser me = UserApiService.sharedInstance().getMe(context);
            if (me != null) {
                l_user = me.getUser_id();
            } else {
                l_user = null;
            }
        }

        if (callback != null && l_user != null) {
            // dismiss runs in both branches whether or not the dialog was shown.
            final ProgressDialog progress = new ProgressDialog(context);
            progress.setMessage("Answering...");
            progress.setCancelable(false);
            if (withProgress) {
                progress.show();
            }
            apiService.getPointsForUser("testKey", l_user, new RestCallback<List<SMPoint>>() {
                @Override
                public void success(List<SMPoint> points, Response response) {
                    progress.dismiss();
                    callback.success(points, response);
                }

                @Override
                public void failure(RestError apiError) {
                    progress.dismiss();
                    // Failure is reported exactly once: in an alert when progress was shown, and
                    // to callback.failure otherwise.
                    if (withProgress) {
                        new AlertDialog.Builder(context)
                                .setTitle("Api exception")
                                .setMessage(apiError.errorDetails)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        callback.failure(apiError);
                    }
                }
            });
        }
    }

    /*
     * Cached objects management
     */
    public void setCachedCountries(List<SMCountry> countries, Context context) {

        // All cache setters follow this pattern: serialize the list with a plain Gson and commit
        // synchronously under that list's own key.
        SharedPreferences mPrefs = context.getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(countries);
        prefsEditor.putString(UserApiService.kCountriesSharedPreferencesKey, json);
        prefsEditor.commit();
    }

    /**
     * The TypeToken keeps the element type through erasure, so Gson builds SMCountry objects
     * rather than generic maps. Both a missing entry and an empty list come back as null, so
     * callers only need one check.
     */
    public List<SMCountry> getCachedCountries(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = mPrefs.getString(kCountriesSharedPreferencesKey, "");
        Type type = new TypeToken<List<SMCountry>>() {
        }.getType();
        List<SMCountry> countries = gson.fromJson(json, type);
        if (countries == null || countries.size() == 0) {
            countries = null;
        }
        return countries;
    }

    /**
     * Overwrites the category cache. getUser and registerUser call it with whatever the response
     * holds, and getCategories calls it only with a non-empty list.
     */
    public void setCachedCategories(List<SMCategory> categories, Context context) {

        SharedPreferences mPrefs = context.getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(categories);
        prefsEditor.putString(UserApiService.kCategoriesSharedPreferencesKey, json);
        prefsEditor.commit();
    }

    /**
     * Returns null for a missing or empty cache, never an empty list.
     */
    public List<SMCategory> getCachedCategories(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = mPrefs.getString(kCategoriesSharedPreferencesKey, "");
        Type type = new TypeToken<List<SMCategory>>() {
        }.getType();
        List<SMCategory> categories = gson.fromJson(json, type);
        if (categories == null || categories.size() == 0) {
            categories = null;
        }
        return categories;
    }

    /**
     * Stores the point list under its own key. The total, written by setCachedTotalPoints, is kept
     * under a separate key.
     */
    public void setCachedPoints(List<SMPoint> points, Context context) {

        SharedPreferences mPrefs = context.getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(points);
        prefsEditor.putString(UserApiService.kPointsSharedPreferencesKey, json);
        prefsEditor.commit();
    }

    /**
     * Same read-and-normalize pattern as getCachedCountries. An empty stored list reads back as
     * null.
     */
    public List<SMPoint> getCachedPoints(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = mPrefs.getString(kPointsSharedPreferencesKey, "");
        Type type = new TypeToken<List<SMPoint>>() {
        }.getType();
        List<SMPoint> points = gson.fromJson(json, type);
        if (points == null || points.size() == 0) {
            points = null;
        }
        return points;
    }

    /**
     * getActivePrizes passes at most 40 prizes here.
     */
    public void setCachedPrizes(List<SMPrize> prizes, Context context) {

        SharedPreferences mPrefs = context.getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(prizes);
        prefsEditor.putString(kPrizesDataSharedPreferencesKey, json);
        prefsEditor.commit();
    }

    /**
     * Returns null when nothing is cached or when the last fetch produced an empty list.
     */
    public List<SMPrize> getCachedPrizes(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = mPrefs.getString(kPrizesDataSharedPreferencesKey, "");
        Type type = new TypeToken<List<SMPrize>>() {
        }.getType();
        List<SMPrize> prizes = gson.fromJson(json, type);
        if (prizes == null || prizes.size() == 0) {
            prizes = null;
        }
        return prizes;
    }

    /**
     * getFriends passes at most 40 friends here.
     */
    public void setCachedFriends(List<SMFriend> friends, Context context) {

        SharedPreferences mPrefs = context.getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(friends);
        prefsEditor.putString(kFriendsDataSharedPreferencesKey, json);
        prefsEditor.commit();
    }

    /**
     * The TypeToken gives Gson the SMFriend element type. A missing or empty cache reads back as
     * null.
     */
    public List<SMFriend> getCachedFriends(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = mPrefs.getString(kFriendsDataSharedPreferencesKey, "");
        Type type = new TypeToken<List<SMFriend>>() {
        }.getType();
        List<SMFriend> friends = gson.fromJson(json, type);
        if (friends == null || friends.size() == 0) {
            friends = null;
        }
        return friends;
    }

    /**
     * Saved as a plain int rather than as JSON.
     */
    public void setCachedTotalPoints(Integer points, Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        prefsEditor.putInt(UserApiService.kTotalPointsSharedPreferencesKey, points);
        prefsEditor.commit();
    }

    /**
     * Returns 0 when nothing is stored, so a cached total of zero reads the same as no total at
     * all.
     */
    public Integer getCachedTotalPoints(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE);
        Integer points = mPrefs.getInt(UserApiService.kTotalPointsSharedPreferencesKey, 0);
        return points;
    }

}
