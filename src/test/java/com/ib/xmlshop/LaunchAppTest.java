package com.ib.xmlshop;

import android.view.View;

import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.fragments.banners.fragments.TitleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ib.xmlshop.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The README's launch command: starts the stand-in servers, launches the app from its launcher
 * intent, follows it as a user does to MainActivity, prints what the screen shows and saves a
 * screenshot to target/launch/main.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchAppTest {

    @Test
    public void launchesToMainActivityWithHomeShowcaseBehindLicenceError() throws Exception {
        MainActivity main = AppHost.startAtMain();
        TitleFragment home = AppHost.findFragment(main, TitleFragment.class);
        assertNotNull(home);
        AppHost.settleUntil(() -> home.getChildFragmentManager().getFragments().size() >= 5);
        AppHost.settle(1000);

        System.out.println("MainActivity shows: " + AppHost.shownTexts(main));
        System.out.println("behind it, the home showcase: " + AppHost.shownTexts(home.getView()));
        File shot = AppHost.screenshot(main, new File(System.getProperty("buildDir", "target"), "launch/main.png"));
        System.out.println("screenshot: " + shot.getAbsolutePath());
        assertEquals(View.GONE, main.findViewById(R.id.main_coordinator).getVisibility());
    }
}
