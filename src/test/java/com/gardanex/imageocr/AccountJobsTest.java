package com.gardanex.imageocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gardanex.imageocr.database.dao.MemberDao;
import com.gardanex.imageocr.useract.LoginActivity;
import com.gardanex.imageocr.utils.Configs;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

/** J1 start, J2 login, J3 user info and logout, J4 session expiry, J5 background refresh, J21, J22. */
public class AccountJobsTest extends AppTestCase {

    @Test
    public void firstStartOpensLogin() throws Exception {
        final int mark = serverOutput().length();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil("the activation notice and the update answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Configs.mFirstStart == 1 && Configs.bHasNewVersion;
            }
        });
        assertTrue(serverOutput().substring(mark).contains("ACTIVATION " + GardanexApplication.AppDeviceId + " 2"));
        assertTrue(Configs.mNewVersionUrl.endsWith("/download/imageocr-1.1.0.apk"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(next(splash, LoginActivity.class));
    }

    @Test
    public void startWithOnlineAccountRefreshesAndOpensMain() throws Exception {
        login("13822220001");
        MemberDao plans = new MemberDao(GardanexApplication.getContext());
        plans.clearAllData();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        next(splash, MainActivity.class);
        assertEquals("19.9", plans.getMemberInfoBySn(Configs.mSnMonth).getStrPrice());
        assertEquals("99", plans.getMemberInfoBySn(Configs.mSnYear).getStrPrice());
        assertEquals("388", plans.getMemberInfoBySn(Configs.mSnALT).getStrPrice());
        assertFalse(onlineAccount().getStrToken().isEmpty());
    }
}
