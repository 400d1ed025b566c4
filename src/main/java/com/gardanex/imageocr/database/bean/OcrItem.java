/*
 * Maps one row of ocritem_table: recognised text linked to a note by strNoteId, with creation and
 * modification times and a FileEnumStatus. ORMLite fills and saves the annotated fields and
 * generates _id on insert; the class adds no logic beyond its getters and setters.
 */
package com.gardanex.imageocr.database.bean;

import com.gardanex.imageocr.utils.FileEnumStatus;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "ocritem_table")
public class OcrItem implements Serializable {

	// 数据表编号ID
	@DatabaseField(generatedId = true, dataType = DataType.INTEGER)
	private int _id;
	// 创建日期
	@DatabaseField(columnName = "strCreeateTime", dataType = DataType.STRING)
	private String strCreeateTime;
	// 修改日期
	@DatabaseField(columnName = "strModifyTime", dataType = DataType.STRING)
	private String strModifyTime;
	// 笔记ID
	@DatabaseField(columnName = "strNoteId", dataType = DataType.STRING)
	private String strNoteId;
	// OCR字符串
	@DatabaseField(columnName = "strOcrContent", dataType = DataType.STRING)
	private String strOcrContent;
	// 对象状态
	@DatabaseField(columnName = "mStatus", dataType = DataType.ENUM_INTEGER)
	private FileEnumStatus mStatus;

	public String getStrOcrContent() {
		return strOcrContent;
	}

	public void setStrOcrContent(String strOcrContent) {
		this.strOcrContent = strOcrContent;
	}

	public String getStrNoteId() {
		return strNoteId;
	}

	public void setStrNoteId(String strNoteId) {
		this.strNoteId = strNoteId;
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

	public FileEnumStatus getmStatus() {
		return mStatus;
	}

	public void setmStatus(FileEnumStatus mStatus) {
		this.mStatus = mStatus;
	}

}
