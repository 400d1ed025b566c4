/*
 * Robolectric tests that drive the note screens the way a user would: the note detail screen
 * (rename, rotate, share, delete), search from the main list and from a book, edit mode (select,
 * delete, share), and moving notes between books and the home list. The helpers find the inner
 * grids and lists, read private title-bar views by reflection, and run the main looper after
 * clicks so that layout and posted work finish before anything is checked. Each test logs in with
 * its own number and then builds its notes and books through the app's own screens and DAOs.
 */
package com.gardanex.imageocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardanex.imageocr.adapter.MainAdapter;
import com.gardanex.imageocr.database.bean.NoteBookItem;
import com.gardanex.imageocr.database.bean.NoteItem;
import com.gardanex.imageocr.database.bean.OcrItem;
import com.gardanex.imageocr.database.dao.NoteBookDao;
import com.gardanex.imageocr.database.dao.NoteItemDao;
import com.gardanex.imageocr.database.dao.OcrItemDao;
import com.gardanex.imageocr.note.NoteBookInfoActivity;
import com.gardanex.imageocr.note.NoteInfoActivity;
import com.gardanex.imageocr.note.NoteSearchActivity;
import com.gardanex.imageocr.note.NotesEditActivity;
import com.gardanex.imageocr.note.NotesMoveActivity;
import com.gardanex.imageocr.utils.FileEnumStatus;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.siberiadante.titlelayoutlib.TitleBarLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

/** Note detail, search, edit mode and moving notes. */
public class NotesTest extends AppTestCase {

    /** Like next(), but keeps the controller so the screen can be closed as Android closes it. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        // Pops the intent the source screen started last and checks its target class; if nothing
        // was started the intent is null and this throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The screen is built from that same intent so extras such as "note" reach it, and setup()
        // takes it to resumed; callers later call pause().stop().destroy() so the code that runs
        // when the screen closes also runs.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    static GridView grid(Activity activity, int id) {
        // The pull-to-refresh view wraps the real GridView; adapters, clicks and children are all
        // taken from this inner view.
        return ((PullToRefreshGridView) activity.findViewById(id)).getRefreshableView();
    }

    /** The row the grid shows for the position (the grid lays out on the next frame). */
    static View row(GridView grid, int position) {
        // Layout and posted updates run only when the main looper idles, so without this the
        // children may be stale or missing.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts visible children only, so the first visible position is subtracted;
        // with position 5 and first visible 3 this reads child 2, and a position off screen gives
        // null.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    static int[] size(String path) throws Exception {
        // Reads the file on disk with the JVM's ImageIO rather than an Android Bitmap, so the
        // sizes are those actually written; the result is {width, height}.
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new File(path));
        return new int[] {image.getWidth(), image.getHeight()};
    }

    /** The size the app's FileProvider reports for a shared picture, as a receiving app reads it. */
    static long sharedSize(Activity activity, Uri uri) {
        // A null projection asks the provider for its default columns; the test then reads the
        // SIZE column from the first row.
        Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        long size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
        cursor.close();
        return size;
    }

    /** Renames the note at the position of a list through its detail screen. */
    static void rename(Activity list, GridView grid, int position, String name) {
        // The position is passed as both position and id, with no view, as a tap would.
        grid.performItemClick(null, position, position);
        NoteInfoActivity info = next(list, NoteInfoActivity.class);
        click(info, R.id.tv_note_info_name);
        // The dialog the rename click opened is handed to NotebooksTest.ensure along with the new
        // name.
        NotebooksTest.ensure(ShadowDialog.getLatestDialog(), name);
        // Finishing the detail screen leaves the given list on top for the next step.
        info.finish();
    }

    /** A part of a title bar, as the user sees it (title, leftText, rightImage). */
    static View bar(Activity activity, int id, String part) throws Exception {
        // The parts are private fields of TitleBarLayout, so they are read by reflection; a
        // misspelled part name throws NoSuchFieldException.
        Field f = TitleBarLayout.class.getDeclaredField(part);
        f.setAccessible(true);
        return (View) f.get(activity.findViewById(id));
    }

    static String title(NotesEditActivity edit) throws Exception {
        // Joins the title and the left text with a comma, giving strings such as "已选择1项,全选" that
        // the tests compare whole.
        return ((TextView) bar(edit, R.id.tb_noteinbook_edit_title, "titleText")).getText() + ","
                + ((TextView) bar(edit, R.id.tb_noteinbook_edit_title, "leftText")).getText();
    }

    /** Ticks or unticks the row at the position of the edit grid. */
    static void tick(NotesEditActivity edit, int position) {
        View row = row(grid(edit, R.id.gv_noteinbook_edit_gridview), position);
        CheckBox box = row.findViewById(R.id.cb_note_item_box);
        (box != null ? box : row.findViewById(R.id.cb_bookitem_box)).performClick();
        // Idling lets the title and the button colours follow the new selection before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int color(NotesEditActivity edit, int id) {
        // Buttons are checked by text colour: white where the action is offered and the
        // text_no_press grey where it is not.
        return ((TextView) edit.findViewById(id)).getCurrentTextColor();
    }

    /** Opens the book of that name from the main list. */
    static ActivityController<NoteBookInfoActivity> openBook(MainActivity main, String name) {
        GridView grid = grid(main, R.id.gv_main_gridview);
        // Clicks every row whose name matches; open() then reads only the first screen started,
        // and with no match it throws.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(NotebooksTest.nameAt((MainAdapter) grid.getAdapter(), i))) {
                grid.performItemClick(null, i, i);
            }
        }
        return open(main, NoteBookInfoActivity.class);
    }

    /** Picks the target of that name on the move screen. */
    static void moveTo(NotesMoveActivity move, String name) {
        ListView list = ((PullToRefreshListView) move.findViewById(R.id.pl_note_move_view)).getRefreshableView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only book entries are candidates; any other kind of row in the move list is skipped.
            if (item instanceof NoteBookItem && name.equals(((NoteBookItem) item).getStrBookName())) {
                list.performItemClick(null, i, i);
            }
        }
        // Idle so the move the click started, with its toast and list refreshes, runs before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String names(ListAdapter adapter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Only book entries are joined, in adapter order, so a list of two books and the home
            // entry reads e.g. "乙,主页".
            if (item instanceof NoteBookItem) {
                sb.append(sb.length() == 0 ? "" : ",").append(((NoteBookItem) item).getStrBookName());
            }
        }
        return sb.toString();
    }

    @Test
    public void noteDetailRenamesRotatesSharesAndDeletes() throws Exception {
        MainActivity main = login("13811120001");
        File dir = main.getExternalCacheDir();
        // Two pictures make two notes; the first is taken from grid position 0 and the second from
        // position 1.
        capture(main, R.id.iv_main_gallery, picture(new File(dir, "a.jpg"), "first"));
        capture(main, R.id.iv_main_gallery, picture(new File(dir, "b.jpg"), "second"));
        GridView grid = grid(main, R.id.gv_main_gridview);

        grid.performItemClick(null, 0, 0);
        ActivityController<NoteInfoActivity> info = open(main, NoteInfoActivity.class);
        assertNotNull(((ImageView) info.get().findViewById(R.id.iv_note_info_png)).getDrawable());
        click(info.get(), R.id.tv_note_info_name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A first rename closes the dialog, shows the new name in the main grid and leaves exactly
        // one note of that name in the database.
        NotebooksTest.ensure(dialog, "收据");
        assertFalse(dialog.isShowing());
        assertEquals("收据", NotebooksTest.nameAt((MainAdapter) grid.getAdapter(), 0));
        assertEquals(1, new NoteItemDao(main).getNoteItemByName("收据").size());
        click(info.get(), R.id.tv_note_info_name);
        // Entering the name the note already has gives the book_rename_same toast.
        NotebooksTest.ensure(ShadowDialog.getLatestDialog(), "收据");
        assertEquals(main.getString(R.string.book_rename_same), toast());
        click(info.get(), R.id.ll_note_info_back);
        // Closing the screen the way Android does, so its pause, stop and destroy code runs before
        // the next note is opened.
        info.pause().stop().destroy();

        grid.performItemClick(null, 1, 1);
        info = open(main, NoteInfoActivity.class);
        // The note carried in the intent keeps the file paths, which the test uses after the
        // screen is gone.
        NoteItem note = (NoteItem) info.get().getIntent().getSerializableExtra("note");
        click(info.get(), R.id.tv_note_info_name);
        dialog = ShadowDialog.getLatestDialog();
        // A second note taking a name another note already has gets the same_book_exist toast, and
        // the dialog stays open for another try.
        NotebooksTest.ensure(dialog, "收据");
        assertEquals(main.getString(R.string.same_book_exist), toast());
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        // A recognition result of the note, stored as the app stores one: deleting the note removes it.
        OcrItem row = new OcrItem();
        row.setStrNoteId(note.getStrNoteId());
        row.setStrOcrContent("收据");
        new OcrItemDao(main).add(row);

        // Sizes are read before the turn; after one quarter turn a 400x300 file should read
        // 300x400.
        int[] shown = size(note.getStrFilePath());
        int[] orig = size(note.getmOrgPath());
        click(info.get(), R.id.tv_note_info_rotate);
        click(info.get(), R.id.ll_note_info_back);
        info.pause().stop().destroy();
        // The turn is written to disk when the screen closes, so both files are measured only
        // after destroy and an idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown[0], size(note.getStrFilePath())[1]);
        assertEquals(shown[1], size(note.getStrFilePath())[0]);
        // The original file is turned too, not only the shown one.
        assertEquals(orig[0], size(note.getmOrgPath())[1]);
        Bitmap thumb = ((BitmapDrawable) ((ImageView) row(grid, 1).findViewById(R.id.iv_noteitem_bg))
                .getDrawable()).getBitmap();
        // The main grid's thumbnail is rebuilt from the turned file, so it must now be taller than
        // wide.
        assertTrue(thumb.getHeight() > thumb.getWidth());

        grid.performItemClick(null, 1, 1);
        info = open(main, NoteInfoActivity.class);
        click(info.get(), R.id.tv_note_info_share);
        Intent share = shadowOf(info.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is shared as a content URI from the app's own FileProvider authority rather
        // than as a file path.
        assertEquals("com.gardanex.imageocr.fileProvider", uri.getAuthority());
        // The size the receiver sees matches the shown file on disk, i.e. the turned copy rather
        // than the original.
        assertEquals(new File(note.getStrFilePath()).length(), sharedSize(main, uri));

        // A turn just before the delete is not written back when the screen closes.
        click(info.get(), R.id.tv_note_info_rotate);
        click(info.get(), R.id.tv_note_info_del);
        // Confirming the delete in the dialog finishes the detail screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_ensure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(info.get().isFinishing());
        info.pause().stop().destroy();
        // Deleting a note removes both of its picture files, its recognition rows and its note
        // row, and the main grid is left with one note.
        assertFalse(new File(note.getStrFilePath()).exists());
        assertFalse(new File(note.getmOrgPath()).exists());
        assertEquals(0, new OcrItemDao(main).getOcrListByNoteId(note.getStrNoteId()).size());
        assertEquals(0, new NoteItemDao(main).getNoteItemByNoteId(note.getStrNoteId()).size());
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void searchFollowsEachKeystroke() throws Exception {
        MainActivity main = login("13811120002");
        File dir = main.getExternalCacheDir();
        // The book comes before the notes in the main grid, which is why the new note is renamed
        // at position 1.
        NotebooksTest.addBook(main, "账本");
        capture(main, R.id.iv_main_gallery, picture(new File(dir, "a.jpg"), "main"));
        rename(main, grid(main, R.id.gv_main_gridview), 1, "发票一");
        ActivityController<NoteBookInfoActivity> book = openBook(main, "账本");
        capture(book.get(), R.id.iv_book_info_gallery, picture(new File(dir, "b.jpg"), "book"));
        // Inside the book the new note is the only item, at position 0.
        rename(book.get(), grid(book.get(), R.id.gv_book_info_gridview), 0, "发票二");

        click(main, R.id.rl_main_search);
        NoteSearchActivity search = next(main, NoteSearchActivity.class);
        GridView found = grid(search, R.id.gv_note_search_view);
        View tip = search.findViewById(R.id.tv_note_search_tips);
        // Searching from the main list finds notes of the home list and of the book alike, so "票"
        // matches both.
        type(search, R.id.ce_note_search_edit, "票");
        assertEquals(2, found.getAdapter().getCount());
        assertFalse(shown(tip));
        Spanned name = (Spanned) ((TextView) row(found, 0).findViewById(R.id.tv_noteitem_name)).getText();
        ForegroundColorSpan[] spans = name.getSpans(0, name.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // In "发票一" the key "票" sits at index 1, so a single coloured span covers 1 to 2.
        assertEquals(1, name.getSpanStart(spans[0]));
        assertEquals(2, name.getSpanEnd(spans[0]));
        assertEquals(search.getResources().getColor(R.color.note_search_key_color), spans[0].getForegroundColor());
        type(search, R.id.ce_note_search_edit, "票二");
        assertEquals(1, found.getAdapter().getCount());
        // A key that matches nothing empties the grid and shows the tip.
        type(search, R.id.ce_note_search_edit, "票三");
        assertEquals(0, found.getAdapter().getCount());
        assertTrue(shown(tip));
        type(search, R.id.ce_note_search_edit, "票");
        // Clearing the box gives no results and the tip, rather than listing every note.
        type(search, R.id.ce_note_search_edit, "");
        assertEquals(0, found.getAdapter().getCount());
        assertTrue(shown(tip));

        click(book.get(), R.id.rl_book_info_search);
        search = next(book.get(), NoteSearchActivity.class);
        found = grid(search, R.id.gv_note_search_view);
        // From a book the search covers that book's notes only: "发票" matches both names but just
        // "发票二" comes back.
        type(search, R.id.ce_note_search_edit, "发票");
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("发票二", ((NoteItem) found.getAdapter().getItem(0)).getStrNoteName());
    }

    @Test
    public void editModeSelectsDeletesAndShares() throws Exception {
        MainActivity main = login("13811120003");
        File dir = main.getExternalCacheDir();
        NotebooksTest.addBook(main, "旧物");
        ActivityController<NoteBookInfoActivity> book = openBook(main, "旧物");
        NoteItem inBook = capture(book.get(), R.id.iv_book_info_gallery, picture(new File(dir, "a.jpg"), "inside"));
        // The note is added inside the book; the two notes after it land in the home list.
        book.pause().stop().destroy();
        capture(main, R.id.iv_main_gallery, picture(new File(dir, "b.jpg"), "one"));
        capture(main, R.id.iv_main_gallery, picture(new File(dir, "c.jpg"), "two"));

        click(main, R.id.ll_main_select);
        NotesEditActivity edit = next(main, NotesEditActivity.class);
        int white = edit.getResources().getColor(R.color.white);
        int grey = edit.getResources().getColor(R.color.text_no_press);
        // The edit grid holds three items here, the book followed by the two home notes, so select
        // all reports 3.
        assertEquals("已选择0项,全选", title(edit));
        tick(edit, 1);
        assertEquals("已选择1项,全选", title(edit));
        // With one note ticked, share is offered.
        assertEquals(white, color(edit, R.id.tv_note_edit_share));
        bar(edit, R.id.tb_noteinbook_edit_title, "leftText").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The left text toggles between select all and select none.
        assertEquals("已选择3项,全不选", title(edit));
        assertEquals(white, color(edit, R.id.tv_note_edit_del));
        // With the book among the selected items, move is greyed out while delete is offered.
        assertEquals(grey, color(edit, R.id.tv_note_edit_move));
        bar(edit, R.id.tb_noteinbook_edit_title, "leftText").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已选择0项,全选", title(edit));
        assertEquals(grey, color(edit, R.id.tv_note_edit_del));

        MainAdapter editList = (MainAdapter) grid(edit, R.id.gv_noteinbook_edit_gridview).getAdapter();
        NoteItem deleted = (NoteItem) editList.getItem(1);
        // All three notes of the user wait to be synced, the one in the book too.
        assertEquals(3, new NoteItemDao(main).getAllNoteItemListByStatus(FileEnumStatus.FILE_NOT_SYNC).size());
        tick(edit, 0);
        tick(edit, 1);
        // Items 0 and 1 are the book and a home note; deleting them removes the book together with
        // the note inside it.
        click(edit, R.id.ll_noteinbook_edit_del);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_ensure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已选择0项,全选", title(edit));
        // Both the edit grid and the main grid drop to the one remaining note, and no book is
        // left.
        assertEquals(1, editList.getCount());
        assertEquals(1, grid(main, R.id.gv_main_gridview).getAdapter().getCount());
        assertEquals(0, new NoteBookDao(main).getAllAvailNoteBookByUserName().size());
        // Neither the note in the deleted book nor the ticked home note keeps its row or its
        // files.
        for (NoteItem note : new NoteItem[] {inBook, deleted}) {
            assertEquals(0, new NoteItemDao(main).getNoteItemByNoteId(note.getStrNoteId()).size());
            assertFalse(new File(note.getStrFilePath()).exists());
            assertFalse(new File(note.getmOrgPath()).exists());
        }

        tick(edit, 0);
        click(edit, R.id.ll_noteinbook_edit_share);
        Intent share = shadowOf(edit).getNextStartedActivity();
        // Sharing from edit mode uses ACTION_SEND_MULTIPLE even for a single picture.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        assertEquals(new File(((NoteItem) editList.getItem(0)).getStrFilePath()).length(), sharedSize(edit, uris.get(0)));
    }

    @Test
    public void atMostNinePicturesAreShared() throws Exception {
        MainActivity main = login("13811120004");
        NoteItem note = capture(main, R.id.iv_main_gallery, picture(new File(main.getExternalCacheDir(), "a.jpg"), "x"));
        NoteItemDao dao = new NoteItemDao(main);
        for (int i = 0; i < 9; i++) {
            // Each copy is the same stored note under a fresh id, giving ten notes that point at
            // the same picture files.
            NoteItem copy = dao.getNoteItemByNoteId(note.getStrNoteId()).get(0);
            copy.setStrNoteId(UUID.randomUUID().toString());
            dao.add(copy);
        }
        click(main, R.id.ll_main_select);
        NotesEditActivity edit = next(main, NotesEditActivity.class);
        bar(edit, R.id.tb_noteinbook_edit_title, "leftText").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(edit, R.id.ll_noteinbook_edit_share);
        // With all ten selected the share is refused with a toast and nothing is started.
        assertEquals("一次最多只能分享9张图片!", toast());
        assertNull(shadowOf(edit).getNextStartedActivity());
        tick(edit, 0);
        click(edit, R.id.ll_noteinbook_edit_share);
        Intent share = shadowOf(edit).getNextStartedActivity();
        // Unticking one leaves nine, which is within the limit and yields nine URIs.
        assertEquals(9, share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void notesMoveToABookAndBackHome() throws Exception {
        MainActivity main = login("13811120005");
        File dir = main.getExternalCacheDir();
        NotebooksTest.addBook(main, "甲");
        NotebooksTest.addBook(main, "乙");
        capture(main, R.id.iv_main_gallery, picture(new File(dir, "a.jpg"), "a"));
        capture(main, R.id.iv_main_gallery, picture(new File(dir, "b.jpg"), "b"));

        click(main, R.id.ll_main_select);
        NotesEditActivity edit = next(main, NotesEditActivity.class);
        // The two books come first, so position 2 is the first note.
        NoteItem note = (NoteItem) grid(edit, R.id.gv_noteinbook_edit_gridview).getAdapter().getItem(2);
        tick(edit, 2);
        click(edit, R.id.ll_noteinbook_edit_move);
        NotesMoveActivity move = next(edit, NotesMoveActivity.class);
        ListView targets = ((PullToRefreshListView) move.findViewById(R.id.pl_note_move_view)).getRefreshableView();
        // From the main list only books are offered as targets; there is no home entry.
        assertEquals("甲,乙", names(targets.getAdapter()));
        moveTo(move, "甲");
        assertEquals("已移动到甲", toast());
        assertTrue(move.isFinishing());
        // The main grid keeps its two books plus the note left behind, and the count on 甲's row
        // becomes 1.
        assertEquals(3, grid(main, R.id.gv_main_gridview).getAdapter().getCount());
        assertEquals("1", ((TextView) row(grid(main, R.id.gv_main_gridview), 1).findViewById(R.id.tv_bookitem_count)).getText());
        assertEquals(3, grid(edit, R.id.gv_noteinbook_edit_gridview).getAdapter().getCount());
        // The open edit screen is refreshed and its selection cleared after the move.
        assertEquals("已选择0项,全选", title(edit));
        edit.finish();

        ActivityController<NoteBookInfoActivity> book = openBook(main, "甲");
        GridView bookGrid = grid(book.get(), R.id.gv_book_info_gridview);
        assertEquals(1, bookGrid.getAdapter().getCount());
        click(book.get(), R.id.rl_book_info_select);
        edit = next(book.get(), NotesEditActivity.class);
        tick(edit, 0);
        click(edit, R.id.ll_noteinbook_edit_move);
        move = next(edit, NotesMoveActivity.class);
        targets = ((PullToRefreshListView) move.findViewById(R.id.pl_note_move_view)).getRefreshableView();
        // From inside 甲 the targets are the other book and the home entry, and 甲 itself is left
        // out.
        assertEquals("乙,主页", names(targets.getAdapter()));
        moveTo(move, "主页");
        assertEquals(0, bookGrid.getAdapter().getCount());
        assertEquals(0, grid(edit, R.id.gv_noteinbook_edit_gridview).getAdapter().getCount());
        // After moving home, the book and its edit grid are empty and the main grid has two books
        // and two notes.
        assertEquals(4, grid(main, R.id.gv_main_gridview).getAdapter().getCount());
        // A note in the home list stores the user name as its book id.
        assertEquals(GardanexApplication.mUserName,
                new NoteItemDao(main).getNoteItemByNoteId(note.getStrNoteId()).get(0).getStrBookId());
    }

    @Test
    public void notesMoveToANewBookWithinTheLimit() throws Exception {
        MainActivity main = login("13811120006");
        NotebooksTest.addBook(main, "甲");
        NotebooksTest.addBook(main, "乙");
        File dir = main.getExternalCacheDir();
        NoteItem note = capture(main, R.id.iv_main_gallery, picture(new File(dir, "a.jpg"), "a"));

        click(main, R.id.ll_main_select);
        NotesEditActivity edit = next(main, NotesEditActivity.class);
        tick(edit, 2);
        click(edit, R.id.ll_noteinbook_edit_move);
        NotesMoveActivity move = next(edit, NotesMoveActivity.class);
        // The title bar's right image creates a new book from the move screen and moves the ticked
        // note into it.
        bar(move, R.id.tb_note_move_title, "rightImage").performClick();
        NotebooksTest.ensure(ShadowDialog.getLatestDialog(), "丙");
        assertEquals("已移动到丙", toast());
        GridView mainGrid = grid(main, R.id.gv_main_gridview);
        // The main grid lists books newest first, so the new book is at position 0 with a count of
        // 1.
        assertEquals("丙,乙,甲", NotebooksTest.names((MainAdapter) mainGrid.getAdapter()));
        assertEquals("1", ((TextView) row(mainGrid, 0).findViewById(R.id.tv_bookitem_count)).getText());
        String id = new NoteBookDao(main).getAllNoteBookByName("丙").get(0).getStrBookId();
        // The database confirms the note now belongs to the new book.
        assertEquals(id, new NoteItemDao(main).getNoteItemByNoteId(note.getStrNoteId()).get(0).getStrBookId());
        edit.finish();

        capture(main, R.id.iv_main_gallery, picture(new File(dir, "b.jpg"), "b"));
        click(main, R.id.ll_main_select);
        edit = next(main, NotesEditActivity.class);
        // With three books at positions 0 to 2, the new note is at position 3.
        tick(edit, 3);
        click(edit, R.id.ll_noteinbook_edit_move);
        move = next(edit, NotesMoveActivity.class);
        bar(move, R.id.tb_note_move_title, "rightImage").performClick();
        // At three books, asking for a new book opens the VIP part of the dialog instead, and no
        // book is added.
        assertTrue(shown(ShadowDialog.getLatestDialog().findViewById(R.id.ll_dialog_vip)));
        assertEquals(3, new NoteBookDao(main).getAllAvailNoteBookByUserName().size());
    }
}
