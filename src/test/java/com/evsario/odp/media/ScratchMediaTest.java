package com.evsario.odp.media;

import com.evsario.odp.beeline.ODPApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import odpstart.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class ScratchMediaTest {
    @Test
    public void scratch() throws Exception {
        AppDriver app = new AppDriver();
        app.launch(null).tap("agree").tap("accept");
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "funtone.key");
        System.out.println("FUNTONE exists=" + f.exists() + " list=" + ODPApplication.getRTBHotList());
        System.out.println("LANG=" + ODPApplication.getSelectedLanguage() + " REGION=" + ODPApplication.getSelectedRegionCode());
        if (f.exists()) System.out.println(new String(java.nio.file.Files.readAllBytes(f.toPath())));
        String u = com.evsario.odp.beeline.net.ODPRequestUrl.getInstance().getFuntoneUrl();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(u).openConnection();
        System.out.println("URL " + u + " -> " + c.getResponseCode());
        System.out.println(new String(c.getInputStream().readAllBytes()));
        app.sync();
        System.out.println("AFTER SYNC FUNTONE exists=" + f.exists() + " list=" + ODPApplication.getRTBHotList());
        app.close();
    }
}
