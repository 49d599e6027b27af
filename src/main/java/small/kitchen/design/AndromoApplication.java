package small.kitchen.design;

import android.app.Application;

/**
 * The application; classes without a Context reach the app's resources through getInstance().
 */
public class AndromoApplication extends Application {

    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
