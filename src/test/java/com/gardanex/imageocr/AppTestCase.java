package com.gardanex.imageocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardanex.imageocr.camera.CameraActivity;
import com.gardanex.imageocr.camera.CameraCropActivity;
import com.gardanex.imageocr.camera.CameraEffectActivity;
import com.gardanex.imageocr.database.CloudLampHelper;
import com.gardanex.imageocr.database.bean.Account;
import com.gardanex.imageocr.database.bean.NoteItem;
import com.gardanex.imageocr.database.dao.AccountDao;
import com.gardanex.imageocr.server.ImageOCRService;
import com.gardanex.imageocr.server.ImageOcrSetting;
import com.gardanex.imageocr.useract.ExperienseRegActivity;
import com.gardanex.imageocr.useract.LoginActivity;
import com.gardanex.imageocr.useract.MemberShipUtil;
import com.gardanex.imageocr.utils.Configs;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cloudserver.CloudServer;

/**
 * Runs the app under Robolectric against the cloud server stand-in, which one test JVM starts once
 * on the port the build reserved (the app reads the same port from imageocr.server.url).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static CloudServer server;
    protected static File feedbackFile;
    private static final ByteArrayOutputStream serverOut = new ByteArrayOutputStream();

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            feedbackFile = File.createTempFile("feedback", ".txt");
            server = new CloudServer(Integer.parseInt(System.getProperty("cloud.port")),
                    new File("stubs/server/data"), feedbackFile, new PrintStream(serverOut, true, "UTF-8"));
            server.start();
        }
    }

    /** The app keeps its state in static fields; each test starts from a fresh process's state. */
    @After
    public void resetProcessState() throws Exception {
        CloudLampHelper helper = (CloudLampHelper) staticField(CloudLampHelper.class, "instance").get(null);
        if (helper != null) {
            helper.close();
        }
        staticField(CloudLampHelper.class, "instance").set(null, null);
        staticField(ImageOcrSetting.class, "mInstance").set(null, null);
        ImageOcrSetting.mSharedPref = null;
        ImageOCRService.mServerInstance = null;
        staticField(ActivityStack.class, "instance").set(null, null);
        GardanexApplication.mUserName = "";
        GardanexApplication.mUserType = 0;
        GardanexApplication.mToken = "";
        Configs.mContent = "";
        Configs.mCurNoteBook = null;
        Configs.mFilesOrderType = 1;
        Configs.mCheckedNoteList.clear();
        Configs.bHasNewVersion = false;
        Configs.mNewVersionUrl = "";
        Configs.mFirstStart = 0;
        ExperienseRegActivity.mBitmap = null;
        MemberShipUtil.mOid = null;
        // FileProvider caches its roots, which name the previous test's storage folders.
        ((java.util.Map<?, ?>) staticField(FileProvider.class, "sCache").get(null)).clear();
    }

    private static Field staticField(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Runs the main looper until the condition holds; replies from the server come from other threads. */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    protected static String serverOutput() {
        synchronized (serverOut) {
            return new String(serverOut.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The code the server "sent" by SMS to this phone after the given output length. */
    protected static String smsCode(final String phone, final int since) throws Exception {
        final Pattern p = Pattern.compile("SMS " + phone + " (\\d{6})");
        final String[] code = new String[1];
        waitUntil("an SMS code for " + phone, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Matcher m = p.matcher(serverOutput().substring(since));
                while (m.find()) {
                    code[0] = m.group(1);
                }
                return code[0] != null;
            }
        });
        return code[0];
    }

    /** Starts the activity that the given one asked to start, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Logs in by SMS code on the login screen and returns the main screen it opens; the account is
     * then the online one, with its member info and plans from the server.
     */
    protected static MainActivity login(String phone) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.ce_loginact_phone, phone);
        int mark = serverOutput().length();
        click(login, R.id.sc_loginact_send);
        type(login, R.id.ce_loginact_auth, smsCode(phone, mark));
        click(login, R.id.sc_loginact_btn);
        waitUntil("login to finish", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return next(login, MainActivity.class);
    }

    /** A white JPEG picture with the lines written in black, Chinese and Latin alike. */
    protected static File picture(File file, String... lines) throws Exception {
        java.awt.Font font = java.awt.Font.createFonts(new File("/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc"))[0]
                .deriveFont(40f);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(900, 80 + 64 * lines.length,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(java.awt.Color.BLACK);
        g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 40, 80 + 64 * i);
        }
        g.dispose();
        file.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(image, "jpg", file);
        return file;
    }

    /** Calls the pull-up handler a list view was given, as a pull from the end does. */
    @SuppressWarnings("unchecked")
    protected static void pullUp(PullToRefreshBase<?> view) throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2) f.get(view)).onPullUpToRefresh(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes a note from the gallery on the given screen (main or notebook): the gallery answers with
     * the picture, it is cropped as it is and completed with the original effect. Returns the stored
     * note.
     */
    protected static NoteItem capture(Activity from, int galleryButton, File picture) throws Exception {
        return complete(effects(pick(from, galleryButton, Uri.fromFile(picture))));
    }

    /** Presses the gallery button and answers the pick with the Uri; returns the crop screen once loaded. */
    protected static CameraCropActivity pick(Activity from, int galleryButton, Uri picture) throws Exception {
        click(from, galleryButton);
        CameraActivity camera = next(from, CameraActivity.class);
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, shadowOf(camera).getNextStartedActivity().getAction());
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        final CameraCropActivity crop = next(camera, CameraCropActivity.class);
        final ImageView cropView = crop.findViewById(R.id.cropImageView);
        waitUntil("the picture to load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cropView.getDrawable() != null;
            }
        });
        return crop;
    }

    /** Presses "next" on the crop screen and returns the effect screen it opens. */
    protected static CameraEffectActivity effects(final CameraCropActivity crop) throws Exception {
        click(crop, R.id.tv_crop_next);
        waitUntil("the effect screen to open", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(crop).peekNextStartedActivity() != null;
            }
        });
        return next(crop, CameraEffectActivity.class);
    }

    /** Presses "complete" on the effect screen and returns the note it announced. */
    protected static NoteItem complete(CameraEffectActivity effect) {
        click(effect, R.id.tv_image_effect_complete);
        shadowOf(Looper.getMainLooper()).idle();
        Intent done = shadowOf(effect.getApplication()).getBroadcastIntents()
                .get(shadowOf(effect.getApplication()).getBroadcastIntents().size() - 1);
        return (NoteItem) done.getSerializableExtra("note");
    }

    protected static Account onlineAccount() {
        return new AccountDao(GardanexApplication.getContext()).getOnLineAccount();
    }
}
