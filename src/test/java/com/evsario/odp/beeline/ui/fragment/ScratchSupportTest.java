package com.evsario.odp.beeline.ui.fragment;

import android.preference.PreferenceManager;
import com.evsario.odp.beeline.ODPApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import odpstart.AppDriver;
import tj.beeline.odp.R;

@RunWith(RobolectricTestRunner.class)
public class ScratchSupportTest {
    @Test
    public void walk() throws Exception {
        AppDriver app = new AppDriver();
        android.app.Application a = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(a).edit()
            .putString(a.getString(R.string.preferences_app_id_key), "APP-SCRATCH")
            .putString(a.getString(R.string.preferences_selected_language_key), "en")
            .commit();
        ODPApplication.addAccount("scratch");
        app.launch(null);
        System.out.println(app.screen());
        for (String step : System.getProperty("scratch", "").split(";")) {
            if (step.isEmpty()) continue;
            int c = step.indexOf(':');
            String verb = c < 0 ? step : step.substring(0, c), arg = c < 0 ? "" : step.substring(c + 1);
            switch (verb) {
                case "tap": app.tap(arg); break;
                case "type": app.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
                case "back": app.back(); break;
                case "intent": app.intent(arg); break;
                default: app.settle();
            }
            System.out.println(">>> " + step + "\n" + app.screen());
        }
        app.close();
    }
}
