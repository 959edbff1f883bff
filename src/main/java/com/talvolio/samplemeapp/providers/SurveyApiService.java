/*
 * Wraps a Retrofit-generated SurveyInterface proxy in a singleton that is built once, and exposes
 * callback-based calls to the survey service. Each call first asks UserApiService for the current
 * user. It returns without a request or callback when that user or a required argument is missing;
 * otherwise it sends the user's id and a fixed system key along with the arguments. Most calls
 * show a non-cancelable ProgressDialog that the wrapping callback dismisses before handing the
 * result to the caller, and many show an alert with the error details on failure. A separate group
 * of methods caches lists of surveys, locations and completed surveys as JSON strings in one
 * private SharedPreferences file, and its getters turn an empty or missing entry into null.
 */
package com.talvolio.samplemeapp.providers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talvolio.samplemeapp.BuildConfig;
import com.talvolio.samplemeapp.models.SMComment;
import com.talvolio.samplemeapp.models.SMCompletedSurvey;
import com.talvolio.samplemeapp.models.SMCompletedSurveyApiResponse;
import com.talvolio.samplemeapp.models.SMImageWrapper;
import com.talvolio.samplemeapp.models.SMLocation;
import com.talvolio.samplemeapp.models.SMLocationsApiResponse;
import com.talvolio.samplemeapp.models.SMReward;
import com.talvolio.samplemeapp.models.SMSurvey;
import com.talvolio.samplemeapp.models.SMSurveyAnswer;
import com.talvolio.samplemeapp.models.SMSurveyAnswerApiRequest;
import com.talvolio.samplemeapp.models.SMSurveyApiResponse;
import com.talvolio.samplemeapp.models.SMUser;
import com.talvolio.samplemeapp.providers.interfaces.SurveyInterface;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * The only instance state is the Retrofit proxy, so every public method routes through it and
 * holds no per-call state beyond its own locals and closures.
 */
public class SurveyApiService
{
	// constant
	
		//preferences
		private static final String kLocationsSharedPreferencesKey 					= 	"locationsSharedPreferencesKey";
		
		/**
		 * Each cache setter and getter pair reads and writes one of these keys; the three
		 * completed-survey keys are chosen by the mine, for_friends and for_all flags, in that
		 * order of precedence.
		 */
		private static final String kSurveysSharedPreferencesKey 					= 	"surveysSharedPreferencesKey";
		
		private	static final String kMyCompletedSurveysSharedPreferencesKey 		= 	"myCompletedSurveysSharedPreferencesKey";
		
		private	static final String kFriendsCompletedSurveysSharedPreferencesKey 	= 	"friendsCompletedSurveysSharedPreferencesKey";
		
		private	static final String kAllCompletedSurveysSharedPreferencesKey 		= 	"allCompletedSurveysSharedPreferencesKey";

	//properties
	private SurveyInterface apiService;
	
	//static
	private static SurveyApiService singleton = null;
	
	//manage singleton
	private SurveyApiService(Client client)
	{
		  // dates are exchanged in the "yyyy-MM-dd'T'HH:mm:ss" format
		GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		
		// This Gson reads and writes only fields marked with @Expose, so a model field without the
		// annotation is neither sent nor filled from responses. The cache methods below use a
		// plain Gson without this filter or the date format.
		gsonBuilder.excludeFieldsWithoutExposeAnnotation();
		
	    Gson gson = gsonBuilder.create();

		// The log level comes from BuildConfig, so how much request and response detail Retrofit
		// logs depends on the build type.
		RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder()
		.setLogLevel(BuildConfig.RETROFIT_LOG_LEVEL)
		.setEndpoint("https://api.survey-service.example")
        .setConverter(new GsonConverter(gson));
		
		  // set the client
		  if (client != null) {
			  // With a null client Retrofit falls back to its default HTTP client; a supplied one
			  // replaces it for every request this service makes.
			  restAdapterBuilder.setClient(client);
		  }
		  
		  RestAdapter restAdapter = restAdapterBuilder.build();
		
		// Retrofit creates a proxy implementing SurveyInterface, and every API method below calls
		// through this single proxy.
		apiService = restAdapter.create(SurveyInterface.class);
	}
	
	/**
	 * Because the singleton is built only once, this returns whatever instance the first call
	 * created, even one built with a custom client.
	 */
	public static SurveyApiService sharedInstance() {
		
		return sharedInstance(null);
	}
	
	/**
	 * Synchronized so two threads cannot both see null and each build a service. The client is
	 * used only when the singleton is first created; a client passed on any later call is ignored.
	 */
	public static synchronized SurveyApiService sharedInstance(Client client)
	{
		if (singleton == null)
		{
			singleton = new SurveyApiService(client);
		}
		
		return singleton;
	}
	
	//api implementation
	
	public void setShared( final Integer review_id, final Integer location_id, final Integer image_id, final Integer survey_id, final Context context, final RestCallback<Response> callback)
	{
		// get the user first
		SMUser me = UserApiService.sharedInstance().getMe(context);
		
		// Needs a known user and at least one target id; otherwise the method returns with no
		// request, no loader and no callback.
		if (me != null && (review_id != null || location_id != null || image_id != null || survey_id != null))
		{
				// set up a loader
			final ProgressDialog progress = new ProgressDialog(context);
		    // The user cannot cancel the dialog, so only the callbacks below remove it; the
		    // context must be able to host a dialog, such as an Activity.
		    progress.setCancelable(false);
			progress.setMessage("Sharing...");
			progress.show();
			
			// make the request
			
			apiService.postShared("testKey", me.getUser_id(), review_id, location_id, survey_id, image_id, 
					new RestCallback<Response>()
			{

				@Override
				public void success(Response data, Response response) {
					// The loader is dismissed before the caller's callback runs, so the caller's
					// UI code never runs underneath it.
					progress.dismiss();
					
					callback.success(data, response);
				}
				
				@Override
				public void failure(RestError apiError) 
				{
					progress.dismiss();
				}
			});
			 
		}	
	}
	
	public void addComment( final String comment, final Integer parent_id, final Integer location_id, final Integer image_id, final Integer survey_id, final Context context, final RestCallback<Response> callback)
	{
		// get the user first
		SMUser me = UserApiService.sharedInstance().getMe(context);
		
		// Both a comment text and at least one target are required. For example, with comment
		// "Nice" and only parent_id 5 set, the request carries parent 5 and null for the location,
		// survey and image ids.
		if (me != null && comment != null && (parent_id != null || location_id != null || image_id != null || survey_id != null))
		{
			// set up a loader
			final ProgressDialog progress = new ProgressDialog(context);
		    progress.setCancelable(false);
			progress.setMessage("Commenting...");
			progress.show();
			
			// make the request
			
			apiService.postComment("testKey", me.getUser_id(), comment, parent_id, location_id, survey_id, image_id, 
					new RestCallback<Response>()
			{

				@Override
				public void success(Response data, Response response) {
					progress.dismiss();
					
					callback.success(data, response);
				}
				
				@Override
				public void failure(RestError apiError) 
				{
					progress.dismiss();
					
					// Failure is reported to the user here rather than passed to the callback, so
					// the caller hears only about success.
					new AlertDialog.Builder(context)
			        .setTitle("Api exception")
			        .setMessage( apiError.errorDetails )
			        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) { 
			            	dialog.dismiss();
			            }
			         })
			        .show();
				}
			});
			 
		}	
	}
	
	public void setHelpful(final Integer review_id, final Boolean is_image, final Context context, final RestCallback<Response> callback)
	{
		// get the user first
		SMUser me = UserApiService.sharedInstance().getMe(context);
				
		// Only the user is checked: review_id may be null, and callback is not checked, so it must
		// be non-null for the success path. is_image must be non-null because it is unboxed to
		// send 1 for true and 0 for false.
		if (me != null)
		{
			// set up a loader
			final ProgressDialog progress = new ProgressDialog(context);
		    progress.setCancelable(false);
			progress.setMessage("Updating...");
			progress.show();
			
			// make the request
			
			apiService.postHelpful("testKey", me.getUser_id(), review_id, is_image ? 1 : 0,
					new RestCallback<Response>()
			{

				@Override
				public void success(Response data, Response response) {
					progress.dismiss();
					
					callback.success(data, response);
				}
						
				@Override
				public void failure(RestError apiError) 
				{
					progress.dismiss();
					
					new AlertDialog.Builder(context)
			        .setTitle("Api exception")
			        .setMessage( apiError.errorDetails )
			        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) { 
			            	dialog.dismiss();
			            }
			         })
			        .show();
				}
			});
					 
		}	

	}
	
	public void setFlagged(final Integer review_id, final Boolean is_image, final Context context, final RestCallback<Response> callback)
	{
		// get the user first
		SMUser me = UserApiService.sharedInstance().getMe(context);
				
		// Follows the same rules as setHelpful, including the non-null is_image and callback, and
		// differs only in the endpoint it calls.
		if (me != null)
		{
			// set up a loader
			final ProgressDialog progress = new ProgressDialog(context);
		    progress.setCancelable(false);
			progress.setMessage("Updating...");
			progress.show();
			
			// make the request
			
			apiService.postFlagged("testKey", me.getUser_id(), review_id, is_image ? 1 : 0,
					new RestCallback<Response>()
			{

				@Override
				public void success(Response data, Response response) {
					progress.dismiss();
					
					callback.success(data, response);
				}
						
				@Override
				public void failure(RestError apiError) 
				{
					progress.dismiss();
					
					new AlertDialog.Builder(context)
			        .setTitle("Api exception")
			        .setMessage( apiError.errorDetails )
			        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) { 
			            	dialog.dismiss();
			            }
			         })
			        .show();
				}
			});
					 
		}			
	}
	
	public void setLikeStatus(final Boolean like_status, final Integer location_id, final Context context, final RestCallback<SMLocation> callback)
	{
		// get the user first
		SMUser me = UserApiService.sharedInstance().getMe(context);
		
		// like_status is unboxed when the request is built, so it must be non-null as well, even
		// though only callback, user and location are checked here.
		if (callback != null && me != null && location_id != null)
		{
			// set up a loader
			final ProgressDialog progress = new ProgressDialog(context);
		    progress.setCancelable(false);
			progress.setMessage("Updating...");
			progress.show();
			
			// make the request
			apiService.postLikeStatus("testKey", me.getUser_id(), location_id, like_status ? 1 : 0, 
					new RestCallback<List<SMLocation>>()
			{
				@Override
				public void success(List<SMLocation> smLocation, Response response) 
				{
					progress.dismiss();
						
					// The endpoint answers with a list; only the first location is passed on. A
					// null or empty list still counts as success, with null as the data, so
					// callers must handle a null location.
					if (smLocation != null && smLocation.size() > 0)
					{
						// found
						callback.success(smLocation.get(0), response);
					}
					else
					{
						// not found
						callback.success(null, response);
					}	
				}
				
				@Override
				public void failure(RestError apiError) 
				{
					progress.dismiss();
					
					new AlertDialog.Builder(context)
			        .setTitle("Api exception")
			        .setMessage( apiError.errorDetails )
			        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) { 
			            	dialog.dismiss();
			            }
			         })
			        .show();
				}
			});
			
		}	
	}
	
	public void getSurveys(final Integer survey_id, final Context context, final RestCallback<SMSurveyApiResponse> callback)
	{
		// get the user first
		SMUser me = UserApiService.sharedInstance().getMe(context);
		
		// Unlike most methods here there is no loader and no alert, and both outcomes are
		// forwarded unchanged, so the caller owns all UI feedback. survey_id may be null.
		if (callback != null && me != null)
		{				
			// make the request
			apiService.getSurveys("testKey", me.getUser_id(), survey_id, 
					new RestCallback<SMSurveyApiResponse>()
			{
				@Override
				public void success(SMSurveyApiResponse smSurveys, Response response) 
				{
					callback.success(smSurveys, response);
				}
				
				@Override
				public void failure(RestError error) 
				{
					callback.failure(error);
				}
			});
			
		}	
	}
		
	public void getComments(final Integer parent_id, final Integer location_id, final Integer image_id, final Context context, final RestCallback<List<SMComment>> callback)
	{
		// get the user first
		SMUser me = UserApiService.sharedInstance().getMe(context);
		
		// At least one of location, image or parent id is required. The proxy receives them as
		// location, parent, image, which differs from this method's parameter order, so keep that
		// mapping in step with SurveyInterface when editing.
		if (callback != null && me != null && (location_id != null || image_id != null || parent_id != null))
		{
			// set up a loader
			final ProgressDialog progress = new ProgressDialog(context);
		    progress.setCancelable(false);
			progress.setMessage("Fetching...");
			progress.show();
			
			// make the request
			apiService.getComments("testKey", me.getUser_id(), location_id, parent_id, image_id, 
					new RestCallback<List<SMComment>>()
			{
				@Override
				public void success(List<SMComment> smComments, Response response) 
				{
					progress.dismiss();
						
					callback.success(smComments, response);
							
				}
				
				@Override
				public void failure(RestError apiError) 
				{
					progress.dismiss();
					
					new AlertDialog.Builder(context)
			        .setTitle("Api exception")
			        .setMessage( apiError.errorDetails )
			        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) { 
			            	dialog.dismiss();
			            }
			         })
			        .show();
				}
			});
			
		}	
	}
	
	public void getFilteredLocations(final String filter, final Boolean with_progress, final Context context, final RestCallback<List<SMLocation>> callback)
	{
		// get the user first
		SMUser me = UserApiService.sharedInstance().getMe(context);
		
		// Requires a non-null filter. with_progress is unboxed, so it must be non-null too.
		if (callback != null && me != null && filter != null)
		{
			// set up a loader
			final ProgressDialog progress = new ProgressDialog(context);
		    progress.setCancelable(false);
			progress.setMessage("Fetching...");
			
			// When with_progress is false the dialog is built but never shown, and the callbacks
			// skip dismissing it to match.
			if (with_progress)
				progress.show();
			
			// make the request
			apiService.getFilteredLocations("testKey", me.getUser_id(), filter, 
					new RestCallback<List<SMLocation>>()
			{
				@Override
				public void success(List<SMLocation> smLocations, Response response) 
				{
					if (with_progress)
						progress.dismiss();
						
					callback.success(smLocations, response);
				}
				
				@Override
				public void failure(RestError apiError) 
				{
					if (with_progress)
					{
						progress.dismiss();
					
						new AlertDialog.Builder(context)
				        .setTitle("Api exception")
				        .setMessage( apiError.errorDetails )
				        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) { 
				            	dialog.dismiss();
				            }
				         })
				        .show();
					}
					
					// Failure is always forwarded here, so with with_progress true the caller gets
					// both the alert and its own failure handling, and with false only the latter.
					callback.failure(apiError);
				}
			});
			
		}	
	}
	
	public void getLocations(final Integer review_id, final Integer comment_id, final Integer image_id, final Boolean with_progress, final Context context, final RestCallback<SMLocationsApiResponse> callback)
	{
		// get the user first
		SMUser me = UserApiService.sharedInstance().getMe(context);
		
		// All three ids are optional, so the request can be sent with none of them. Only the
		// callback and user are required, and with_progress must be non-null because it is
		// unboxed.
		if (callback != null && me != null)
		{
			// set up a loader
			final ProgressDialog progress = new ProgressDialog(context);
		    progress.setCancelable(false);
			progress.setMessage("Fetching...");
			
			if (with_progress)
				progress.show();
			
			// make the request
			apiService.getLocations("testKey", me.getUser_id(), review_id, comment_id, image_id,
					new RestCallback<SMLocationsApiResponse>()
			{
				@Override
				public void success(SMLocationsApiResponse smLocationsApiResponse, Response response) 
				{
					if (with_progress)
						progress.dismiss();
						
					callback.success(smLocationsApiResponse, response);
				}
				
				@Override
				public void failure(RestError apiError) 
				{
					if (with_progress)
					{
						progress.dismiss();
					
						new AlertDialog.Builder(context)
				        .setTitle("Api exception")
				        .setMessage( apiError.errorDetails )
				        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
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
	
	public void getCompletedSurveys(final Integer location_id, final Context context, final RestCallback<List<SMCompletedSurvey>> callback)
	{
		// get the user first
		SMUser me = UserApiService.sharedInstance().getMe(context);
				
		// location_id is required because this reads one location's completed surveys; on failure
		// only the alert is shown and the callback is not called.
		if (callback != null && me != null && location_id != null)
		{
			// set up a loader
			final ProgressDialog progress = new ProgressDialog(context);
		    progress.setCancelable(false);
			progress.setMessage("Fetching...");
			progress.show();
			
			// make the request
			apiService.getLocationCompletedSurveys("testKey", me.getUser_id(), location_id,
					new RestCallback<List<SMCompletedSurvey>>()
			{
				 
				@Override
				public void success(List<SMCompletedSurvey> smLocationSurveys, Response response) 
				{
					progress.dismiss();
					
					callback.success(smLocationSurveys, response);
				}
				
				@Override
				public void failure(RestError apiError) 
				{
					progress.dismiss();
					
					new AlertDialog.Builder(context)
			        .setTitle("Api exception")
			        .setMessage( apiError.errorDetails )
			        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) { 
			            	dialog.dismiss();
			            }
			         })
			        .show();
				 }
			});
		 
		}	
	}
	
	public void getCompleteSurveys(final Integer user_id, final Boolean for_all, final Boolean for_friends, 
									final Integer limit, final Boolean withProgress, final Context context, 
									final RestCallback<SMCompletedSurveyApiResponse> callback)
	{
		// get the user first
		SMUser me = UserApiService.sharedInstance().getMe(context);
		
		// When no user_id is given the current user's id is used. For example, with user_id null
		// and the current user's id 7, both the target and the requesting id sent are 7; with
		// user_id 12 they are 12 and 7.
		Integer luser = user_id;
		
		if ( luser == null ) {
			if (me != null) {
				luser = me.getUser_id();
			} else {
				luser = null;
			}
		}
		
		if (callback != null && luser != null && me != null)
		{
			// set up a loader
			final ProgressDialog progress = new ProgressDialog(context);
			progress.setMessage("Fetching...");
		    progress.setCancelable(false);
		    
		    // withProgress, for_friends and for_all are all unboxed, so none may be null. The two
		    // flags are sent as 1 when true and null when false, never 0, while limit passes
		    // through as given, null included.
		    if (withProgress)
		    	progress.show();
						
			// make the request
			apiService.getCompleteSurveys("testKey", luser, me.getUser_id(), for_friends ? 1 : null, for_all ? 1 : null, limit,
					new RestCallback<SMCompletedSurveyApiResponse>()
			{
				 
				@Override
				public void success(SMCompletedSurveyApiResponse smCompletedSurveyApiResponse, Response response) 
				{
					if (withProgress)
						progress.dismiss();
					
					callback.success(smCompletedSurveyApiResponse, response);
				}
				
				@Override
				public void failure(RestError apiError) 
				{
					if (withProgress)
					{
						progress.dismiss();
					
						new AlertDialog.Builder(context)
				        .setTitle("Api exception")
				        .setMessage( apiError.errorDetails )
				        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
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
	
	public void sendSurveyAnswer(ArrayList<SMSurveyAnswer> answers, final Integer survey_id, 
			final Integer first_rating,  final Integer second_rating, final Integer third_rating, 
			final String comment, final Context context, final RestCallback<SMReward> callback) {
		
		// get the user first
		SMUser me = UserApiService.sharedInstance().getMe(context);
		
		// answers may be empty but not null. The list is flattened into six fixed question/answer
		// slots in list order. With two answers, slots one and two are filled and slots three to
		// six are sent as null; a seventh or later answer is never sent.
		if (callback != null && me != null && answers != null && survey_id != null)
		{
			// set up a loader
			final ProgressDialog progress = new ProgressDialog(context);
			progress.setMessage("Answering...");
		    progress.setCancelable(false);
			progress.show();
			
			SMSurveyAnswerApiRequest ans = new SMSurveyAnswerApiRequest();
	
			ans.setSystem_key("testKey");
			ans.setUser_id(me.getUser_id());
			ans.setSurvey_id(survey_id);
			ans.setFirst_rating(first_rating);
			ans.setSecond_rating(second_rating);
			ans.setThird_rating(third_rating);
			ans.setComment(comment);
			ans.setAnswers(answers);
			
			// make the request
			apiService.postSurveyAnswer(
					"testKey", me.getUser_id(), survey_id, 
					first_rating,
					second_rating,
					third_rating, 
					comment, 
					(answers.size() > 0) ? answers.get(0).getQuestion_id() : null,
					(answers.size() > 0) ? answers.get(0).getAnswer() : null,
					(answers.size() > 1) ? answers.get(1).getQuestion_id() : null,
					(answers.size() > 1) ? answers.get(1).getAnswer() : null,
					(answers.size() > 2) ? answers.get(2).getQuestion_id() : null,
					(answers.size() > 2) ? answers.get(2).getAnswer() : null,
					(answers.size() > 3) ? answers.get(3).getQuestion_id() : null,
					(answers.size() > 3) ? answers.get(3).getAnswer() : null,
					(answers.size() > 4) ? answers.get(4).getQuestion_id() : null,
					(answers.size() > 4) ? answers.get(4).getAnswer() : null,
					(answers.size() > 5) ? answers.get(5).getQuestion_id() : null,
					(answers.size() > 5) ? answers.get(5).getAnswer() : null,
					new RestCallback<SMReward>()
					{
						@Override
						public void success(SMReward smReward, Response response) 
						{
							progress.dismiss();
							
							callback.success(smReward, response);
						}
						
						@Override
						public void failure(RestError error) 
						{
							progress.dismiss();
							
							new AlertDialog.Builder(context)
					        .setTitle("Api exception")
					        .setMessage( error.errorDetails )
					        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) { 
					            	dialog.dismiss();
					            }
					         })
					        .show();
						}
				
					}
				);
			
		}	
	}
	
	/**
	 * Compresses at JPEG quality 100 into memory, which drops any alpha channel, then encodes with
	 * Base64.DEFAULT, whose output contains line breaks. The compressed bytes and their text form
	 * are both held in memory at once, and bm must be non-null.
	 */
	private String bitmapToBase64(Bitmap bm)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		
		String imageEncoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		
		return imageEncoded;
	}
	
	public void uploadShareImage(Bitmap image, final Context context, final RestCallback<SMImageWrapper> callback)
	{
		// get the user first
		SMUser me = UserApiService.sharedInstance().getMe(context);
				
		// The bitmap is encoded on the calling thread, after the loader is shown, while the
		// request's arguments are evaluated; only the network call itself is handed to Retrofit's
		// callback mechanism.
		if (callback != null && me != null && image != null)
		{
			// set up a loader
			final ProgressDialog progress = new ProgressDialog(context);
			progress.setMessage("Uploading...");
		    progress.setCancelable(false);
			progress.show();
			
			// make the request
			apiService.postShareImage("testKey", me.getUser_id(), bitmapToBase64(image),	 
					new RestCallback<SMImageWrapper>()
			{
				@Override
				public void success(SMImageWrapper image, Response response) 
				{
					progress.dismiss();
					
					callback.success(image, response);
				}
				
				@Override
				public void failure(RestError error) 
				{
					progress.dismiss();
					
					new AlertDialog.Builder(context)
			        .setTitle("Api exception")
			        .setMessage( error.errorDetails )
			        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) { 
			            	dialog.dismiss();
			            }
			         })
			        .show();
				}
		
			});
		
		}	
	}
		
	public void uploadImage(Bitmap image, final Integer location_id, final Context context, final RestCallback<SMImageWrapper> callback)
	{
		// get the user first
		SMUser me = UserApiService.sharedInstance().getMe(context);
				
		// Same flow as uploadShareImage, but the image is attached to a location, so location_id
		// is required as well.
		if (callback != null && me != null && image != null && location_id != null)
		{
			// set up a loader
			final ProgressDialog progress = new ProgressDialog(context);
			progress.setMessage("Uploading...");
		    progress.setCancelable(false);
			progress.show();
			
			// make the request
			apiService.postLocationImage("testKey", me.getUser_id(), location_id, bitmapToBase64(image),	 
					new RestCallback<SMImageWrapper>()
			{
				@Override
				public void success(SMImageWrapper image, Response response) 
				{
					progress.dismiss();
					
					callback.success(image, response);
				}
				
				@Override
				public void failure(RestError error) 
				{
					progress.dismiss();
					
					new AlertDialog.Builder(context)
			        .setTitle("Api exception")
			        .setMessage( error.errorDetails )
			        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) { 
			            	dialog.dismiss();
			            }
			         })
			        .show();
				}
		
			});
		
		}	
	}
	
	public void sendRewardChoice(final Integer survey_id, Integer reward_id, Integer reward_is_system, 
			final Context context, final RestCallback<Response> callback)
	{
		// get the user first
		SMUser me = UserApiService.sharedInstance().getMe(context);
		
		// Only survey_id is required; reward_id and reward_is_system are passed to the endpoint
		// exactly as given, null included.
		if (callback != null && me != null && survey_id != null)
		{
			// set up a loader
			final ProgressDialog progress = new ProgressDialog(context);
			progress.setMessage("Picking...");
		    progress.setCancelable(false);
			progress.show();
			
			apiService.postRewardChoice("testKey", me.getUser_id(), survey_id, reward_id, reward_is_system,
					new RestCallback<Response>()
					{
						@Override
						public void success(Response data, Response response) 
						{
							progress.dismiss();
							
							callback.success(data, response);
						}
						
						@Override
						public void failure(RestError error) 
						{
							progress.dismiss();
							
							new AlertDialog.Builder(context)
					        .setTitle("Api exception")
					        .setMessage( error.errorDetails )
					        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) { 
					            	dialog.dismiss();
					            }
					         })
					        .show();
						}
					}
				);
			 
		}	
	}
	
	/**
	 * Only one key is written, chosen in the order mine, then for_friends, then for_all. For
	 * example, mine false with for_friends true and for_all true writes the friends entry. With
	 * all three false nothing is written, though commit still runs. mine is always unboxed, and
	 * each later flag is unboxed only if the earlier ones are false, so any flag that is reached
	 * must be non-null.
	 */
	public void setCachedCompleatedSurveys(List<SMCompletedSurvey> surveys, Boolean mine, Boolean for_friends, Boolean for_all, Context context)
	{
		// All six cache methods share this private preferences file and differ only in the key
		// they use.
		SharedPreferences mPrefs = context.getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        // A plain Gson with no @Expose filter and the default date format, so the stored JSON can
        // contain fields and date text that differ from what the API exchanges.
        Gson gson = new Gson();
        String json = gson.toJson(surveys);
        
        if ( mine ) {
        	prefsEditor.putString(kMyCompletedSurveysSharedPreferencesKey, json);
        } else if ( for_friends ) {
        	prefsEditor.putString(kFriendsCompletedSurveysSharedPreferencesKey, json);
        } else if ( for_all ) {
        	prefsEditor.putString(kAllCompletedSurveysSharedPreferencesKey, json);
        }
        
        // commit writes to disk synchronously on the calling thread, and its boolean result is not
        // checked.
        prefsEditor.commit();
	}
	
	public List<SMCompletedSurvey> getCachedCompleatedSurveys (Boolean mine, Boolean for_friends, Boolean for_all, Context context)
	{
		SharedPreferences mPrefs = context.getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // json starts empty, so when no flag is true Gson parses an empty string and returns null,
        // which is then returned as is.
        String json = "";
        
        if ( mine ) {
        	json = mPrefs.getString(kMyCompletedSurveysSharedPreferencesKey, "");
        } else if ( for_friends ) {
        	json = mPrefs.getString(kFriendsCompletedSurveysSharedPreferencesKey, "");
        } else if ( for_all ) {
        	json = mPrefs.getString(kAllCompletedSurveysSharedPreferencesKey, "");
        }
        
        Type type = new TypeToken<List<SMCompletedSurvey>>(){}.getType();
        
        List<SMCompletedSurvey> surveys = gson.fromJson(json, type);
        
        // An empty stored list also comes back as null, so callers cannot tell an empty cache from
        // a missing one.
        if (surveys == null || surveys.size() == 0) {
        	surveys = null;
        }
        
        return surveys;
	}

	/**
	 * Replaces the whole surveys entry; a null list is stored as the JSON text null, which the
	 * getter reads back as null.
	 */
	public void setCachedSurveys(List<SMSurvey> surveys, Context context)
	{
		SharedPreferences mPrefs = context.getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(surveys);
        prefsEditor.putString(kSurveysSharedPreferencesKey, json);
        prefsEditor.commit();
	}
	
	public List<SMSurvey> getCachedSurveys(Context context)
	{
		SharedPreferences mPrefs = context.getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = mPrefs.getString(kSurveysSharedPreferencesKey, "");
       
        Type type = new TypeToken<List<SMSurvey>>(){}.getType();
        
        // A missing entry yields the empty-string default, which Gson parses to null instead of
        // throwing.
        List<SMSurvey> surveys = gson.fromJson(json, type);
        
        if (surveys == null || surveys.size() == 0) {
        	surveys = null;
        }
        
        return surveys;
	}
	
	public void setCachedLocations(List<SMLocation> locations, Context context)
	{
		SharedPreferences mPrefs = context.getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(locations);
        prefsEditor.putString(kLocationsSharedPreferencesKey, json);
        prefsEditor.commit();
	}
	
	public List<SMLocation> getCachedLocations(Context context)
	{
		SharedPreferences mPrefs = context.getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = mPrefs.getString(kLocationsSharedPreferencesKey, "");
       
        Type type = new TypeToken<List<SMLocation>>(){}.getType();
        
        // The TypeToken keeps the element type so Gson builds SMLocation objects instead of
        // generic maps; null and empty results are both folded into null below.
        List<SMLocation> locations = gson.fromJson(json, type);
        
        if (locations == null || locations.size() == 0) {
        	locations = null;
        }
        
        return locations;
	}
		
}
