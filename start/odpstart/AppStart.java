/*
 * README's start command runs this (see start.sh): it launches the app from ODPMainScreen with the
 * stand-in servers, prints the screen, then walks the steps given in -Dsteps and prints the screen
 * after each. Steps, separated by ";": tap:<id or text>, type:<id or text>=<text> (<id or text>#<n>: the
 * n-th match), press:<id or text> (a long press), swipe:<pager id or text>=left|right,
 * select:<list or spinner id or text>=<item text>, back, sync,
 * menu:<title>, intent:<action>, widget:<large|small|feed|balance>[/<view id to tap>], wait.
 * offline, online: the device's network. A typed value "@code" is the newest code or password a stand-in sent.
 */
package odpstart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver();
        File out = new File(System.getProperty("screens", "target/screens"));
        out.mkdirs();
        app.launch(null);
        show(app, out, 0, "start");
        String steps = System.getProperty("steps", "");
        int n = 1;
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            int colon = step.indexOf(':');
            String verb = colon < 0 ? step : step.substring(0, colon), arg = colon < 0 ? "" : step.substring(colon + 1);
            switch (verb) {
                case "tap": app.tap(arg); break;
                case "press": app.press(arg); break;
                case "swipe": app.swipe(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
                case "type": app.type(arg.substring(0, arg.indexOf('=')), arg.endsWith("=@code") ? app.code : arg.substring(arg.indexOf('=') + 1)); break;
                case "select": app.select(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
                case "back": app.back(); break;
                case "sync": app.sync(); break;
                case "offline": case "online": app.network(verb.equals("online")); break;
                case "menu": app.menu(arg); break;
                case "intent": app.intent(arg); break;
                case "widget": app.widget(arg); break;
                default: app.settle();
            }
            show(app, out, n++, step);
        }
        app.close();
    }

    private static void show(AppDriver app, File dir, int n, String step) {
        System.out.println("\n>>> " + step);
        System.out.print(app.screen());
        File png = new File(dir, String.format("%02d.png", n));
        app.png(png);
        System.out.println("  (picture: " + png + ")");
    }
}
