/*
 * Singleton that makes two blocking HTTP calls with Apache HttpClient: account creation by form
 * POST, authenticated with app-level credentials from string resources, and login by GET,
 * authenticated with the user's own credentials. Each call starts from an APIResponse preset to a
 * network error. Parsing and status handling then overwrite it with success, an unauthorized
 * reason or an unparseable-response reason. Results are saved through the shared preferences
 * editor on the RelevantAppDataStore application object. setContext must be called before any
 * other method, since every path resolves resources and settings through mCtx.
 */
package io.getrelevant.service.seerapi;

import android.content.Context;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import io.getrelevant.app.RelevantAppDataStore;
import io.getrelevant.service.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for all API communication 
 * with Servers.
 */
public class APIHandler {
	private static final String TAG = "APIHandler";
	private String mBaseURL;
	/**
	 * Created at class load with an empty base URL; the request URLs actually come from string
	 * resources.
	 */
	private static final APIHandler INSTANCE = new APIHandler("");
	public static APIHandler getInstance() {
		return APIHandler.INSTANCE;
	}
    protected APIHandler(String baseURL) {
    	mBaseURL = baseURL;
	}
    
    private Context mCtx;
	/**
	 * Returns this so calls can chain, e.g. getInstance().setContext(ctx).callUserInfoAPI(user,
	 * pass).
	 */
	public APIHandler setContext(Context ctx){
    	mCtx = ctx;
    	return this;
    }
    
    /**
     * Removes the four newAccountState keys and commits them together. Fails with
     * ClassCastException if the application context is not a RelevantAppDataStore.
     */
    public void clearAccountState() {
        ((RelevantAppDataStore)this.mCtx.getApplicationContext()).mSettingsEditor.remove("newAccountState");
        ((RelevantAppDataStore)this.mCtx.getApplicationContext()).mSettingsEditor.remove("newAccountState.email");
        ((RelevantAppDataStore)this.mCtx.getApplicationContext()).mSettingsEditor.remove("newAccountState.mobileNumber");
        ((RelevantAppDataStore)this.mCtx.getApplicationContext()).mSettingsEditor.remove("newAccountState.pass");
        ((RelevantAppDataStore)this.mCtx.getApplicationContext()).mSettingsEditor.commit();
    }
    
    /**
     * Builds a Basic auth header: user "a" and password "b" give "a:b", encoded as "YTpi", sent as
     * "Basic YTpi". NO_WRAP keeps the value on one line with no trailing newline.
     */
    private void addBasicAuthHeaderToHttpRequest(HttpRequestBase theReq, String user, String password) {
    	String anAuthValue = user.concat(":").concat(password);
    	byte[] aData = anAuthValue.getBytes();
		theReq.addHeader("Authorization", "Basic " + Base64.encodeToString(aData, Base64.NO_WRAP));
    }
    
	/**
	 * Creates a user account with the given credentials.
     * APIResponse.mSuccess == true iff the account was created,
     * APIResponse.mResult is ERROR_REASON_UNAUTHORIZED (unauthorized),
     * ERROR_REASON_NETWORK (network failure), ERROR_REASON_INVALID_RESPONSE
     * (unparseable response) or empty on a parsed response
     * APIResponse.mJSONResponse contains the JSONObject of the API call
     * 
     * On success a Parse user is signed up as well.
	 */
	public APIResponse callUserCreateAPI(String email, String password, String signupCode) {
		// Preset to a network error, so an IOException from execute leaves this reason in place.
		APIResponse apiResponse  = new APIResponse(false, APIResponse.ERROR_REASON_NETWORK, null); // set it to be network error by default
		try {
			HttpClient aClient = new DefaultHttpClient();
            HttpPost aPostRequest = new HttpPost(mCtx.getString(R.string.CREATE_USER_API_URL));
            // Signs the request with the app's account-creator credentials, not the new user's.
            addBasicAuthHeaderToHttpRequest(aPostRequest, mCtx.getString(R.string.acct_creator_user), mCtx.getString(R.string.acct_creator_api_key));
            
            // form parameters of the request
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("email",           email));
            // First and last names are always sent empty; only email, password and signup code
            // carry data.
            nameValuePairs.add(new BasicNameValuePair("first_name",      ""));
            nameValuePairs.add(new BasicNameValuePair("last_name",       ""));
            nameValuePairs.add(new BasicNameValuePair("password",        password));
            nameValuePairs.add(new BasicNameValuePair("signupcode",      signupCode));
            aPostRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // BasicResponseHandler returns the body for 2xx statuses and throws
            // HttpResponseException for 300 and above, which is handled below.
            String anAuthResponse = aClient.execute(aPostRequest, responseHandler);
            Log.d(TAG,"authResponse = "+anAuthResponse);
            
            if (anAuthResponse != null && !anAuthResponse.isEmpty()) {
            	JSONObject jObj = new JSONObject();
            	try {
            		jObj = new JSONObject(anAuthResponse);
            		Log.d(TAG, "jObj = " + jObj.toString());
            		Boolean accountCreationSuccess = jObj.getString("email").equalsIgnoreCase(email);
            		
            		// On success, the email is stored as username and email, any saved password is
            		// removed, and the next login is forced online.
            		if (accountCreationSuccess) {
            			((RelevantAppDataStore)this.mCtx.getApplicationContext()).mSettingsEditor.putString("username", email);
            	        ((RelevantAppDataStore)this.mCtx.getApplicationContext()).mSettingsEditor.putString("email", email);
            	        ((RelevantAppDataStore)this.mCtx.getApplicationContext()).mSettingsEditor.remove("password");
            	        ((RelevantAppDataStore)this.mCtx.getApplicationContext()).mSettingsEditor.putBoolean("nextLoginForceOnline", true);
            	        ((RelevantAppDataStore)this.mCtx.getApplicationContext()).mSettingsEditor.commit();
            	        
            	        // Create a Parse account as well.
            	        ParseUser user = new ParseUser();
            	        user.setUsername(email);
            	        user.setPassword(password);
            	        user.setEmail(email);

            	        // The Parse sign-up runs in the background and its callback ignores
            	        // errors, so a Parse failure never changes apiResponse.
            	        user.signUpInBackground(new SignUpCallback() {
            	          @Override
            	          public void done(ParseException e) {
            	          }
            	        });
            		}
            		// An email mismatch still lands here, giving mSuccess false with an empty
            		// reason. Callers must check mSuccess, not only mResult.
            		apiResponse.mJSONResponse = jObj;
            		apiResponse.mSuccess = accountCreationSuccess;
            		apiResponse.mResult = ""; // clear the error reason
                } catch( JSONException e ){
    	      	    apiResponse.mResult = APIResponse.ERROR_REASON_INVALID_RESPONSE;
                } 
            } else {
                apiResponse.mResult = APIResponse.ERROR_REASON_INVALID_RESPONSE;
            }
		}
        catch (HttpResponseException e) {
        	Log.e(TAG, "Http Response Exception : "+ e.getStatusCode());
        	// Only 401 maps to unauthorized; any other status, e.g. 500, keeps the preset network
        	// error.
        	if(e.getStatusCode() == 401) {
	      	    apiResponse.mResult = APIResponse.ERROR_REASON_UNAUTHORIZED;
        	}
        }
        catch (IOException e) {
        	Log.e(TAG, e.toString());
        }
        catch (Exception e) {
        	// Any other failure, including a null mCtx inside the try, is also reported as a
        	// network error.
        	Log.e(TAG, e.toString());
        }
		return apiResponse;
	}
	
	/**
	 * Authenticates the user and fetches the account info.
     * APIResponse.mSuccess == true iff successfully logged in,
     * APIResponse.mResult is ERROR_REASON_UNAUTHORIZED (user unauthorized),
     * ERROR_REASON_NETWORK (network failure), ERROR_REASON_INVALID_RESPONSE
     * (unparseable response) or empty on success
     * APIResponse.mJSONResponse contains the JSONObject of the API call
	 */
	public APIResponse callUserInfoAPI(String userName, String password) {
		APIResponse apiResponse  = new APIResponse(false, APIResponse.ERROR_REASON_NETWORK, null); // set it to be network error by default
		Boolean loginSuccess = true;
		try {
			HttpClient aClient = new DefaultHttpClient();
			HttpGet aGetRequest = new HttpGet(mCtx.getString(R.string.AUTH_URL));
            addBasicAuthHeaderToHttpRequest(aGetRequest, userName, password);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            
            String anAuthResponse = aClient.execute(aGetRequest, responseHandler);

            Log.d(TAG,"authResponse = "+anAuthResponse);
            // Any non-empty body that parses as JSON counts as a login; its fields are not
            // checked.
            if (anAuthResponse != null && !anAuthResponse.isEmpty()) {
	            // authorized user!
            	JSONObject jObj = new JSONObject();
            	try {
            		jObj = new JSONObject(anAuthResponse);
            		Log.d(TAG, jObj.toString());
            		
            		// Records the login moment in RFC 3339 form; false asks for date and time, not
            		// a date-only value.
            		Time today = new Time(Time.getCurrentTimezone());
            		today.setToNow();
            		((RelevantAppDataStore)this.mCtx.getApplicationContext()).mSettingsEditor.putString("loginInfoUpdated", today.format3339(false));
            		((RelevantAppDataStore)this.mCtx.getApplicationContext()).mSettingsEditor.commit();
            		
            		loginSuccess = true;
            		apiResponse.mJSONResponse = jObj;
            		apiResponse.mSuccess = loginSuccess;
            		apiResponse.mResult = ""; // clear the error reason
                } catch( JSONException e ){
    	      	    apiResponse.mResult = APIResponse.ERROR_REASON_INVALID_RESPONSE;
                } 
            } else {
                apiResponse.mResult = APIResponse.ERROR_REASON_INVALID_RESPONSE;
            }
        }
		catch (HttpResponseException e) {
        	Log.e(TAG, "Http Response Exception : "+ e.getStatusCode());
        	if(e.getStatusCode() == 401) {
	      	    apiResponse.mResult = APIResponse.ERROR_REASON_UNAUTHORIZED;
        	}
        }
        catch (IOException e) {
        	Log.e(TAG, e.toString());
        }
        catch (Exception e) {
        	Log.e(TAG, e.toString());
        }
        // Runs after all error handling, so credentials are stored only on a parsed success, and
        // the saved password is always dropped.
        if (apiResponse.mSuccess) {
        	((RelevantAppDataStore)this.mCtx.getApplicationContext()).mSettingsEditor.putString("username", userName);
	        ((RelevantAppDataStore)this.mCtx.getApplicationContext()).mSettingsEditor.putString("email", userName);
	        ((RelevantAppDataStore)this.mCtx.getApplicationContext()).mSettingsEditor.remove("password");
	        ((RelevantAppDataStore)this.mCtx.getApplicationContext()).mSettingsEditor.commit();
        }
		return apiResponse;
	}	
	/**
	 * A non-static inner class, so instances need an enclosing APIHandler. Its public fields are
	 * mutated directly by the API methods after construction.
	 */
	public class APIResponse {
        /* Identifiers for different reasons for API failures */
		public static final String ERROR_REASON_NETWORK = "error.phone.network";
        public static final String ERROR_REASON_UNAUTHORIZED = "error.user.unauthorized";
        public static final String ERROR_REASON_INVALID_RESPONSE = "error.response.unparseable";
        
        public Boolean mSuccess;
        public String mResult;
        public JSONObject mJSONResponse;
        public APIResponse(Boolean success, String result, JSONObject jsonResponse) {
    		mSuccess = success;
    		mResult = result;
    		mJSONResponse = jsonResponse;
    	}
    }
}
