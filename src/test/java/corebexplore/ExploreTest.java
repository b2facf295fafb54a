package corebexplore;

import com.evsario.odp.beeline.ODPApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import odpstart.AppDriver;

/** Temporary (core B helper): reach the main screen without the first-run wizard; deleted after use. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver();
        ODPApplication.setSelectedLanguage("en");
        ODPApplication.setSelectedRegionCode("DU");
        ODPApplication.addAccount("odp");
        app.sync();
        app.launch(null);
        System.out.println(app.screen());
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.isEmpty()) continue;
            int c = step.indexOf(':');
            String verb = c < 0 ? step : step.substring(0, c), arg = c < 0 ? "" : step.substring(c + 1);
            switch (verb) {
                case "tap": app.tap(arg); break;
                case "type": app.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
                case "back": app.back(); break;
                case "widget": app.widget(arg); break;
                case "intent": app.intent(arg); break;
                default: app.settle();
            }
            System.out.println("\n>>> " + step);
            System.out.print(app.screen());
        }
        app.close();
    }
}
