package com.welvitor;

import android.app.Application;

import com.welvitor.fusion.GlobalField;

/**
 * Holds the one GlobalField of the running app; logging out replaces it.
 */
public class MainApplication extends Application {
    private GlobalField globalField;

    @Override
    public void onCreate() {
        super.onCreate();
        globalField = new GlobalField(this, true);
    }

    public GlobalField getGlobalField() {
        return globalField;
    }

    public void setGlobalField(GlobalField globalField) {
        this.globalField = globalField;
    }
}
