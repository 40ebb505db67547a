/*
 * Starts the server once for the class, launches the app and prints the text of its first screen,
 * then checks that the four tab titles 首页, 发布, 最近联系 and 我的预约 are shown.
 */
package com.oblalor.android.jujiabibei;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: starts the program and prints what its first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartProgramTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void startsOnTheHomeTabWithFourTabs() throws Exception {
        Activity home = AppDriver.launch();
        System.out.println("=== " + home.getClass().getSimpleName() + " shows ===\n" + AppDriver.screenText(home));
        for (String tab : new String[] {"首页", "发布", "最近联系", "我的预约"}) {
            assertNotNull("tab " + tab, AppDriver.findText(home, tab));
        }
    }
}
