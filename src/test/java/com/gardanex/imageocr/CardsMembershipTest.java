/*
 * Robolectric tests that drive the app's screens as a logged-in user, each test under its own
 * phone number: card recognition for every card type through camera and picker results, feedback
 * checks and storage, the membership screen's prices, payments, discount and redeem codes, the
 * membership dialog, and the update download and install. Several helpers read whatever dialog,
 * popup or toast was shown last, so each must be called right after the action that shows it. The
 * tests also share static state: the application's token, user type and save path, the last order
 * id in MemberShipUtil and the new-version flag in Configs.
 */
package com.gardanex.imageocr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardanex.imageocr.customview.HwImageView;
import com.gardanex.imageocr.note.OcrResultActivity;
import com.gardanex.imageocr.useract.AboutActivity;
import com.gardanex.imageocr.useract.ExperienseActivity;
import com.gardanex.imageocr.useract.ExperienseMoreImg;
import com.gardanex.imageocr.useract.ExperienseRegActivity;
import com.gardanex.imageocr.useract.ExperienseResultActivity;
import com.gardanex.imageocr.useract.ExperienseTips;
import com.gardanex.imageocr.useract.FeedBackActivity;
import com.gardanex.imageocr.useract.HeighUserActivity;
import com.gardanex.imageocr.useract.MemberShipUtil;
import com.gardanex.imageocr.useract.SettingActivity;
import com.gardanex.imageocr.utils.Configs;
import com.gardanex.imageocr.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/** Card recognition, feedback, the membership screen, the VIP dialog, settings and update. */
public class CardsMembershipTest extends AppTestCase {

    /** Per card type: its button, the prefix of its tips' string names, its card's lines in copy order. */
    private static final Object[][] CARDS = {
            {R.id.hv_experiense_identity, "identity", "姓名：张三丰\n性别：男性\n民族：汉族\n出生：1990年3月7日\n"
                    + "住址：北京市东城区长安街1号\n公民身份号码：110101199003071234\n签发机关：北京市公安局\n"
                    + "有效期限：2020.01.01-2040.01.01"},
            {R.id.hv_experiense_driving, "driving", "号牌号码：京A12345\n车辆类型：小型轿车\n所有人：李四海\n"
                    + "住址：上海市浦东新区世纪大道8号\n使用性质：非营运\n发动机号码：8823651\n品牌型号：大众汽车\n"
                    + "车辆识别代号：LSV12345678901234\n注册日期：2018-05-20\n发证日期：2018-06-01"},
            {R.id.hv_experiense_driver, "driver", "姓名：王小明\n性别：女性\n国籍：中国\n证号：310101198805051234\n"
                    + "住址：广州市天河区体育西路3号\n出生日期：1988-05-05\n初次领证日期：2010-08-08\n准驾车型：C1\n"
                    + "有效期限：2016-08-08至2026-08-08"},
            {R.id.hv_experiense_bank, "bank", "银行名称：中国银行\n卡片名称：长城借记卡\n卡片类型：借记卡\n"
                    + "卡号：6217856100012345678\n有效期月：12\n有效期年：2030"},
            {R.id.hv_experiense_business, "business", "统一社会信用代码：91110000123456789X\n名称：北京测试科技有限公司\n"
                    + "类型：有限责任公司\n法定代表人：赵六平\n注册资本：100万元\n成立日期：2015年6月1日\n"
                    + "住所：北京市朝阳区建国路1号\n注册号：110108012345678"},
            {R.id.hv_experiense_railay, "tick", "身份证号：110101199003071234\n姓名：张三丰\n日期：2021年10月1日\n"
                    + "时间：08:30\n票价：553.5元\n出发站：北京南站\n到达站：上海虹桥站\n车次：G101\n座位号：05车12A号\n"
                    + "座位类型：二等座"},
    };

    /**
     * Finds the view by id under the given view and returns its text; the id must name a TextView,
     * or the cast throws.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns null instead of throwing when the latest dialog has no such view, so a waitUntil
     * poll can keep running while some other dialog is the latest one.
     */
    private static String latestDialogText(int id) {
        TextView view = ShadowDialog.getLatestDialog().findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /**
     * Takes the latest popup of the whole application, not one tied to the activity passed, so
     * call it right after the click that showed the popup.
     */
    private static View popup(Activity activity) {
        return shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Clicks the title bar's right text, which has no id of its own. */
    private static void clickTitleRight(Activity activity, String text) {
        // findViewsWithText matches views whose text contains the given text, ignoring case, and
        // the first match is clicked; with no match get(0) throws.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Runs the main-looper work the click posted, so its toast or dialog is there when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the recognition the registration screen started, then copies its result. */
    private static String recognisedAndCopied(final ExperienseRegActivity reg) throws Exception {
        // Recognition answers off the main thread, so this polls. peek does not consume the
        // started intent, which leaves it for next to take.
        waitUntil("the result screen", () -> shadowOf(reg).peekNextStartedActivity() != null);
        ExperienseResultActivity result = next(reg, ExperienseResultActivity.class);
        click(result, R.id.sc_reginfo_copy);
        ClipboardManager clipboard = (ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the result on the clipboard, and its first item is the text
        // compared against the card's lines.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void eachCardTypeIsRecognisedFieldByField() throws Exception {
        MainActivity main = login("13866660001");
        // With all three permissions granted, the photo and picker choices open their screens at
        // once instead of asking first.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(main, R.id.rl_leftmenu_shopping);
        ExperienseActivity types = next(main, ExperienseActivity.class);
        int[] tips = {R.id.tv_experiense_desc_1, R.id.tv_experiense_desc_2, R.id.tv_experiense_desc_3};
        ExperienseRegActivity reg = null;
        for (int i = 0; i < CARDS.length; i++) {
            click(types, (Integer) CARDS[i][0]);
            reg = next(types, ExperienseRegActivity.class);
            // Tip strings are looked up by name, e.g. "identity_desc1" for the first tip view of
            // the identity card; a missing name gives id 0 and getString throws.
            for (int t = 0; t < 3; t++) {
                int tip = reg.getResources().getIdentifier(CARDS[i][1] + "_desc" + (t + 1), "string", reg.getPackageName());
                assertEquals(reg.getString(tip), text(reg.getWindow().getDecorView(), tips[t]));
            }
            ImageView sample = reg.findViewById(R.id.iv_experiense_reg_type_img);
            assertNotNull(((BitmapDrawable) sample.getDrawable()).getBitmap());

            // Even types are photographed (the camera writes where the screen asked), odd ones picked.
            String card = (String) CARDS[i][2];
            // For example i = 0, 2 and 4 take the camera path and i = 1, 3 and 5 the picker path.
            boolean camera = i % 2 == 0;
            File picture = picture(new File(GardanexApplication.mSaveSDPath, camera ? "ticket.jpg" : "card.jpg"),
                    card.split("\n"));
            click(reg, R.id.sc_experiense_photo);
            popup(reg).findViewById(camera ? R.id.item_popupwindows_camera : R.id.item_popupwindows_Photo).performClick();
            // The request is recorded both as a started activity and as one started for a result.
            // Comparing the two consumes the plain entry, so the later peek in recognisedAndCopied
            // finds only the result screen.
            Intent asked = shadowOf(reg).getNextStartedActivityForResult().intent;
            assertEquals(asked, shadowOf(reg).getNextStartedActivity());
            // The camera hands back no data because the screen already chose the output file; the
            // picker hands back the picture's file Uri.
            shadowOf(reg).receiveResult(asked, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(picture)));
            assertEquals(card, recognisedAndCopied(reg));
        }

        // A sample picture (no text on it) is uploaded as the same type: every row is there, empty.
        click(reg, R.id.sc_experiense_select);
        ExperienseMoreImg samples = next(reg, ExperienseMoreImg.class);
        samples.findViewById(R.id.iv_experiense_image_1).performClick();
        // Picking a sample finishes the sample screen with a result code, which is fed back to the
        // registration screen with no data.
        assertTrue(samples.isFinishing());
        shadowOf(reg).receiveResult(shadowOf(reg).getNextStartedActivityForResult().intent,
                shadowOf(samples).getResultCode(), null);
        // Every value is stripped to its label, e.g. "车次：G101\n" becomes "车次：\n".
        assertEquals(((String) CARDS[5][2]).replaceAll("：[^\n]*", "："), recognisedAndCopied(reg));

        // After a failed recognition (the session has expired) a cancelled pick uploads nothing.
        GardanexApplication.mToken = "a-token-the-server-no-longer-knows";
        File card = picture(new File(GardanexApplication.mSaveSDPath, "card.jpg"), "车次：G101");
        // The first pass uploads and fails. On the cancelled pass the toast is still the one from
        // the failed pass, so the check that counts is that the latest dialog is no longer
        // showing.
        for (int result : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            click(reg, R.id.sc_experiense_photo);
            popup(reg).findViewById(R.id.item_popupwindows_Photo).performClick();
            // Consumes the plain started entry so that only the result request is left to answer.
            shadowOf(reg).getNextStartedActivity();
            shadowOf(reg).receiveResult(shadowOf(reg).getNextStartedActivityForResult().intent, result,
                    new Intent().setData(Uri.fromFile(card)));
            waitUntil("the failure toast", () -> "识别错误!".equals(toast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }

        click(reg, R.id.tv_experiense_reg_more);
        next(reg, ExperienseTips.class);
    }

    @Test
    public void cardEntriesDrawWithoutTextOrPicture() {
        // A 200 by 200 bitmap-backed canvas gives draw somewhere to render.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        // Made in code: no text, no picture.
        new HwImageView(RuntimeEnvironment.getApplication()).draw(canvas);
        // From a layout that asks for a scale type, with a colour for a picture (it has no size).
        HwImageView entry = new HwImageView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.scaleType, "fitXY").build());
        // A ColorDrawable reports no intrinsic size, so drawing must cope with a picture that has
        // no width or height.
        entry.setImageDrawable(new ColorDrawable(Color.RED));
        entry.draw(canvas);
        // The layout asked for fitXY, yet the view reports CENTER_CROP.
        assertEquals(ImageView.ScaleType.CENTER_CROP, entry.getScaleType());
    }

    @Test
    public void feedbackIsCheckedThenStoredByTheServer() throws Exception {
        MainActivity main = login("13866660002");
        click(main, R.id.rl_leftmenu_setting);
        SettingActivity settings = next(main, SettingActivity.class);
        click(settings, R.id.rl_settings_feedback);
        final FeedBackActivity feedback = next(settings, FeedBackActivity.class);
        // Submitting with no content shows the empty-content toast and stays on the screen.
        clickTitleRight(feedback, "提交");
        assertEquals(feedback.getString(R.string.feedback_content_null), toast());
        type(feedback, R.id.et_feedback_content, "识别很准确");
        // An 11-digit number as contact is rejected with the contact toast; the email address
        // given next is accepted.
        type(feedback, R.id.et_feedback_contact, "12812345678");
        clickTitleRight(feedback, "提交");
        assertEquals(feedback.getString(R.string.feedback_contact_null), toast());

        type(feedback, R.id.et_feedback_contact, "user@example.com");
        clickTitleRight(feedback, "提交");
        // Sending finishes the screen once the server has answered, so this polls.
        waitUntil("the feedback to be sent", feedback::isFinishing);
        assertEquals(feedback.getString(R.string.feedback_complete), toast());
        String stored = new String(Files.readAllBytes(feedbackFile.toPath()), StandardCharsets.UTF_8);
        // The server stores one tab-separated line per feedback, the contact before the content.
        assertTrue(stored.contains("\tuser@example.com\t识别很准确\n"));
    }

    @Test
    public void membershipPaymentsCreateOrdersButStayUnpaid() throws Exception {
        MainActivity main = login("13866660003");
        click(main, R.id.rl_leftmenu_vipuser);
        HeighUserActivity vip = next(main, HeighUserActivity.class);
        View screen = vip.getWindow().getDecorView();
        // The membership screen shows each plan's name and price on two lines.
        assertEquals("包月\n¥19.9", text(screen, R.id.sc_vip_user_month));
        assertEquals("包年\n¥99", text(screen, R.id.sc_vip_user_year));
        assertEquals("五年\n¥388", text(screen, R.id.sc_vip_user_all));

        click(vip, R.id.sc_vip_user_month);
        click(vip, R.id.sc_vip_open);
        // The open button's popup offers direct payment (this item) or a discount code (the other
        // item, used in the discount test); direct payment brings a second popup that names the
        // chosen plan and the pay methods.
        popup(vip).findViewById(R.id.item_popupwindows_camera).performClick();
        View pay = popup(vip);
        assertTrue(text(pay, R.id.item_popupwindows_desc).endsWith("一个月"));
        pay.findViewById(R.id.item_popupwindows_Photo).performClick();
        waitUntil("Alipay's answer", () -> "支付取消!".equals(toast()));
        // The order id of the cancelled payment is kept to show that the next payment makes a new
        // order.
        final String alipayOrder = MemberShipUtil.mOid;
        assertNotNull(alipayOrder);

        // Direct pay by WeChat: a new order goes to the WeChat SDK, which finds no WeChat app here.
        int toasts = ShadowToast.shownToastCount();
        click(vip, R.id.sc_vip_open);
        popup(vip).findViewById(R.id.item_popupwindows_camera).performClick();
        // The second popup's camera item picks WeChat pay, and a waiting dialog stays up until the
        // request is made.
        popup(vip).findViewById(R.id.item_popupwindows_camera).performClick();
        final Dialog wait = ShadowDialog.getLatestDialog();
        waitUntil("the WeChat request", () -> !wait.isShowing());
        assertNotEquals(alipayOrder, MemberShipUtil.mOid);
        assertEquals(toasts, ShadowToast.shownToastCount());

        // WeChat hands its pay answer to the app's entry screen, as its SDK sends it; the app then
        // asks the server about the order, which is unpaid.
        int mark = serverOutput().length();
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = vip.getPackageName();
        answer.targetClassName = WXPayEntryActivity.class.getName();
        answer.bundle = new Bundle();
        paid.toBundle(answer.bundle);
        // The key and value are put into the bundle with the answer so that the SDK's send accepts
        // it.
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        assertTrue(MMessageActV2.send(vip, answer));
        // The entry screen finishes as soon as it has handed on the answer.
        assertTrue(next(vip, WXPayEntryActivity.class).isFinishing());
        waitUntil("the unpaid answer", () -> vip.getString(R.string.request_para_error).equals(toast()));
        // The server logs its unpaid answer together with the order id the WeChat request created.
        assertTrue(serverOutput().substring(mark).contains("UNPAID " + MemberShipUtil.mOid));
        // Two pay-result polls are expected here; their timers are stopped so they do not keep
        // running.
        stopPolling(2);

        // Both the stored account and the application's static user type are still 0.
        assertEquals(0, onlineAccount().getStrUserType());
        assertEquals(0, GardanexApplication.mUserType);
        NotesTest.bar(vip, R.id.title_vip_user_one, "backView").performClick();
        assertTrue(vip.isFinishing());
    }

    /** Cancels the timers by which each of the screen's MemberShipUtils keeps asking for the pay result. */
    private static void stopPolling(int utils) throws Exception {
        // WXPayRequery is an inner class, so its synthetic this$0 field refers to the
        // MemberShipUtil that registered it, and that object's private timer field holds the
        // repeating poll.
        Field outer = Class.forName(MemberShipUtil.class.getName() + "$WXPayRequery").getDeclaredField("this$0");
        Field timer = MemberShipUtil.class.getDeclaredField("timer");
        outer.setAccessible(true);
        timer.setAccessible(true);
        List<Timer> timers = new ArrayList<>();
        waitUntil("every pay-result poll", () -> {
            // The list is rebuilt on every poll, so a pass seen while receivers are still being
            // registered counts nothing twice.
            timers.clear();
            // Each receiver registered for the pay-result query action is taken to be a
            // WXPayRequery; a receiver with no timer yet is skipped.
            for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication())
                    .getReceiversForIntent(new Intent(Configs.WX_PAY_RESULT_QUERY))) {
                Timer t = (Timer) timer.get(outer.get(r));
                if (t != null) timers.add(t);
            }
            // Polling goes on until exactly the expected number of timers exists.
            return timers.size() == utils;
        });
        // Timer.cancel drops every task that timer has scheduled.
        for (Timer t : timers) t.cancel();
    }

    @Test
    public void discountRedeemAndShopOnTheMembershipScreen() throws Exception {
        MainActivity main = login("13866660004");
        click(main, R.id.rl_leftmenu_vipuser);
        HeighUserActivity vip = next(main, HeighUserActivity.class);
        click(vip, R.id.sc_vip_open);
        // The second item of the open popup asks for a discount code in an input dialog, which
        // ensure fills in and confirms.
        popup(vip).findViewById(R.id.item_popupwindows_Photo).performClick();
        NotebooksTest.ensure(ShadowDialog.getLatestDialog(), "NOSUCH");
        // An unknown code closes with this toast, and the price is not changed.
        waitUntil("the unknown code's answer", () -> "折扣码不正确,请重新输入!".equals(toast()));

        click(vip, R.id.sc_vip_open);
        popup(vip).findViewById(R.id.item_popupwindows_Photo).performClick();
        NotebooksTest.ensure(ShadowDialog.getLatestDialog(), "SHOP80");
        // No plan was picked: the year's 99 at the code's rate of 0.8.
        waitUntil("the discounted price", () -> "折扣后金额\n79.2元".equals(latestDialogText(R.id.tv_dialog_input_desc)));

        // The title bar's right text opens the redeem-code input.
        clickTitleRight(vip, "兑换");
        NotebooksTest.ensure(ShadowDialog.getLatestDialog(), "ABCD1234");
        // An invalid redeem code leaves the user type at 0, as checked next.
        waitUntil("the redeem answer", () -> "兑换码无效\n或已被使用".equals(latestDialogText(R.id.tv_transparent_desc)));
        assertEquals(0, onlineAccount().getStrUserType());

        click(vip, R.id.sc_vip_goto_shop);
        // The shop button opens an https page with a VIEW intent, not a screen of the app.
        Intent shop = shadowOf(vip).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("https", shop.getData().getScheme());
    }

    @Test
    public void vipDialogOffersPlansAndTheMembershipScreen() throws Exception {
        login("13866660005");
        // The result screen needs the recognised text as its content extra.
        Intent intent = new Intent(GardanexApplication.getContext(), OcrResultActivity.class).putExtra("content", "文字");
        OcrResultActivity result = Robolectric.buildActivity(OcrResultActivity.class, intent).setup().get();
        // For a normal user, editing the result opens the membership dialog instead of the editor.
        click(result, R.id.tv_ocr_result_edit);
        Dialog vip = ShadowDialog.getLatestDialog();
        View view = vip.getWindow().getDecorView();
        // The dialog shows plan and price on one line, where the membership screen uses two.
        assertEquals("包年 ¥99", text(view, R.id.sc_dialog_year));
        assertEquals("包月 ¥19.9", text(view, R.id.sc_dialog_month));
        assertEquals("五年 ¥388", text(view, R.id.sc_dialog_all));
        view.findViewById(R.id.sc_dialog_all).performClick();
        // The five-year plan goes straight to the pay-method popup, whose first item is labelled
        // as WeChat pay.
        popup(result).findViewById(R.id.item_popupwindows_camera).performClick();
        assertTrue(text(popup(result), R.id.item_popupwindows_desc).endsWith("五年高级会员"));
        assertEquals(result.getString(R.string.wx_pay), text(popup(result), R.id.item_popupwindows_camera));

        // The other-choices link closes the dialog and opens the membership screen.
        view.findViewById(R.id.tv_dialog_vip_other).performClick();
        assertFalse(vip.isShowing());
        next(result, HeighUserActivity.class);

        click(result, R.id.tv_ocr_result_edit);
        vip = ShadowDialog.getLatestDialog();
        // The cancel icon only closes the dialog.
        vip.findViewById(R.id.iv_dialog_vip_cancel).performClick();
        assertFalse(vip.isShowing());
    }

    /** Answers the update dialog with "download" and checks the installer gets the server's APK. */
    private static void downloadAndInstall(final Activity from) throws Exception {
        // ProgressDialog extends AlertDialog, so the download's own progress dialog is excluded;
        // only the question dialog may match.
        waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The positive button starts the download; when it is done the installer is started from
        // the given screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the installer", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent install = shadowOf(from).getNextStartedActivity();
        File apk = new File(GardanexApplication.mSaveSDPath, "imageocr-1.1.0.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is shared through the app's FileProvider, whose authority is the package name
        // plus ".fileProvider".
        assertEquals(FileProvider.getUriForFile(from, from.getPackageName() + ".fileProvider", apk), install.getData());
        // The downloaded bytes must equal the server's copy exactly.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/imageocr-1.1.0.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
        // Deleting the APK means the next call compares a freshly downloaded file.
        apk.delete();
        // Dismissing the dialog keeps a later wait from matching this one while it is still
        // showing.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    @Test
    public void settingsShowVersionAndOfferUpdates() throws Exception {
        login("13866660006");
        // The package manager now reports that this app may request package installs.
        shadowOf(GardanexApplication.getContext().getPackageManager()).setCanRequestPackageInstalls(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen's check sets this flag when the server offers a newer version.
        waitUntil("the start's update check", () -> Configs.bHasNewVersion);
        // Running the main looper one second ahead lets the splash screen's delayed start of the
        // main screen take place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainActivity main = next(splash, MainActivity.class);
        downloadAndInstall(main);

        click(main, R.id.rl_leftmenu_setting);
        SettingActivity settings = next(main, SettingActivity.class);
        click(settings, R.id.rl_settings_about_us);
        // About shows the installed version, 1.0.0, older than the server's APK.
        assertEquals("版本 1.0.0", text(next(settings, AboutActivity.class).getWindow().getDecorView(), R.id.tv_about_version));
        click(settings, R.id.rl_settings_update);
        downloadAndInstall(settings);

        // Installed as the server's newest version, the same check answers that there is none newer.
        shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionName = "1.1.0";
        click(settings, R.id.rl_settings_update);
        waitUntil("the newest answer", () -> settings.getString(R.string.update_is_newest).equals(toast()));
    }
}
