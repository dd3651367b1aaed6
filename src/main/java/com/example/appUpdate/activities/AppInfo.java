/*
 * A plain mutable holder; the grid shows versionName and installDate exactly as set, so
 * installDate must already be display text.
 */
package com.example.appUpdate.activities;

import android.graphics.drawable.Drawable;

/**
 * One installed app as the grid shows it.
 */
public class AppInfo {
    public String appName;
    public String packageName;
    public String versionName;
    public int versionCode;
    public String installDate;
    public Drawable icon;
}
