/*
 * Seven named file states as a plain enum with no fields or methods.
 */
package com.gardanex.imageocr.utils;

public enum FileEnumStatus
{
    FILE_NOT_SYNC,
    FILE_HAVE_SYNC,
    FILE_SYNC_EDIT,
    FILE_NOBOOK_NOSYNC,
    FILE_NOBOOK_SYNC,
    FILE_NOBOOK_SYNC_EDIT,
    FILE_SYNC_DELETE;
}
