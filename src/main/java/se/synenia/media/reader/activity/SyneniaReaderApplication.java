package se.synenia.media.reader.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import kotlin.Unit;
import org.koin.android.ext.koin.KoinExtKt;
import org.koin.core.context.DefaultContextExtKt;
import org.koin.java.KoinJavaComponent;
import se.synenia.media.reader.AppModuleKt;
import se.synenia.media.reader.FlavorConfigHolder;
import se.synenia.media.reader.ads.AdsManager;
import se.synenia.media.reader.reporting.Analytics;
import timber.log.Timber;

/**
 * The application: gives the app context and the activity in front to code without one, starts
 * the dependency container (Koin) with the app's module, and the analytics with this flavour's
 * reporters.
 */
public class SyneniaReaderApplication extends Application {

    /**
     * Set in onCreate. Like the other static fields, it is null before onCreate runs, for example
     * in a content provider's onCreate.
     */
    public static SyneniaReaderApplication instance;
    /** The interstitial ads, from the dependency container. */
    public AdsManager adsManager;
    /**
     * Application context, so holding it statically keeps no activity alive.
     */
    public static Context context;
    /**
     * Null until setCurrentActivity is called.
     */
    private static Activity currentActivity;

    public static Context getContext() {
        return context;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        Timber.plant(new Timber.DebugTree());
        // The container must start before the lookup below. Starting it again without stopKoin
        // throws.
        DefaultContextExtKt.startKoin(koin -> {
            KoinExtKt.androidContext(koin, this);
            koin.modules(AppModuleKt.getAppModule());
            return Unit.INSTANCE;
        });
        // Needs the module started above to define AdsManager, or this lookup throws.
        adsManager = KoinJavaComponent.get(AdsManager.class);
        Analytics.init(this, FlavorConfigHolder.getFlavorConfig().getAnalyticsReporterConfigurations());
    }

    /** Only emulated processes (tests) terminate; the next start needs a fresh container. */
    @Override
    public void onTerminate() {
        DefaultContextExtKt.stopKoin();
        Timber.uprootAll();
        super.onTerminate();
    }
}
