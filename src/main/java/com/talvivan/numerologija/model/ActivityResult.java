/*
 * Bundles a context, a request string and a launcher for starting activities for a result so they
 * can travel as one object. The constructor sets all three and each setter replaces one. Nothing
 * is checked, so any of them may be null.
 */
package com.talvivan.numerologija.model;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

public class ActivityResult{
    private Context context;
    private String request;
    private ActivityResultLauncher<Intent> launcher;

    public ActivityResult(Context context,
                          String request,
                          ActivityResultLauncher<Intent> launcher){
        this.context = context;
        this.request = request;
        this.launcher = launcher;
    }

    public ActivityResultLauncher<Intent> getLauncher() {
        return launcher;
    }

    public Context getContext() {
        return context;
    }

    public String getRequest() {
        return request;
    }

    public void setLauncher(ActivityResultLauncher<Intent> launcher) {
        this.launcher = launcher;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setRequest(String request) {
        this.request = request;
    }
}
