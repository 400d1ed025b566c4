/*
 * Drives the app's account flows end to end under Robolectric against the local cloud server from
 * AppTestCase: splash start, SMS-code login, user info and logout, rejected tokens at start and
 * during recognition, the connectivity refresh in ImageOCRService, the expiry reminder and the
 * double-back exit. Each test logs in with its own phone number and takes a length mark of
 * serverOutput() before an action, so it reads only log lines that action caused. It moves between
 * screens with next(), which builds whatever activity the previous screen asked to start. The base
 * class resets the app's static state after every test.
 */
package com.gardanex.imageocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.gardanex.imageocr.customview.CustomDialog;
import com.gardanex.imageocr.database.bean.Account;
import com.gardanex.imageocr.database.dao.AccountDao;
import com.gardanex.imageocr.database.dao.MemberDao;
import com.gardanex.imageocr.note.NoteInfoActivity;
import com.gardanex.imageocr.server.ImageOCRService;
import com.gardanex.imageocr.server.ImageOcrSetting;
import com.gardanex.imageocr.useract.LoginActivity;
import com.gardanex.imageocr.useract.UserInfoActivity;
import com.gardanex.imageocr.utils.Configs;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Start, login, user info and logout, session expiry, background refresh, expiry reminder and exit. */
public class AccountJobsTest extends AppTestCase {

    @Test
    public void firstStartOpensLogin() throws Exception {
        // The server output accumulates across all tests in the JVM, so only text written after
        // this mark belongs to this start.
        final int mark = serverOutput().length();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen's requests are answered on other threads, and waitUntil keeps idling
        // the main looper until the first-start flag and the new-version flag have both been set.
        waitUntil("the activation notice and the update answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Configs.mFirstStart == 1 && Configs.bHasNewVersion;
            }
        });
        // The device id is not the placeholder serial that every device reports.
        assertNotEquals(Build.UNKNOWN, GardanexApplication.AppDeviceId);
        // The server prints each activation request it receives with the device id, so this line
        // proves the splash reported this device.
        assertTrue(serverOutput().substring(mark).contains("ACTIVATION " + GardanexApplication.AppDeviceId + " 2"));
        assertTrue(Configs.mNewVersionUrl.endsWith("/download/imageocr-1.1.0.apk"));
        // Advancing the main looper's clock by a second lets the splash run its delayed step,
        // after which it has asked for the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        next(splash, LoginActivity.class);
    }

    @Test
    public void startWithOnlineAccountRefreshesAndOpensMain() throws Exception {
        // Logging in first leaves an online account in the database, so the splash takes the
        // account path instead of opening login.
        login("13822220001");
        MemberDao plans = new MemberDao(GardanexApplication.getContext());
        // Wiping the plans makes the prices checked below come only from the refresh this start
        // performs.
        plans.clearAllData();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        next(splash, MainActivity.class);
        assertEquals("19.9", plans.getMemberInfoBySn(Configs.mSnMonth).getStrPrice());
        assertEquals("99", plans.getMemberInfoBySn(Configs.mSnYear).getStrPrice());
        assertEquals("388", plans.getMemberInfoBySn(Configs.mSnALT).getStrPrice());
        assertFalse(onlineAccount().getStrToken().isEmpty());
    }

    @Test
    public void loginChecksPhoneAndCodeAndCountsDown() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView send = login.findViewById(R.id.sc_loginact_send);
        // Ten digits keep "send" disabled. The eleven-digit number starting with 12 enables it but
        // is rejected on click with a toast, and the server never receives it.
        type(login, R.id.ce_loginact_phone, "1382222000");
        assertFalse(send.isEnabled());
        type(login, R.id.ce_loginact_phone, "12822220002");
        assertTrue(send.isEnabled());
        int mark = serverOutput().length();
        click(login, R.id.sc_loginact_send);
        assertEquals(login.getString(R.string.user_phone_is_error), toast());

        type(login, R.id.ce_loginact_phone, "13822220002");
        click(login, R.id.sc_loginact_send);
        // smsCode keeps the last SMS match after the mark. Waiting for the first code before the
        // second tap keeps the two requests apart, so `again` isolates the second code.
        smsCode("13822220002", mark);
        // A second tap at once sends a new code and restarts the countdown.
        int again = serverOutput().length();
        click(login, R.id.sc_loginact_send);
        String code = smsCode("13822220002", again);
        assertFalse(serverOutput().substring(mark).contains("12822220002"));
        // The button text ends with the remaining seconds, and the first tick shows 59.
        waitUntil("the first countdown tick", () -> send.getText().toString().endsWith("(59)"));
        assertFalse(send.isEnabled());
        // The last tick of the countdown (the timer counts real seconds) gives "send" back, and
        // no other countdown ticks on.
        Handler handler = handlerOf(login);
        // Posting the final-tick message straight to the screen's handler avoids waiting the real
        // sixty seconds.
        handler.sendMessage(Message.obtain(handler, 3, -1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The real-time sleep lets a second countdown, if one were still running, post another
        // tick; idling again delivers it, and such a tick would leave the button disabled.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(send.isEnabled());
        assertEquals(login.getString(R.string.reset_send_code), send.getText().toString());

        // Picks a six-digit code that cannot equal the one the server sent.
        String wrong = code.equals("000000") ? "111111" : "000000";
        type(login, R.id.ce_loginact_auth, wrong);
        click(login, R.id.sc_loginact_btn);
        waitUntil("the wrong-code toast", () -> "验证码错误!".equals(toast()));
        assertNull(onlineAccount());

        // The code also logs in from a login screen opened later, where "send" was not pressed.
        final LoginActivity later = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(later, R.id.ce_loginact_phone, "13822220002");
        type(later, R.id.ce_loginact_auth, code);
        click(later, R.id.sc_loginact_btn);
        waitUntil("login to finish", later::isFinishing);
        next(later, MainActivity.class);
        Account account = onlineAccount();
        assertEquals("13822220002", account.getStrUserName());
        // A freshly registered number comes back with no type name and type 0.
        assertEquals("", account.getUserTypeName());
        assertEquals(0, account.getStrUserType());
        assertNotNull(new MemberDao(login).getMemberInfoBySn(Configs.mSnYear));
    }

    @Test
    public void logoutFromUserInfoClosesEveryScreen() throws Exception {
        MainActivity main = login("13822220003");
        click(main, R.id.iv_leftmenu_loginicon);
        final UserInfoActivity info = next(main, UserInfoActivity.class);
        assertEquals("13822220003", ((TextView) info.findViewById(R.id.tv_userinfo_phone)).getText().toString());
        assertEquals(info.getString(R.string.userinfo_type_nomal),
                ((TextView) info.findViewById(R.id.tv_userinfo_type)).getText().toString());
        click(info, R.id.sc_userinfo_logout);
        // The logout confirmation is a popup window, and the test confirms by pressing its
        // item_popupwindows_Photo entry.
        shadowOf(info.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        waitUntil("the logout reply", info::isFinishing);
        // Logout finishes the main screen as well as user info, so no earlier screen remains under
        // login.
        assertTrue(main.isFinishing());
        next(info, LoginActivity.class);
        // The account row is kept but marked offline, with its token emptied.
        Account account = new AccountDao(info).getAccountByName("13822220003");
        assertFalse(account.getStrUserState());
        assertEquals("", account.getStrToken());
    }

    @Test
    public void expiredSessionAtStartLogsOut() throws Exception {
        login("13822220004");
        Account account = onlineAccount();
        // Saving a token the server does not know makes the splash's refresh receive the 424
        // reply.
        account.setStrToken("a-token-the-server-no-longer-knows");
        new AccountDao(GardanexApplication.getContext()).updataUserAccount(account);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil("the 424 answer", splash::isFinishing);
        next(splash, LoginActivity.class);
        assertNull(onlineAccount());
        // More clock time must start nothing further, so the splash's delayed step does not open a
        // second screen over login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void expiredSessionOnRecognitionLogsOut() throws Exception {
        MainActivity main = login("13822220008");
        // Capturing a picture gives the grid a note at position 0 to open.
        capture(main, R.id.iv_main_gallery, picture(new File(main.getExternalCacheDir(), "n.jpg"), "识别 OCR"));
        ((PullToRefreshGridView) main.findViewById(R.id.gv_main_gridview)).getRefreshableView()
                .performItemClick(null, 0, 0);
        final NoteInfoActivity note = next(main, NoteInfoActivity.class);
        // Only the in-memory token is replaced. The recognition request sends it, and the 424
        // reply closes both the note screen and the main screen.
        GardanexApplication.mToken = "a-token-the-server-no-longer-knows";
        click(note, R.id.tv_note_info_recog);
        waitUntil("the 424 answer", note::isFinishing);
        assertTrue(main.isFinishing());
        next(note, LoginActivity.class);
        assertNull(onlineAccount());
    }

    @Test
    public void connectivityBroadcastRefreshesMemberInfo() throws Exception {
        login("13822220005");
        final AccountDao dao = new AccountDao(GardanexApplication.getContext());
        Account account = onlineAccount();
        // The account is written as a member (type 1) with days left. The server's fresh info for
        // this phone has type 0 and no expiry, so reading those values back proves the refresh
        // ran.
        account.setExpireDay("5");
        account.setStrUserType(1);
        dao.updataUserAccount(account);
        // The service is only created, not started by intent; the system connectivity broadcast
        // alone then triggers the member refresh.
        ServiceController<ImageOCRService> service = Robolectric.buildService(ImageOCRService.class).create();
        GardanexApplication.getContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("the refreshed member info", () -> onlineAccount().getStrUserType() == 0);
        assertEquals("", onlineAccount().getExpireDay());

        // Once destroyed, the service is started again when asked.
        service.destroy();
        // Clearing the recorded starts means the assertion below can only see the intent that
        // startService sends.
        shadowOf((Application) GardanexApplication.getContext()).clearStartedServices();
        ImageOCRService.startService(GardanexApplication.getContext());
        assertNotNull(shadowOf((Application) GardanexApplication.getContext()).getNextStartedService());
    }

    @Test
    public void expiryReminderShowsTheDate() throws Exception {
        login("13822220006");
        // A fresh login has no expiry to report, so the latest dialog at this point is not the
        // reminder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Account account = onlineAccount();
        // A member account (type 1) with three days left makes a newly built main screen show the
        // reminder, including the stored expiry date.
        account.setExpireDay("3");
        account.setExpireDate("2027-01-05");
        account.setStrUserType(1);
        new AccountDao(GardanexApplication.getContext()).updataUserAccount(account);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("高级账户即将到期", ((TextView) dialog.findViewById(R.id.tv_vip_title_tips)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_dialog_vip_desc)).getText().toString().contains("2027-01-05"));
        dialog.findViewById(R.id.iv_dialog_vip_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backTwiceExitsAndKeepsTheOrder() throws Exception {
        MainActivity main = login("13822220007");
        // The base reset leaves the order at 1, so 0 surviving in the settings shows that the exit
        // path saved the current order.
        Configs.mFilesOrderType = 0;
        // The first back press only shows the exit hint, and the second one finishes the screen.
        main.onBackPressed();
        assertEquals(main.getString(R.string.app_exit_tips), toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(0, ImageOcrSetting.getFilesOrderType(main));
    }

    private static Handler handlerOf(Object activity) throws Exception {
        // getDeclaredField looks only at the screen's own class, so the field must be declared
        // there rather than in a superclass.
        Field f = activity.getClass().getDeclaredField("mHandler");
        f.setAccessible(true);
        return (Handler) f.get(activity);
    }
}
