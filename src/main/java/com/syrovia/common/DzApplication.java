package com.syrovia.common;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.os.ConfigurationCompat;

import com.syrovia.view.CmActivity;
import com.syrovia.view.MessageHandlers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import app.logging.ActivityInitializer;

/**
 * 应用对象：应用级消息、界面状态、语言设置与配置存储。
 */
public class DzApplication extends Application {
    /**
     * Sent on piInitialized once start-up is done; a handler registered later gets it on register.
     */
    public static final int MSG_INITIALIZED = 1;

    // Messages sent on appNotifier.
    /** The application went to or came back from the background; see getVisibility(). */
    public static final int MSG_VISIBILITY_CHANGED = 2;
    /** An activity was paused, so a touch gesture in progress ends. */
    public static final int MSG_ACTIVITY_PAUSED = 3;
    /** The language changed (also sent on piLanguageChanged). */
    public static final int MSG_LANGUAGE_CHANGED = 4;

    /**
     * 应用语言；code 为语言代码（繁体中文为 "tc"），AUTO 跟随系统语言，其 code 为 null。
     */
    public enum Language {
        AUTO(null, StringResourceIds.DzCommon_language_auto),
        SIMPLIFIED_CHINESE("zh", StringResourceIds.DzCommon_language_SIMPLIFIED_CHINESE),
        TRADITIONAL_CHINESE("tc", StringResourceIds.DzCommon_language_TRADITIONAL_CHINESE),
        ENGLISH("en", StringResourceIds.DzCommon_language_ENGLISH),
        FRANCE("fr", StringResourceIds.DzCommon_language_FRANCE),
        GERMAN("de", StringResourceIds.DzCommon_language_GERMAN),
        ITALIAN("it", StringResourceIds.DzCommon_language_ITALIAN),
        JAPANESE("ja", StringResourceIds.DzCommon_language_JAPANESE),
        KOREAN("ko", StringResourceIds.DzCommon_language_KOREAN),
        NEDERLANDS("nl", StringResourceIds.DzCommon_language_NEDERLANDS),
        NORWAY("no", StringResourceIds.DzCommon_language_NORWAY),
        PORTUGAL("pt", StringResourceIds.DzCommon_language_PORTUGAL),
        RUSSIA("ru", StringResourceIds.DzCommon_language_RUSSIA),
        SPANISH("es", StringResourceIds.DzCommon_language_SPANISH),
        VIETNAM("vi", StringResourceIds.DzCommon_language_VIETNAM);

        public final String code;
        public final int nameRes;

        Language(String code, int nameRes) {
            this.code = code;
            this.nameRes = nameRes;
        }

        public String getCode() {
            return code;
        }

        protected Locale toLocale() {
            if (this == SIMPLIFIED_CHINESE) return Locale.SIMPLIFIED_CHINESE;
            if (this == TRADITIONAL_CHINESE) return Locale.TRADITIONAL_CHINESE;
            return new Locale(code);
        }
    }

    /**
     * Visible while at least one activity is started and not yet stopped.
     */
    public enum Visibility {
        Visible,
        Invisible,
    }

    public static final Object sLock = new Object();

    protected static DzApplication instance;

    /** 应用级消息（MSG_VISIBILITY_CHANGED、MSG_ACTIVITY_PAUSED、MSG_LANGUAGE_CHANGED） */
    public static final HandlerRegistry appNotifier = new HandlerRegistry();
    public static final HandlerRegistry piLanguageChanged = new HandlerRegistry();
    public static final HandlerRegistry piInitialized = new HandlerRegistry() {
        @Override
        public void register(Handler handler) {
            super.register(handler);
            // The splash registers only in its own onCreate, possibly after start-up finished.
            if (handler != null && initialized) {
                handler.sendEmptyMessage(MSG_INITIALIZED);
            }
        }
    };
    protected static volatile boolean initialized = false;

    /** 配置存储（SharedPreferences "Config"） */
    public static ConfigStore configStore;

    protected static final String KEY_LANGUAGE = "language";
    protected static Language currentLanguage = Language.AUTO;
    /**
     * Code of the language in effect: the chosen one, or the system's for AUTO.
     */
    public String language;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        configStore = ConfigStore.getInstance(this);
        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        applyLanguage(loadLanguage());

        // 启动日志客户端
        Logger2.applyGlobalLevel();
        Logger2.dispatcher.flush(1);

        // Posted, so it goes out after the subclass's onCreate has run too.
        MessageHandlers.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                piInitialized.post(MSG_INITIALIZED);
            }
        });
    }

    public static DzApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static boolean isAvailable() {
        return initialized;
    }

    public static PackageInfo getPackageInfo() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The version name; withBuildNumber appends the version code, e.g. "1.2.0 (120)".
     */
    public static String getVersionName(boolean withBuildNumber) {
        PackageInfo info = getPackageInfo();
        if (info == null) return null;
        return withBuildNumber ? info.versionName + " (" + info.versionCode + ")" : info.versionName;
    }

    public static boolean isDebugMode() {
        return instance != null && (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The application's private data folder.
     */
    public static String getDataPath(boolean create) {
        File dir = instance.getFilesDir();
        if (create && !dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * A file name, ending in ext, that no file in dir has yet.
     */
    public static String getUniqueFile(String dir, String ext) {
        String name;
        do {
            name = UUID.randomUUID().toString().replace("-", "") + ext;
        } while (new File(dir, name).exists());
        return name;
    }

    /**
     * Thread.sleep with interrupts ignored.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Bluetooth is present, switched on, and the app holds the permission to connect.
     */
    public static boolean canUseBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) return false;
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Manifest.permission.BLUETOOTH_CONNECT : Manifest.permission.BLUETOOTH;
        return instance.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    // Feature switches kept in configStore; all off unless set.
    protected static final String KEY_VIP_MODE = "vip_mode";
    protected static final String KEY_SVG_SUPPORTED = "svg_supported";
    protected static final String KEY_PHONE_LOGIN = "phone_login";

    public static boolean isVipMode() {
        return Boolean.TRUE.equals(configStore.get(KEY_VIP_MODE, false));
    }

    public static boolean isSvgSupported() {
        return Boolean.TRUE.equals(configStore.get(KEY_SVG_SUPPORTED, false));
    }

    public static boolean isPhoneLoginEnabled() {
        return Boolean.TRUE.equals(configStore.get(KEY_PHONE_LOGIN, false));
    }

    /**
     * An activity came back from saved state after the process was killed: the app state it needs
     * is gone, so the app starts again from its launcher activity in a fresh task.
     */
    public static void handleRestoredState() {
        Intent intent = instance.getPackageManager().getLaunchIntentForPackage(instance.getPackageName());
        if (intent == null) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        instance.startActivity(intent);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // 语言

    public static Language[] getSupportedLanguages() {
        return Language.values();
    }

    public static Language getLanguage() {
        return currentLanguage;
    }

    /**
     * The language in effect: the chosen one, or for AUTO the system's (ENGLISH, the app's default
     * texts, when the app does not have it). Its code is never null.
     */
    public static Language getCurrentLanguage() {
        Language language = currentLanguage == Language.AUTO ? getSystemLanguage() : currentLanguage;
        return language != null ? language : Language.ENGLISH;
    }

    /**
     * Saves the language, switches the resources to it and sends MSG_LANGUAGE_CHANGED.
     */
    public static void setLanguage(Language language) {
        if (language == null) language = Language.AUTO;
        configStore.put(KEY_LANGUAGE, language.name());
        instance.applyLanguage(language);
        piLanguageChanged.post(MSG_LANGUAGE_CHANGED);
        appNotifier.post(MSG_LANGUAGE_CHANGED);
    }

    /**
     * The supported language of the system locale, or null when the app does not have it.
     */
    public static Language getSystemLanguage() {
        Locale locale = getSystemLocale();
        String lang = locale.getLanguage();
        if ("zh".equals(lang)) {
            String country = locale.getCountry();
            boolean traditional = "Hant".equals(locale.getScript()) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
            return traditional ? Language.TRADITIONAL_CHINESE : Language.SIMPLIFIED_CHINESE;
        }
        for (Language l : Language.values()) {
            if (l != Language.AUTO && l.code.equals(lang)) return l;
        }
        return null;
    }

    /**
     * The code of the system language; the locale's own language code when the app does not have it.
     */
    public static String getSystemLanguageCode() {
        Language l = getSystemLanguage();
        return l != null ? l.code : getSystemLocale().getLanguage();
    }

    protected static Locale getSystemLocale() {
        Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        return locale != null ? locale : Locale.getDefault();
    }

    protected static Language loadLanguage() {
        String name = (String) configStore.get(KEY_LANGUAGE, Language.AUTO.name());
        for (Language l : Language.values()) {
            if (l.name().equals(name)) return l;
        }
        return Language.AUTO;
    }

    protected void applyLanguage(Language language) {
        currentLanguage = language;
        Locale locale = language == Language.AUTO ? getSystemLocale() : language.toLocale();
        this.language = language == Language.AUTO ? getSystemLanguageCode() : language.code;

        Resources res = getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // 界面状态

    // Activity states. Each step of the lifecycle has a pre, a main and a post callback; the pre and
    // post ones exist from Android 10 on. 1..12 cover created up to paused, i.e. not yet stopped.
    protected static final int STATE_PRE_CREATED = 1;
    protected static final int STATE_CREATED = 2;
    protected static final int STATE_POST_CREATED = 3;
    protected static final int STATE_PRE_STARTED = 4;
    protected static final int STATE_STARTED = 5;
    protected static final int STATE_POST_STARTED = 6;
    protected static final int STATE_PRE_RESUMED = 7;
    protected static final int STATE_RESUMED = 8;
    protected static final int STATE_POST_RESUMED = 9;
    protected static final int STATE_PRE_PAUSED = 10;
    protected static final int STATE_PAUSED = 11;
    protected static final int STATE_POST_PAUSED = 12;
    protected static final int STATE_PRE_STOPPED = 13;
    protected static final int STATE_STOPPED = 14;
    protected static final int STATE_POST_STOPPED = 15;
    protected static final int STATE_PRE_DESTROYED = 16;

    /** Live activities in the order they were created. */
    protected static final List<Activity> activities = new ArrayList<>();
    protected static final Map<Activity, Integer> activityStates = new HashMap<>();
    protected static Activity topActivity;
    protected static Visibility visibility = Visibility.Invisible;

    /** 云端管理器，随第一个界面初始化 */
    protected static ActivityInitializer globalManager;
    protected static boolean globalManagerStarted = false;

    /**
     * Hook for the cloud managers (com.syrovia.cloud.GlobalManager, which must implement
     * ActivityInitializer): their init runs with the first CmActivity created, their fini once the
     * last activity has gone.
     */
    protected void setGlobalManager(ActivityInitializer globalManager) {
        DzApplication.globalManager = globalManager;
    }

    /**
     * The activity resumed last, while it lives.
     */
    public static Activity getTopActivity() {
        synchronized (activities) {
            return topActivity;
        }
    }

    /**
     * True when the activity's current state (STATE_ constants) is one of states.
     */
    public static boolean isActivityInStates(Activity activity, int[] states) {
        if (activity == null || states == null) return false;
        Integer state;
        synchronized (activities) {
            state = activityStates.get(activity);
        }
        if (state == null) return false;
        for (int s : states) {
            if (s == state) return true;
        }
        return false;
    }

    public static Visibility getVisibility() {
        synchronized (activities) {
            return visibility;
        }
    }

    protected void onActivityState(Activity activity, int state) {
        Visibility old;
        Visibility now;
        synchronized (activities) {
            if (!activities.contains(activity)) activities.add(activity);
            activityStates.put(activity, state);
            if (state == STATE_RESUMED) topActivity = activity;
            old = visibility;
            now = updateVisibility();
        }

        if (state == STATE_CREATED && activity instanceof CmActivity && globalManager != null && !globalManagerStarted) {
            globalManagerStarted = true;
            globalManager.init((CmActivity) activity);
        }
        if (state == STATE_PAUSED) appNotifier.post(MSG_ACTIVITY_PAUSED);
        if (old != now) appNotifier.post(MSG_VISIBILITY_CHANGED);
    }

    protected void onActivityGone(Activity activity) {
        Visibility old;
        Visibility now;
        boolean last;
        synchronized (activities) {
            activities.remove(activity);
            activityStates.remove(activity);
            if (topActivity == activity) {
                topActivity = activities.isEmpty() ? null : activities.get(activities.size() - 1);
            }
            old = visibility;
            now = updateVisibility();
            last = activities.isEmpty();
        }
        if (last && globalManagerStarted) {
            globalManagerStarted = false;
            globalManager.fini();
        }
        if (old != now) appNotifier.post(MSG_VISIBILITY_CHANGED);
    }

    // Called holding the activities lock.
    protected static Visibility updateVisibility() {
        visibility = Visibility.Invisible;
        for (Integer s : activityStates.values()) {
            if (s >= STATE_STARTED && s <= STATE_POST_PAUSED) {
                visibility = Visibility.Visible;
                break;
            }
        }
        return visibility;
    }

    protected final ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
            onActivityState(activity, STATE_PRE_CREATED);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            onActivityState(activity, STATE_CREATED);
        }

        @Override
        public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
            onActivityState(activity, STATE_POST_CREATED);
        }

        @Override
        public void onActivityPreStarted(Activity activity) {
            onActivityState(activity, STATE_PRE_STARTED);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            onActivityState(activity, STATE_STARTED);
        }

        @Override
        public void onActivityPostStarted(Activity activity) {
            onActivityState(activity, STATE_POST_STARTED);
        }

        @Override
        public void onActivityPreResumed(Activity activity) {
            onActivityState(activity, STATE_PRE_RESUMED);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            onActivityState(activity, STATE_RESUMED);
        }

        @Override
        public void onActivityPostResumed(Activity activity) {
            onActivityState(activity, STATE_POST_RESUMED);
        }

        @Override
        public void onActivityPrePaused(Activity activity) {
            onActivityState(activity, STATE_PRE_PAUSED);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            onActivityState(activity, STATE_PAUSED);
        }

        @Override
        public void onActivityPostPaused(Activity activity) {
            onActivityState(activity, STATE_POST_PAUSED);
        }

        @Override
        public void onActivityPreStopped(Activity activity) {
            onActivityState(activity, STATE_PRE_STOPPED);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            onActivityState(activity, STATE_STOPPED);
        }

        @Override
        public void onActivityPostStopped(Activity activity) {
            onActivityState(activity, STATE_POST_STOPPED);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityPreDestroyed(Activity activity) {
            onActivityState(activity, STATE_PRE_DESTROYED);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            onActivityGone(activity);
        }
    };
}
