package com.talvivan.numerologija.model;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

/**
 * Holds a context, a request string and an activity-result launcher together. Nothing is checked
 * for null, and every field can be replaced later through its setter.
 */
public class ActivityResult{
    private Context context;
    private String request;
    private ActivityResultLauncher<Intent> activityResult;

    public ActivityResult(Context context,
                          String request,
                          ActivityResultLauncher<Intent> activityResult){
        this.context = context;
        this.request = request;
        this.activityResult = activityResult;
    }

    public ActivityResultLauncher<Intent> getActivityResult() {
        return activityResult;
    }

    public Context getContext() {
        return context;
    }

    public String getRequest() {
        return request;
    }

    public void setActivityResult(ActivityResultLauncher<Intent> activityResult) {
        this.activityResult = activityResult;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setRequest(String request) {
        this.request = request;
    }
}
