/*
 * Exercises picture capture and text recognition end to end. This covers picking a picture from a
 * test gallery provider or the camera, rotating and cropping it, the effect filters and saving the
 * note. It also covers sending the note to the server for recognition and the result screen's
 * member-only editing and PDF sharing. Pictures are drawn by picture() in the base class with the
 * LINES text, so the recognised output can be compared with TEXT. The helpers at the end wait on
 * new bitmaps, toasts and started activities, because loading, filtering and recognition finish
 * off the main thread.
 */
package com.gardanex.imageocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardanex.imageocr.camera.CameraActivity;
import com.gardanex.imageocr.camera.CameraCropActivity;
import com.gardanex.imageocr.camera.CameraEffectActivity;
import com.gardanex.imageocr.database.bean.NoteItem;
import com.gardanex.imageocr.database.dao.NoteBookDao;
import com.gardanex.imageocr.database.dao.OcrItemDao;
import com.gardanex.imageocr.note.NoteBookInfoActivity;
import com.gardanex.imageocr.note.NoteInfoActivity;
import com.gardanex.imageocr.note.OcrResultActivity;
import com.gardanex.imageocr.utils.HvnUrl;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.wildma.idcardcamera.utils.ImageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Capture, text recognition and the OCR result screen. */
public class CaptureOcrTest extends AppTestCase {
    /**
     * Mixing a Latin line and a Chinese line checks that recognition returns both scripts.
     */
    private static final String[] LINES = {"Scan report 2024", "图片文字识别"};
    /**
     * The result screen is expected to show the recognised lines joined by single newlines,
     * exactly as here.
     */
    private static final String TEXT = String.join("\n", LINES);
    /**
     * Authority under which Gallery is registered, so content Uris built from it reach
     * Gallery.query.
     */
    private static final String GALLERY = "com.gardanex.imageocr.test.gallery";

    /** The gallery's media store: each Uri's path names the picture file, given as its DATA column. */
    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Writes are not handled: insert returns null, and delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void cameraAndGalleryPicturesAreCroppedRotatedAndStored() throws Exception {
        MainActivity main = login("13822220001");
        File page = picture(new File(main.getCacheDir(), "page.jpg"), LINES);
        Bitmap picture = BitmapFactory.decodeFile(page.getPath());
        // On the main screen the gallery answers with a media store Uri.
        Robolectric.setupContentProvider(Gallery.class, GALLERY);
        // Appending the absolute path right after the authority makes the Uri path equal the file
        // path, which Gallery returns as DATA.
        NoteItem inMain = complete(effects(pick(main, R.id.iv_main_gallery,
                Uri.parse("content://" + GALLERY + page.getAbsolutePath()))));
        // A note taken on the main screen is filed under the user name as its book id.
        assertEquals(GardanexApplication.mUserName, inMain.getStrBookId());
        // Nothing was rotated or cropped, so both the stored file and the original copy keep the
        // decoded picture's size.
        assertStored(inMain, picture.getWidth(), picture.getHeight());
        PullToRefreshGridView grid = main.findViewById(R.id.gv_main_gridview);
        assertEquals(inMain.getStrNoteName(), NotebooksTest.names(NotebooksTest.adapter(grid)));

        // Inside a book the camera writes its shot to the file its intent names.
        NotebooksTest.addBook(main, "相机");
        // The new book now sits at grid position 0, so clicking it opens the book screen.
        grid.getRefreshableView().performItemClick(null, 0, 0);
        NoteBookInfoActivity book = next(main, NoteBookInfoActivity.class);
        click(book, R.id.iv_book_info_camera);
        CameraActivity camera = next(book, CameraActivity.class);
        Intent shot = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(camera).getNextStartedActivity().getAction());
        // The camera is expected to name this fixed file through the app's FileProvider. The test
        // copies the page there to take the place of the shot, and the crop screen deletes it
        // after loading.
        File shotFile = new File(Environment.getExternalStorageDirectory(), "test.jpg");
        assertEquals(FileProvider.getUriForFile(camera, "com.gardanex.imageocr.fileProvider", shotFile),
                shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Files.copy(page.toPath(), shotFile.toPath());
        // The result carries no data, so the crop screen must read the picture from the file the
        // intent named.
        shadowOf(camera).receiveResult(shot, Activity.RESULT_OK, null);
        CameraCropActivity crop = next(camera, CameraCropActivity.class);
        ImageView cropView = crop.findViewById(R.id.cropImageView);
        Bitmap source = newBitmap(cropView, null);
        assertTrue(source.sameAs(picture));
        assertFalse(shotFile.exists());

        // Each turn is taken from the source: 90, 180, 270, back to 0 and on; reset shows the source
        // and starts again at 90.
        Bitmap shown = source;
        // Each click turns the source one more quarter. The fourth click compares with a zero
        // turn, and the fifth turns to 90 again. newBitmap waits for a different bitmap object
        // each time.
        for (int angle : new int[]{90, 180, 270, 0, 90}) {
            click(crop, R.id.tv_crop_rotate);
            shown = newBitmap(cropView, shown);
            assertTrue("rotated by " + angle, shown.sameAs(ImageUtils.rotateBitmap(source, angle)));
        }
        click(crop, R.id.tv_crop_org);
        // assertSame shows the reset puts back the very source bitmap object, not a rotated or
        // copied one.
        assertSame(source, bitmap(cropView));
        click(crop, R.id.tv_crop_rotate);
        shown = newBitmap(cropView, source);
        assertTrue(shown.sameAs(ImageUtils.rotateBitmap(source, 90)));
        // Drag the frame's bottom right corner up to the middle: the lower half is cut off.
        drag(cropView, shown.getWidth(), shown.getHeight(), shown.getWidth(), shown.getHeight() / 2f);

        CameraEffectActivity effect = effects(crop);
        Bitmap original = waitBitmap(effect, R.id.iv_image_effect_org);
        assertEquals(source.getHeight(), original.getWidth());
        assertEquals(source.getWidth() / 2, original.getHeight());
        // A grey pixel has equal red, green and blue bytes, and more than two distinct values
        // shows real shades rather than only black and white.
        int[] grey = pixels(waitBitmap(effect, R.id.iv_image_effect_gray));
        for (int c : grey) {
            assertTrue((c >> 16 & 0xFF) == (c & 0xFF) && (c >> 8 & 0xFF) == (c & 0xFF));
        }
        assertTrue(distinct(grey) > 2);
        assertTrue(distinct(pixels(original)) > 2);
        // The binarised picture must contain exactly two colours.
        assertEquals(2, distinct(pixels(waitBitmap(effect, R.id.iv_image_effect_bin))));
        assertFalse(waitBitmap(effect, R.id.iv_image_effect_ame).sameAs(original));

        NoteItem inBook = complete(effect);
        // A note taken inside a book is filed under that book's id rather than the user name.
        assertEquals(new NoteBookDao(main).getAllNoteBookByName("相机").get(0).getStrBookId(), inBook.getStrBookId());
        assertStored(inBook, original.getWidth(), original.getHeight());
        assertEquals(1, NotebooksTest.adapter((PullToRefreshGridView) book.findViewById(R.id.gv_book_info_gridview))
                .getCount());
    }

    @Test
    public void recognisedTextIsShownStoredAndOfferedAgain() throws Exception {
        MainActivity main = login("13822220002");
        File page = picture(new File(main.getExternalCacheDir(), "page.jpg"), LINES);
        // The captured note is at grid position 0, which the click below opens.
        NoteItem note = capture(main, R.id.iv_main_gallery, page);
        ((PullToRefreshGridView) main.findViewById(R.id.gv_main_gridview)).getRefreshableView()
                .performItemClick(null, 0, 0);
        NoteInfoActivity info = next(main, NoteInfoActivity.class);
        click(info, R.id.tv_note_info_recog);
        OcrResultActivity result = resultOf(info);
        assertEquals(TEXT, text(result, R.id.tv_ocr_result_view));
        // The test feeds RESULT_CANCELED back to the note screen itself after back, and the stored
        // text is checked after that.
        result.onBackPressed();
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        OcrItemDao ocr = new OcrItemDao(main);
        assertEquals(TEXT, ocr.getOcrListByNoteId(note.getStrNoteId()).get(0).getStrOcrContent());

        // With a stored result, "recognise" offers it again, or a new recognition.
        click(info, R.id.tv_note_info_recog);
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        // With a stored result, the popup's item_popupwindows_camera entry opens that result, and
        // item_popupwindows_Photo runs a new recognition.
        TextView open = popup.getContentView().findViewById(R.id.item_popupwindows_camera);
        assertEquals(main.getString(R.string.open_recog_result), open.getText().toString());
        open.performClick();
        assertEquals(TEXT, text(next(info, OcrResultActivity.class), R.id.tv_ocr_result_view));
        click(info, R.id.tv_note_info_recog);
        popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        assertEquals(TEXT, text(resultOf(info), R.id.tv_ocr_result_view));

        // On the effect screen the text comes back with "back" and stays with the new note.
        CameraEffectActivity effect = effects(pick(main, R.id.iv_main_gallery, Uri.fromFile(page)));
        click(effect, R.id.tv_image_effcet_ocr);
        result = resultOf(effect);
        assertEquals(TEXT, text(result, R.id.tv_ocr_result_view));
        // Child 0 of the title bar is back, and the text it returns is saved with the note that
        // complete() then creates.
        titleBar(result, 0).performClick();
        NoteItem second = complete(effect);
        assertEquals(TEXT, ocr.getOcrListByNoteId(second.getStrNoteId()).get(0).getStrOcrContent());
    }

    @Test
    public void recognitionWithoutNetworkOrTextToasts() throws Exception {
        MainActivity main = login("13822220003");
        // No lines are passed, so the picture is a blank white 900 by 80 image, and recognition
        // returns no text (the ocr_failed toast).
        File blank = picture(new File(main.getExternalCacheDir(), "blank.jpg"));
        capture(main, R.id.iv_main_gallery, blank);
        ((PullToRefreshGridView) main.findViewById(R.id.gv_main_gridview)).getRefreshableView()
                .performItemClick(null, 0, 0);
        NoteInfoActivity info = next(main, NoteInfoActivity.class);
        CameraEffectActivity effect = effects(pick(main, R.id.iv_main_gallery, Uri.fromFile(blank)));
        // The base URL is a private static field. It is changed and put back here, because the
        // base class does not reset it between tests.
        Field base = HvnUrl.class.getDeclaredField("mBaseUrl");
        base.setAccessible(true);
        String url = (String) base.get(null);
        ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = net.getActiveNetworkInfo();
        Activity[] screens = {info, effect};
        int[] buttons = {R.id.tv_note_info_recog, R.id.tv_image_effcet_ocr};
        for (int i = 0; i < 2; i++) {
            assertEquals(main.getString(R.string.ocr_failed), toastAfter(screens[i], buttons[i]));
            // Appending a path the server does not serve makes the request fail with the
            // request_error toast, and the finally block restores the URL even if the assert
            // fails.
            base.set(null, url + "/missing");
            try {
                assertEquals(main.getString(R.string.request_error), toastAfter(screens[i], buttons[i]));
            } finally {
                base.set(null, url);
            }
            // With no active network the check fails before any request is sent, and the saved
            // network info is then put back for the next screen.
            shadowOf(net).setActiveNetworkInfo(null);
            assertEquals(main.getString(R.string.network_not_connected), toastAfter(screens[i], buttons[i]));
            shadowOf(net).setActiveNetworkInfo(connected);
            // None of the three failures may open a result screen.
            assertNull(shadowOf(screens[i]).getNextStartedActivity());
        }
        // The effect screen leaves its back arrow to the title bar, which closes the screen.
        NotesTest.bar(effect, R.id.tb_image_effect_title, "backView").performClick();
        assertTrue(effect.isFinishing());
    }

    @Test
    public void resultScreenIsForMembersWhoEditAndShareAPdf() throws Exception {
        login("13822220004");
        Intent intent = new Intent(GardanexApplication.getContext(), OcrResultActivity.class)
                .putExtra("content", TEXT);
        OcrResultActivity result = Robolectric.buildActivity(OcrResultActivity.class, intent).setup().get();
        assertEquals(TEXT, text(result, R.id.tv_ocr_result_view));
        // The base reset and this login leave user type 0, so edit and share open the membership
        // dialog instead.
        click(result, R.id.tv_ocr_result_edit);
        assertEquals(result.getString(R.string.vip_edit_per), vipDesc());
        assertFalse(shown(result.findViewById(R.id.et_ocr_result_view)));
        click(result, R.id.tv_ocr_result_share);
        assertEquals(result.getString(R.string.vip_share_per), vipDesc());
        assertNull(shadowOf(result).getNextStartedActivity());

        GardanexApplication.mUserType = 1; // a member, by the test alone
        result = Robolectric.buildActivity(OcrResultActivity.class, intent).setup().get();
        assertFalse(shown(result.findViewById(R.id.iv_vip_edit_sign)));
        click(result, R.id.tv_ocr_result_edit);
        assertTrue(shown(result.findViewById(R.id.et_ocr_result_view)));
        // Whitespace-only text is refused on save (title child 3) with a toast.
        type(result, R.id.et_ocr_result_view, "  ");
        titleBar(result, 3).performClick();
        assertEquals("空文档不允许保存", toast());
        type(result, R.id.et_ocr_result_view, "discarded 丢弃");
        // Cancel (title child 1) asks first; confirming discards the edit and shows the previous
        // text again.
        titleBar(result, 1).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(result.getString(R.string.vip_text_edit),
                ((TextView) ask.findViewById(R.id.tv_dialog_input_desc)).getText().toString());
        ask.findViewById(R.id.rl_dialog_ensure).performClick();
        assertEquals(TEXT, text(result, R.id.tv_ocr_result_view));

        String edited = "PDF export line 1\n导出中文文字";
        click(result, R.id.tv_ocr_result_edit);
        type(result, R.id.et_ocr_result_view, edited);
        titleBar(result, 3).performClick();
        assertEquals(edited, text(result, R.id.tv_ocr_result_view));
        final OcrResultActivity screen = result;
        click(result, R.id.tv_ocr_result_share);
        // The PDF is built off the main thread, so the test waits for the share intent to appear.
        waitUntil("the PDF to be shared", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent send = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared Uri names the file under external storage ("external" in the provider's paths).
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // For example, a shared path /external/a.pdf gives a.pdf under external storage.
        File pdf = new File(Environment.getExternalStorageDirectory(), shared.getPath().substring("/external".length()));
        // pdftotext must be installed for this check. It reads the PDF back as UTF-8, and a zero
        // exit code plus trimmed text equal to the edit prove the export.
        Process p = new ProcessBuilder("pdftotext", "-enc", "UTF-8", pdf.getPath(), "-").start();
        String read = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor());
        assertEquals(edited, read.trim());
    }

    /** Waits for the server's answer and returns the result screen the recognised text opens. */
    private static OcrResultActivity resultOf(final Activity screen) throws Exception {
        // peekNextStartedActivity leaves the intent in place, so next() can still take it.
        waitUntil("the recognised text", () -> shadowOf(screen).peekNextStartedActivity() != null);
        return next(screen, OcrResultActivity.class);
    }

    private static String toastAfter(Activity screen, int button) throws Exception {
        // Counting the toasts before the click means a toast already on screen cannot satisfy the
        // wait.
        final int count = ShadowToast.shownToastCount();
        click(screen, button);
        waitUntil("a toast", () -> ShadowToast.shownToastCount() > count);
        return toast();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The title bar's children: 0 back, 1 left text, 2 right image, 3 right text. */
    private static View titleBar(Activity activity, int child) {
        return ((ViewGroup) activity.findViewById(R.id.tb_ocr_result_title)).getChildAt(child);
    }

    private static String vipDesc() {
        // The dialog is dismissed before its text is read, so it does not remain as the latest
        // dialog for the next check.
        Dialog vip = ShadowDialog.getLatestDialog();
        assertTrue(shown(vip.findViewById(R.id.ll_dialog_vip)));
        vip.dismiss();
        return ((TextView) vip.findViewById(R.id.tv_dialog_vip_desc)).getText().toString();
    }

    private static Bitmap bitmap(ImageView view) {
        // Assumes any drawable set is a BitmapDrawable, and returns null while nothing is shown.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Waits until the view shows a bitmap other than the old one and returns it. */
    private static Bitmap newBitmap(final ImageView view, final Bitmap old) throws Exception {
        // The comparison is by object identity, so a new bitmap with the same pixels still counts
        // as new.
        waitUntil("a new picture", () -> bitmap(view) != null && bitmap(view) != old);
        return bitmap(view);
    }

    private static Bitmap waitBitmap(Activity activity, int id) throws Exception {
        // Passing null as the old bitmap makes any shown bitmap count, so this just waits for the
        // first one.
        return newBitmap((ImageView) activity.findViewById(id), null);
    }

    /** Drags a point of the shown bitmap (in its own pixels) to another, as a finger would. */
    private static void drag(ImageView view, float fromX, float fromY, float toX, float toY) {
        Bitmap b = bitmap(view);
        Matrix m = new Matrix();
        // The mapping goes from bitmap pixels to the drawable bounds, then through the view's
        // image matrix, then adds padding, which gives view coordinates for the touch events.
        m.setRectToRect(new RectF(0, 0, b.getWidth(), b.getHeight()), new RectF(view.getDrawable().getBounds()),
                Matrix.ScaleToFit.FILL);
        m.postConcat(view.getImageMatrix());
        m.postTranslate(view.getPaddingLeft(), view.getPaddingTop());
        float[] p = {fromX, fromY, toX, toY};
        m.mapPoints(p);
        // All three events share time 0, and the move goes straight to the target point in one
        // step.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, p[2], p[3], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p[2], p[3], 0));
    }

    private static int[] pixels(Bitmap b) {
        // The pixels are filled row by row with a stride of the bitmap width.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }

    private static long distinct(int[] px) {
        return java.util.Arrays.stream(px).distinct().count();
    }

    private static void assertStored(NoteItem note, int width, int height) {
        // The edited file and the original copy are each decoded, and both must exist at the
        // expected size.
        for (String path : new String[]{note.getStrFilePath(), note.getmOrgPath()}) {
            Bitmap b = BitmapFactory.decodeFile(path);
            assertNotNull(path, b);
            assertEquals(width, b.getWidth());
            assertEquals(height, b.getHeight());
        }
    }
}
