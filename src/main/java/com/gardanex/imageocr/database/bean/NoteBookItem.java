/*
 * Maps one row of notebook_table: a notebook with its own string id, a name, creation and
 * modification times, the owning user name and a FileEnumStatus. NoteItem has a strBookId column
 * of the same name and type, which lets notes be matched to a notebook by that value rather than
 * by the generated _id. ORMLite reads and writes the annotated fields.
 */
package com.gardanex.imageocr.database.bean;

import com.gardanex.imageocr.utils.FileEnumStatus;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "notebook_table")
public class NoteBookItem implements Serializable {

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
	// 笔记本名
	@DatabaseField(columnName = "strBookName", dataType = DataType.STRING)
	private String strBookName;

	// 用户名
	@DatabaseField(columnName = "strUserName", dataType = DataType.STRING)
	private String strUserName;

	/**
	 * ENUM_INTEGER stores the enum's ordinal, so reordering or inserting constants in
	 * FileEnumStatus changes how existing rows read back.
	 */
	@DatabaseField(columnName = "mStatus", dataType = DataType.ENUM_INTEGER)
	private FileEnumStatus mStatus;

	public String getStrUserName() {
		return strUserName;
	}

	public void setStrUserName(String strUserName) {
		this.strUserName = strUserName;
	}

	public String getStrBookName() {
		return strBookName;
	}

	public void setStrBookName(String strBookName) {
		this.strBookName = strBookName;
	}

	public FileEnumStatus getmStatus() {
		return mStatus;
	}

	public void setmStatus(FileEnumStatus mStatus) {
		this.mStatus = mStatus;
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
