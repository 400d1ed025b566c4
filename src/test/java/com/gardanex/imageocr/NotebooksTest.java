/*
 * Robolectric tests of the main screen's notebook list: creating notebooks (name checks,
 * duplicates, the limit for normal users), the grid's order of books before notes, the order
 * choice kept across screens, paging by Configs.MAX_FILES_COUNT_EVE_PAGE, and the notebook detail
 * screen's rename, capture and modify time. The helpers are package-visible because other test
 * classes use them: ensure confirms any input dialog, and names renders an adapter's items as a
 * comma-joined list. Notes and books are read and changed through their DAOs so tests can set
 * times directly and then open a fresh screen to see the result.
 */
package com.gardanex.imageocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardanex.imageocr.adapter.MainAdapter;
import com.gardanex.imageocr.database.bean.NoteBookItem;
import com.gardanex.imageocr.database.bean.NoteItem;
import com.gardanex.imageocr.database.dao.NoteBookDao;
import com.gardanex.imageocr.database.dao.NoteItemDao;
import com.gardanex.imageocr.note.NoteBookInfoActivity;
import com.gardanex.imageocr.server.ImageOcrSetting;
import com.gardanex.imageocr.utils.Configs;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.UUID;

/** New notebooks, the main list (order, paging, empty hint) and notebook detail. */
public class NotebooksTest extends AppTestCase {

    /**
     * The page size is a static that one test changes; putting it back to 600 after each test
     * keeps later tests from seeing the smaller value.
     */
    @After
    public void restorePageSize() {
        Configs.MAX_FILES_COUNT_EVE_PAGE = 600;
    }

    /** Types a name into the input dialog and presses its ensure button. */
    static void ensure(Dialog dialog, String name) {
        ((TextView) dialog.findViewById(R.id.et_dialog_input_content)).setText(name);
        // The dialog is not replaced, so ensure can be called again on the same one while it stays
        // open after a rejected name.
        dialog.findViewById(R.id.rl_dialog_ensure).performClick();
        // Runs the posted work, so the toast or the dialog's closing can be checked at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void addBook(MainActivity main, String name) {
        click(main, R.id.ll_main_add_book);
        ensure(ShadowDialog.getLatestDialog(), name);
    }

    static MainAdapter adapter(PullToRefreshGridView grid) {
        // The pull-to-refresh wrapper holds the real GridView, whose adapter is the app's
        // MainAdapter.
        return (MainAdapter) grid.getRefreshableView().getAdapter();
    }

    static String nameAt(MainAdapter adapter, int position) {
        Object item = adapter.getItem(position);
        // Items are either notebooks or notes; any other type would fail the cast.
        return item instanceof NoteBookItem ? ((NoteBookItem) item).getStrBookName()
                : ((NoteItem) item).getStrNoteName();
    }

    @Test
    public void newNotebookIsCheckedAndLimitedForNormalUsers() throws Exception {
        MainActivity main = login("13811110001");
        // With no files, the empty hint is shown.
        assertTrue(shown(main.findViewById(R.id.rl_main_no_files_desc)));
        click(main, R.id.ll_main_add_book);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A name of only spaces counts as empty.
        ensure(dialog, "  ");
        assertEquals(main.getString(R.string.app_file_empty), toast());
        // A 17-character name is rejected as too long, and the dialog stays open for another try.
        ensure(dialog, "一二三四五六七八九十一二三四五六七");
        assertEquals(main.getString(R.string.app_file_length), toast());
        assertTrue(dialog.isShowing());
        ensure(dialog, "工作");
        assertFalse(dialog.isShowing());
        addBook(main, "工作");
        // A duplicate name leaves its dialog open, so it is dismissed by hand before the next add.
        assertEquals(main.getString(R.string.same_book_exist), toast());
        ShadowDialog.getLatestDialog().dismiss();
        addBook(main, "学习");
        addBook(main, "生活");

        MainAdapter adapter = adapter((PullToRefreshGridView) main.findViewById(R.id.gv_main_gridview));
        // The newest book comes first in the default order.
        assertEquals("生活", nameAt(adapter, 0));
        assertEquals(3, adapter.getCount());
        assertEquals(3, new NoteBookDao(main).getAllAvailNoteBookByUserName().size());
        assertFalse(shown(main.findViewById(R.id.rl_main_no_files_desc)));

        // With three books, the add button shows the membership dialog instead of the name input,
        // and no fourth book is stored.
        click(main, R.id.ll_main_add_book);
        Dialog vip = ShadowDialog.getLatestDialog();
        assertTrue(shown(vip.findViewById(R.id.ll_dialog_vip)));
        assertEquals(main.getString(R.string.vip_add_book_desc),
                ((TextView) vip.findViewById(R.id.tv_dialog_vip_desc)).getText().toString());
        assertEquals(3, new NoteBookDao(main).getAllAvailNoteBookByUserName().size());
    }

    @Test
    public void mainListOrdersBooksThenNotesAndPages() throws Exception {
        MainActivity main = login("13811110002");
        addBook(main, "旧本");
        addBook(main, "新本");
        File dir = main.getExternalCacheDir();
        NoteItem first = capture(main, R.id.iv_main_gallery, picture(new File(dir, "a.jpg"), "first"));
        NoteItem second = capture(main, R.id.iv_main_gallery, picture(new File(dir, "b.jpg"), "second"));
        // Both were made within the same minute: give them distinct times, newest created last.
        NoteBookDao books = new NoteBookDao(main);
        setTimes(books, "旧本", "2020-01-01 10:00", "2020-03-01 10:00");
        setTimes(books, "新本", "2020-02-01 10:00", "2020-02-01 10:00");
        NoteItemDao notes = new NoteItemDao(main);
        setTimes(notes, first, "first", "2020-01-01 10:00", "2020-04-01 10:00");
        setTimes(notes, second, "second", "2020-02-01 10:00", "2020-02-01 10:00");

        // A fresh screen reloads the list from the database with the new times.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshGridView grid = main.findViewById(R.id.gv_main_gridview);
        // Books come before notes, and the same holds after the order is switched.
        assertEquals("新本,旧本,second,first", names(adapter(grid)));

        click(main, R.id.rl_main_order);
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        assertEquals("旧本,新本,first,second", names(adapter(grid)));
        // The chosen order is stored in the settings as type 0.
        assertEquals(0, ImageOcrSetting.getFilesOrderType(main));

        // The choice is kept: another screen opened now lists in the same order.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid = main.findViewById(R.id.gv_main_gridview);
        assertEquals("旧本,新本,first,second", names(adapter(grid)));

        Configs.MAX_FILES_COUNT_EVE_PAGE = 2;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid = main.findViewById(R.id.gv_main_gridview);
        // With two per page, the first page holds only the two books; one pull up loads the two
        // notes.
        assertEquals("旧本,新本", names(adapter(grid)));
        pullUp(grid);
        assertEquals("旧本,新本,first,second", names(adapter(grid)));
        pullUp(grid);
        pullUp(grid);
        // Once every file is loaded, pulling up again shows the all-loaded toast.
        assertEquals("文件全部加载完成!", toast());
    }

    @Test
    public void notebookDetailListsRenamesAndCaptures() throws Exception {
        MainActivity main = login("13811110003");
        addBook(main, "发票");
        addBook(main, "合同");
        PullToRefreshGridView grid = main.findViewById(R.id.gv_main_gridview);
        GridView gridView = grid.getRefreshableView();
        // Position 1 is the older book, since the newest is listed first.
        gridView.performItemClick(null, 1, 1);
        NoteBookInfoActivity book = next(main, NoteBookInfoActivity.class);
        assertEquals("发票", ((TextView) book.findViewById(R.id.tv_book_info_name)).getText().toString());

        NoteItem note = capture(book, R.id.iv_book_info_gallery,
                picture(new File(book.getExternalCacheDir(), "c.jpg"), "inside"));
        NoteBookItem item = new NoteBookDao(main).getAllNoteBookByName("发票").get(0);
        // A note captured inside the detail screen belongs to that book.
        assertEquals(item.getStrBookId(), note.getStrBookId());
        PullToRefreshGridView bookGrid = book.findViewById(R.id.gv_book_info_gridview);
        assertEquals(1, adapter(bookGrid).getCount());
        // The main grid lists only the books; the note appears only inside its book.
        assertEquals("合同,发票", names(adapter(grid)));

        click(book, R.id.tv_book_info_name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ensure(dialog, "发票");
        // Renaming to the book's own name and to another book's name each give their own toast,
        // and the dialog stays open for both.
        assertEquals(book.getString(R.string.book_rename_same), toast());
        ensure(dialog, "合同");
        assertEquals(book.getString(R.string.same_book_exist), toast());
        ensure(dialog, "票据");
        assertFalse(dialog.isShowing());
        assertEquals("合同,票据", names(adapter(grid)));
        assertEquals(1, new NoteBookDao(main).getAllNoteBookByName("票据").size());

        // A book of more notes than one page, left unchanged before paging on, keeps its time.
        NoteItemDao notes = new NoteItemDao(main);
        NoteItem copy = notes.getNoteItemByNoteId(note.getStrNoteId()).get(0);
        // One more note than a page holds is added by reusing a single object with a new random id
        // each time.
        for (int i = 0; i < Configs.MAX_FILES_COUNT_EVE_PAGE; i++) {
            copy.setStrNoteId(UUID.randomUUID().toString());
            notes.add(copy);
        }
        NoteBookDao books = new NoteBookDao(main);
        setTimes(books, "票据", "2026-01-01 08:00", "2026-01-02 08:00");
        Intent open = new Intent().putExtra("notebook", books.getAllNoteBookByName("票据").get(0));
        // The detail screen is run from setup through destroy; the book's modify time must come
        // out unchanged.
        Robolectric.buildActivity(NoteBookInfoActivity.class, open).setup().pause().stop().destroy();
        assertEquals("2026-01-02 08:00", books.getAllNoteBookByName("票据").get(0).getStrModifyTime());
    }

    /**
     * Changes the first book with that name and writes both times back.
     */
    private static void setTimes(NoteBookDao dao, String name, String created, String modified) {
        NoteBookItem item = dao.getAllNoteBookByName(name).get(0);
        item.setStrCreeateTime(created);
        item.setStrModifyTime(modified);
        dao.updataNoteBookItem(item);
    }

    /**
     * Renames the note as well, so the list shows a readable name for it.
     */
    private static void setTimes(NoteItemDao dao, NoteItem note, String name, String created, String modified) {
        NoteItem item = dao.getNoteItemByNoteId(note.getStrNoteId()).get(0);
        item.setStrNoteName(name);
        item.setStrCreeateTime(created);
        item.setStrModifyTime(modified);
        dao.updataNoteItem(item);
    }

    /**
     * Joins the item names in adapter order, e.g. "a,b"; an empty adapter gives "".
     */
    static String names(MainAdapter adapter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(i == 0 ? "" : ",").append(nameAt(adapter, i));
        }
        return sb.toString();
    }
}
