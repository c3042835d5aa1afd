package com.callelin.eye.color.lens.changer.photoeditor.utils;

import android.os.Environment;

import java.io.File;

/**
 * Values shared by the screens.
 */
public class Global {
    /**
     * The public storage folder, ending in a separator. The app keeps its saved photos in the
     * folder named app_name under it (the manifest asks for legacy storage on API 29).
     */
    public static String appFolder = Environment.getExternalStorageDirectory().getPath() + File.separator;
}
