/*
 * Runs a Facebook login in its own activity and reports the outcome to native code, keyed by a
 * uuid carried in the launching intent. launch starts the activity, onCreate initializes the SDK,
 * and once initialized onLaunchSuccess registers the login callback, opens the login page and
 * passes this instance to native code. The result comes back through onActivityResult into the
 * CallbackManager, which calls the cancel, error or success handler. Each handler removes the uuid
 * before calling native code and then finishes, so one launch reports at most one outcome.
 * onDestroy reports a cancel only when the activity finishes with the uuid still present.
 */
package com.cysavia.facebookaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.FacebookSdk.InitializeCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FacebookAccountActivity extends Activity
{
	private static final String KEY_SCOPES = "scopes";
	private static final String KEY_UUID = "uuid";
	private static final String TAG = FacebookAccountActivity.class.getCanonicalName();

	/**
	 * Stays null until the SDK has initialized and onLaunchSuccess has run.
	 */
	private CallbackManager mCallbackManager;
	// Set for an activity recreated after a configuration change; its login page is already open.
	private boolean mRecreated;

	private boolean isLoggedIn()
	{
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null && !accessToken.isExpired();
	}

	static native void nativeOnLaunchError(String uuid);
	static native void nativeOnLaunchSuccess(String uuid, FacebookAccountActivity instance);
	static native void nativeOnLoginCancel(String uuid);
	static native void nativeOnLoginError(String uuid);
	static native void nativeOnLoginSuccess(String uuid, String username, String accessToken);

	/**
	 * A null uuid launches nothing. FLAG_ACTIVITY_NEW_TASK is required because the context may not
	 * be an activity.
	 */
	static void launch(String uuid, Context context, String[] scopes)
	{
		if (uuid == null)
		{
			return;
		}

		Intent intent = new Intent(context, FacebookAccountActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(KEY_UUID, uuid);
		intent.putExtra(KEY_SCOPES, scopes);
		context.startActivity(intent);
	}

	private void onLaunchError()
	{
		String uuid = getIntent().getStringExtra(KEY_UUID);
		if (uuid != null)
		{
			try
			{
				// Removing the uuid first keeps onDestroy from also reporting a cancel for this
				// launch.
				getIntent().removeExtra(KEY_UUID);
				nativeOnLaunchError(uuid);
			}
			catch(UnsatisfiedLinkError error)
			{
				Log.e(TAG, "Error finding onLaunchError handler", error);
			}
		}

		finish();
	}

	private void onLaunchSuccess()
	{
		String uuid = getIntent().getStringExtra(KEY_UUID);
		// The uuid is already gone if an outcome was reported, so no callback is registered and no
		// login is started.
		if (uuid == null)
		{
			return;
		}

		mCallbackManager = CallbackManager.Factory.create();
		LoginManager loginManager = LoginManager.getInstance();
		loginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onCancel()
			{
				onLoginCancel();
			}

			@Override
			public void onError(FacebookException exception)
			{
				Log.e(TAG, "Failed to log in with Facebook:", exception);
				onLoginError();
			}

			@Override
			public void onSuccess(LoginResult loginResult)
			{
				onLoginSuccess(FacebookSdk.getApplicationId(), AccessToken.getCurrentAccessToken().getToken());
			}
		});

		// A recreated activity only registers the callback for the login page it already opened.
		if (!mRecreated)
		{
			// log out any current user before logging in
			if (isLoggedIn())
			{
				AccessToken.setCurrentAccessToken(null);
				loginManager.logOut();
			}

			// The login page's result returns through onActivityResult to the callback registered
			// above.
			loginManager.logInWithReadPermissions(this, Arrays.asList(getIntent().getStringArrayExtra(KEY_SCOPES)));
		}

		try
		{
			// Native code receives this instance so it can later close the activity with Destroy.
			nativeOnLaunchSuccess(uuid, this);
		}
		catch(UnsatisfiedLinkError error)
		{
			Log.e(TAG, "Error finding nativeOnLaunchSuccess handler", error);
		}
	}

	/**
	 * Also called from onDestroy when the activity finishes before any outcome was reported.
	 */
	private void onLoginCancel()
	{
		String uuid = getIntent().getStringExtra(KEY_UUID);
		if (uuid != null)
		{
			try
			{
				getIntent().removeExtra(KEY_UUID);
				nativeOnLoginCancel(uuid);
			}
			catch(UnsatisfiedLinkError error)
			{
				Log.e(TAG, "Error finding nativeOnCancel handler", error);
			}
		}

		finish();
	}

	private void onLoginError()
	{
		String uuid = getIntent().getStringExtra(KEY_UUID);
		if (uuid != null)
		{
			try
			{
				getIntent().removeExtra(KEY_UUID);
				nativeOnLoginError(uuid);
			}
			catch(UnsatisfiedLinkError error)
			{
				Log.e(TAG, "Error finding nativeOnLoginError handler", error);
			}
		}

		finish();
	}

	private void onLoginSuccess(String username, String accessToken)
	{
		String uuid = getIntent().getStringExtra(KEY_UUID);
		if (uuid != null)
		{
			try
			{
				getIntent().removeExtra(KEY_UUID);
				nativeOnLoginSuccess(uuid, username, accessToken);
			}
			catch(UnsatisfiedLinkError error)
			{
				Log.e(TAG, "Error finding nativeOnLoginSuccess handler", error);
			}
		}

		finish();
	}

	/**
	 * Native code can call this from any thread, so the work is posted to the UI thread. Removing
	 * the uuid closes the activity without reporting a cancel.
	 */
	public void Destroy()
	{
		this.runOnUiThread(new Runnable() {
			public void run()
			{
				getIntent().removeExtra(KEY_UUID);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (mCallbackManager != null)
		{
			// Without this forwarding, none of the login callbacks would run.
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A saved state exists only when the system recreates the activity.
		mRecreated = savedInstanceState != null;
		try
		{
			FacebookSdk.setAutoInitEnabled(true);
			// onLaunchSuccess waits for this callback; if initialization throws FacebookException,
			// a launch error is reported instead.
			FacebookSdk.sdkInitialize(getApplicationContext(), new InitializeCallback() {
				@Override
				public void onInitialized() {
					onLaunchSuccess();
				}
			});
		}
		catch (FacebookException exception)
		{
			Log.e(TAG, "Failed to initialize Facebook SDK:", exception);
			onLaunchError();
		}
	}

	@Override
	protected void onDestroy()
	{
		Intent intent = getIntent();
		// A uuid that is still present means no outcome has been reported yet.
		String uuid = intent.getStringExtra(KEY_UUID);
		// if we didn't receive a success or error result
		if (isFinishing())
		{
			if (uuid != null)
			{
				onLoginCancel();
			}
		}
		// A destroy that is not finishing, such as a configuration change, keeps the uuid for the
		// recreated activity, which reports the result.

		super.onDestroy();
	}
}
