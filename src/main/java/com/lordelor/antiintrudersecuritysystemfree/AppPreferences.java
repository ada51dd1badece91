/*
 * Wraps one private SharedPreferences file named "appSP" with a typed getter and setter for each
 * stored setting, covering camera choice, alarm tone and volume, UI sound, and flags for first
 * launch, activation, foreground state and several dialogs. Each method looks the file up again
 * through the stored Context and caches it in prefs, so the constructor is the only setup needed.
 * Setters write with apply(), which updates the in-memory copy at once and saves to disk in the
 * background, so a read right after a write in the same process sees the new value. Getters fall
 * back to a fixed default, or one the caller passes, when a key was never written.
 */
package com.lordelor.antiintrudersecuritysystemfree;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    /**
     * Every method reaches the preference file through this context, so it must not be null or the
     * first call throws.
     */
    Context context;
    /**
     * Reassigned on every call rather than in the constructor, so it stays null until some
     * accessor runs; callers should not read it directly.
     */
    SharedPreferences prefs;

    /**
     * Only stores the context; no file access happens here.
     */
    public AppPreferences(Context con) {
        this.context = con;


    }

    /**
     * The id is stored as given, and getCamId returns -1 while nothing has been stored, so readers
     * can treat -1 as no camera chosen yet.
     */
    public void setCamId(int id) {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putInt("CAMID", id);
        e.apply();
    }

    /**
     * Passing a null Boolean throws NullPointerException when it is unboxed for putBoolean; the
     * same holds for every Boolean setter below.
     */
    public void setLinear(Boolean linear) {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("LINEAR", linear);
        e.apply();
    }

    /**
     * The stored string replaces the nuclear_alarm default that getAlarmTone returns on a fresh
     * install.
     */
    public void setAlarmTone(String tone) {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putString("alarmTone", tone);
        e.apply();
    }

    public boolean isLinear() {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        return prefs.getBoolean("LINEAR", false);
    }

    /**
     * No range check is made, so any int is kept and later returned unchanged by getVolumeLevel.
     */
    public void setVolumeLevel(int level) {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putInt("setVolLevel", level);
        e.apply();
    }

    /**
     * CamEnable is a separate key from the CAM key written by setCam, so changing one flag leaves
     * the other as it was.
     */
    public void setCamEnable(Boolean camEnable) {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("CamEnable", camEnable);
        e.apply();
    }

    public boolean isCamEnabled() {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        return prefs.getBoolean("CamEnable", false);
    }

    /**
     * The caller chooses the fallback: getVolumeLevel(5) returns 5 until setVolumeLevel has run
     * once, and after that the stored level wins.
     */
    public int getVolumeLevel(int defaultLevel) {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        return prefs.getInt("setVolLevel", defaultLevel);
    }

    public void setCam(Boolean state) {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("CAM", state);
        e.apply();
    }

    /**
     * Reads CAM, not CamEnable, and a fresh install gets false from both this method and
     * isCamEnabled.
     */
    public boolean isCam() {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        return prefs.getBoolean("CAM", false);
    }

    public int getCamId() {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        return prefs.getInt("CAMID", -1);
    }

    /**
     * Writes the flag unchanged, not inverted, so storing true here makes isAlarmEnabled return
     * true.
     */
    public void setAlarmEnabled(Boolean alarmEnabled) {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("alarmDisable", alarmEnabled);
        e.apply();
    }

    public void setUiAudio(Boolean uiAudio) {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("uiAudio", uiAudio);
        e.apply();
    }

    /**
     * Defaults to true, so the alarm is on until it is turned off. SecurityService sounds the
     * alarm only while it is true. The key keeps the name "alarmDisable" that installs have stored.
     */
    public boolean isAlarmEnabled() {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        return prefs.getBoolean("alarmDisable", true);
    }

    public String getAlarmTone() {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        return prefs.getString("alarmTone", "nuclear_alarm");
    }

    public void setFirstLaunch(Boolean isFirstLaunch) {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("firstLaunch", isFirstLaunch);
        e.apply();
    }

    public void setActivated(Boolean activated) {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("isActivated", activated);
        e.apply();
    }

    /**
     * Unlike most flags here, UI audio defaults to true, so sounds stay on until setUiAudio(false)
     * is stored.
     */
    public boolean isUiAudio() {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        return prefs.getBoolean("uiAudio", true);
    }

    public void setAppForegroundState(Boolean foregroundState) {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("AppForegroundState", foregroundState);
        e.apply();
    }

    /**
     * Defaults to true, so a fresh install reports a first launch until setFirstLaunch(false) is
     * written.
     */
    public boolean isFirstLaunch() {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        return prefs.getBoolean("firstLaunch", true);
    }

    public void setPermDialogState(Boolean permDialogState) {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("PermDialogState", permDialogState);
        e.apply();
    }

    public boolean isActivated() {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        return prefs.getBoolean("isActivated", false);
    }

    public void setDrawDialogState(Boolean drawDialogState) {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("DrawDialogState", drawDialogState);
        e.apply();
    }

    /**
     * Returns the last value written, or false before any write; because it is saved to disk, it
     * can outlast the process that set it.
     */
    public boolean isAppForegroundState() {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        return prefs.getBoolean("AppForegroundState", false);
    }

    public void setOptDialogState(Boolean optDialogState) {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("OptDialogState", optDialogState);
        e.apply();
    }

    public boolean isPermDialogState() {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        return prefs.getBoolean("PermDialogState", false);
    }

    public void setDisclaimer(Boolean disclaimer) {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("disclaimer", disclaimer);
        e.apply();
    }

    public boolean isDrawDialogState() {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        return prefs.getBoolean("DrawDialogState", false);
    }

    public void setFailWarn(Boolean failWarn) {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("failWarn", failWarn);
        e.apply();
    }

    public boolean isOptDialogState() {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        return prefs.getBoolean("OptDialogState", false);
    }

    public boolean isDisclaimer() {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        return prefs.getBoolean("disclaimer", false);
    }

    public boolean isFailWarn() {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        return prefs.getBoolean("failWarn", false);
    }

    /**
     * Returns an empty string while the CD key is absent.
     */
    public String getCd() {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);

        return prefs.getString("CD", "");
    }

    /**
     * Same lookup as getCd but for the RN key, also giving an empty string while the key is
     * absent.
     */
    public String getRn() {
        prefs = context.getSharedPreferences("appSP", Context.MODE_PRIVATE);
        return prefs.getString("RN", "");
    }
}
