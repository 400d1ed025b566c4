/*
 * Gathers app-wide constants and mutable static state that any class can read and overwrite. It
 * holds integer request codes that tag which request a result belongs to, note and notebook action
 * codes, user and VIP type codes, dotted action-name strings, and shared fields such as the
 * current notebook and the checked-note list. HvnOcrManager puts REQUEST_UPLOAD_FILE or
 * REQUEST_ERROR into Message.what, so whoever receives the message can tell the two outcomes apart
 * only by these values. None of the static fields is synchronized, and each starts from its
 * initializer again whenever the process starts.
 */
package com.gardanex.imageocr.utils;

import com.gardanex.imageocr.database.bean.NoteBookItem;
import com.gardanex.imageocr.database.bean.NoteItem;

import java.util.ArrayList;
import java.util.List;

public class Configs {

    public static String mContent = "";

    /**
     * Request codes sit in the 0x1000xx range, and each must stay distinct from the others because
     * a receiver tells results apart only by value. REQUEST_UPLOAD_FILE (0x100030) lies outside
     * the consecutive run.
     */
    public static final int REQUEST_ERROR = 0x100000;

    public static final int REQUEST_SEND_AUTH_CODE = 0x100001;

    public static final int REQUEST_PHONE_LOGIN = 0x100002;

    public static final int REQUEST_ACCOUNT_LOGOUT = 0x100003;

    public static final int REQUEST_MEMBER_INFO = 0x100004;
    public static final int REQUEST_MEMBER_SHIP = 0x100005;
    public static final int REQUEST_APLAY_SIGN = 0x100006;

    public static final int REQUEST_OID_QUERY = 0x100007;

    public static final int REQUEST_WX_ORDER = 0x100008;

    public static final int REQUEST_WX_QUERY = 0x100009;
    
    public static final int REQUEST_UPLOAD_FILE = 0x100030;
    
    public static final int FILE_NAME_MAX_LENGTH = 32;
    
    public static final int REQUEST_USER_REDEEM = 0x100010;
    public static final int REQUEST_FEEDBACK_TYPE = 0x100011;
    
    public static final int REQUEST_UPDATE_VERSION = 0x100012;
    
    public static final int REQUEST_GET_SALE_INFO = 0x100013;
    
    public static final int REQUEST_DOWN_NOTIFY_INFO = 0x100014;
    
    public static final String WX_PAY_RESULT_QUERY = "com.gardanex.wxpay.result.query";
    
    public static final int NOMAL_BOOK_MAX = 3;
    public static final int NOMAL_NOTE_MAX = 5;
    
    /**
     * Not final, unlike the action codes below, so any class can reassign it at runtime.
     */
    public static  int FROM_RESULT_BACK = 1;
    
    /**
     * Action codes 1 to 8 are unique among themselves but reuse the same small integers as
     * FROM_RESULT_BACK and the user type codes, so values from these groups can't be told apart if
     * they travel through one field.
     */
    public static final int ADD_NOTE_ACTION = 1;
    
    public static final int DEL_NOTE_ACTION = 2;
    
    public static final int EDIT_NOTE_ACTION = 3;
    
    public static final int ADD_BOOK_ACTION = 4;
    
    public static final int DEL_BOOK_ACTION = 5;
    
    public static final int EDIT_BOOK_ACTION = 6;
    
    public static final int CHANGE_BOOK_ACTION = 7;
    
    public static final int MOVE_NOTE_INTO_MAIN_ACTION = 8;
    
    
    /**
     * Null until some code assigns a notebook, so every reader has to handle null.
     */
    public static NoteBookItem mCurNoteBook = null;
    
    /**
     * One list object shared by every reader; ArrayList is not synchronized, so use from several
     * threads needs outside locking.
     */
    public static List<NoteItem> mCheckedNoteList = new ArrayList<NoteItem>();
    
    public static boolean bHasNewVersion = false;
    public static String mNewVersionUrl = "";
    
    public static final String UPDATE_FILE_LIST_ACTION = "com.gardanex.imageocr.update";
    
    public static final String UPDATE_FILE_LIST_INBOOK_ACTION = "com.gardanex.imageocr.update.inbook";
    
    public static int MAX_FILES_COUNT_EVE_PAGE = 600;
    
    /**
     * User type codes 0 to 3 form a separate set from the VIP codes 0x0101 to 0x0105, and neither
     * set overlaps the request codes.
     */
    public static final int NORMAL_USER_TYPE = 0;
    public static final int VIP_MONTH_USER_TYPE = 1;
    public static final int VIP_YEAR_USER_TYPE = 2;
    public static final int VIP_ALL_USER_TYPE = 3;
    
    public static final int VIP_OTHER = 0x0101;
    public static final int VIP_YEAR = 0x0102;
    public static final int VIP_MONTH = 0x0103;
    public static final int VIP_ALL = 0x0104;
    public static final int VIP_CANCEL = 0x0105;
    
    public static int mFilesOrderType = 1;
    
    public static String mSnMonth = "OM";
    public static String mSnYear = "OY";
    public static String mSnALT = "ALF";
    
    public static final String UPDATE_VIP_INFO = "com.gardanex.update.vip.info";
    public static int mFirstStart = 0;
}
