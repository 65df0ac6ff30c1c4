/*
 * Checks and requests the microphone permission for native code and passes back an opaque long
 * handle. CheckAudioPermission maps the current permission status to one of three int codes.
 * RequestAudioPermission starts this activity with the handle as an extra. onCreate reads the
 * handle, onResume shows the permission request, and onRequestPermissionsResult sends the outcome
 * and the handle to nativeAudioPermissionCallback before finishing.
 */
package com.cysavia.voicechat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

/** VoiceChatHelper is a utility class for handling voice-chat microphone permission via native code.
 */
public class VoiceChatHelper extends Activity {

    /**
     * Receives the same ptr that was passed to RequestAudioPermission, unchanged.
     */
    public static native void nativeAudioPermissionCallback(boolean success, long ptr);

    private static final String PTR_KEY = "ptr";
    private static final int RECORD_AUDIO_REQUEST_CODE = 0x1337;
    private static final String TAG = "VoiceChatHelper";
    /**
     * A handle equal to -1 counts as missing, and then the native callback is skipped.
     */
    private static final long INVALID_PTR = -1;
    /**
     * Return codes of CheckAudioPermission: 0 means ask again, 1 means denied, 2 means granted.
     */
    static final int kPromptForPermission = 0;
    static final int kPermissionDenied = 1;
    static final int kPermissionGranted = 2;
    private long voiceChatPtr;

    public VoiceChatHelper() {
        voiceChatPtr = INVALID_PTR;
    }

    /**
     * Granted returns 2. Otherwise an Activity context asks whether a rationale should be shown,
     * giving 0 if true and 1 if false. A non-Activity context always gives 1 and logs.
     */
    public static int CheckAudioPermission(Context context) {
        if (context.getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            return kPermissionGranted;
        }
        boolean shouldPrompt;
        if (context instanceof Activity) {
            shouldPrompt = ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.RECORD_AUDIO);
        } else {
            shouldPrompt = false;
            Log.e(TAG,"Error checking mic permissions for voice-chat. Ensure a valid Android Activity is used to initialize RiotGamesAPI. Context provided: "+ context);
        }
        return shouldPrompt ? kPromptForPermission : kPermissionDenied;
    }

    public static void RequestAudioPermission(Context context, long ptr) {
        Intent intent = new Intent(context, VoiceChatHelper.class);
        // NO_HISTORY keeps this activity off the back stack once the user leaves it, and
        // NO_ANIMATION hides the transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(PTR_KEY, ptr);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        voiceChatPtr = getIntent().getLongExtra(PTR_KEY, INVALID_PTR);
        if (voiceChatPtr == INVALID_PTR) {
            Log.e(TAG,"Error setting voice-chat ptr. RiotGamesAPI Mic permission callback will not work.");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Success needs the matching request code and a granted first result. An empty
        // grantResults array counts as failure.
        boolean success = requestCode == RECORD_AUDIO_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (voiceChatPtr != INVALID_PTR) {
            nativeAudioPermissionCallback(success, voiceChatPtr);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request is made on every resume, and the result handler finishes the activity after
        // one answer.
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_REQUEST_CODE);
    }

}
