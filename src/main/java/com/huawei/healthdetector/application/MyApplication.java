/*
 * Stores the application instance in the camera utilities' static context at app start.
 */
package com.huawei.healthdetector.application;

import app.camera.device.CameraUtils;

import android.app.Application;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CameraUtils.appContext = this;
    }
}
