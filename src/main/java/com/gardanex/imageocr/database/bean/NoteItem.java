/*
 * Maps one row of noteitem_table: a single note tied to a notebook by strBookId and to a user by
 * strUserName, with its own strNoteId, name, times, status, a file path, an integer file type and
 * a path for the original file. OcrItem has a strNoteId column of the same name and type, so
 * recognised text can be matched to a note by that value. ORMLite reads and writes the annotated
 * fields and generates _id on insert; the accessors do no checking.
 */
package com.gardanex.imageocr.database.bean;

import com.gardanex.imageocr.utils.FileEnumStatus;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "noteitem_table")
public class NoteItem implements Serializable {

	// 数据表编号ID
	@DatabaseField(generatedId = true, dataType = DataType.INTEGER)
	private int _id;
	// 创建日期
	@DatabaseField(columnName = "strCreeateTime", dataType = DataType.STRING)
	private String strCreeateTime;
	// 修改日期
	@DatabaseField(columnName = "strModifyTime", dataType = DataType.STRING)
	private String strModifyTime;

	// 笔记本ID
	@DatabaseField(columnName = "strBookId", dataType = DataType.STRING)
	private String strBookId;
	// 笔记ID
	@DatabaseField(columnName = "strNoteId", dataType = DataType.STRING)
	private String strNoteId;
	// 用户名
	@DatabaseField(columnName = "strUserName", dataType = DataType.STRING)
	private String strUserName;
	// 笔记名
	@DatabaseField(columnName = "strNoteName", dataType = DataType.STRING)
	private String strNoteName;

	/**
	 * Stored as the enum's ordinal, as in NoteBookItem and OcrItem, so all three tables depend on
	 * FileEnumStatus keeping its constant order.
	 */
	@DatabaseField(columnName = "mStatus", dataType = DataType.ENUM_INTEGER)
	private FileEnumStatus mStatus;

	// 文件路径
	@DatabaseField(columnName = "strFilePath", dataType = DataType.STRING)
	private String strFilePath;

	// 文件类型
	@DatabaseField(columnName = "mFileType", dataType = DataType.INTEGER)
	private int mFileType;

	// 原始文件存储路径
	@DatabaseField(columnName = "mOrgPath", dataType = DataType.STRING)
	private String mOrgPath;

	public String getmOrgPath() {
		return mOrgPath;
	}

	public void setmOrgPath(String mOrgPath) {
		this.mOrgPath = mOrgPath;
	}

	public String getStrUserName() {
		return strUserName;
	}

	public void setStrUserName(String strUserName) {
		this.strUserName = strUserName;
	}

	public int getmFileType() {
		return mFileType;
	}

	public void setmFileType(int mFileType) {
		this.mFileType = mFileType;
	}

	public String getStrFilePath() {
		return strFilePath;
	}

	public void setStrFilePath(String strFilePath) {
		this.strFilePath = strFilePath;
	}

	public String getStrNoteName() {
		return strNoteName;
	}

	public void setStrNoteName(String strNoteName) {
		this.strNoteName = strNoteName;
	}

	public FileEnumStatus getmStatus() {
		return mStatus;
	}

	public void setmStatus(FileEnumStatus mStatus) {
		this.mStatus = mStatus;
	}

	public String getStrNoteId() {
		return strNoteId;
	}

	public void setStrNoteId(String strNoteId) {
		this.strNoteId = strNoteId;
	}

	public String getStrBookId() {
		return strBookId;
	}

	public void setStrBookId(String strBookId) {
		this.strBookId = strBookId;
	}

	public String getStrCreeateTime() {
		return strCreeateTime;
	}

	public void setStrCreeateTime(String strCreeateTime) {
		this.strCreeateTime = strCreeateTime;
	}

	public String getStrModifyTime() {
		return strModifyTime;
	}

	public void setStrModifyTime(String strModifyTime) {
		this.strModifyTime = strModifyTime;
	}

}
