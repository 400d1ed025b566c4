/*
 * Maps one row of account_table to a user account: user name, type code, online flag, token, two
 * expiry values and a type name. ORMLite reads and writes the annotated fields, and the getters
 * and setters only copy values. _id is generated by the database on insert and has no accessor.
 * Serializable lets an instance be written with Java object serialization.
 */
package com.gardanex.imageocr.database.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "account_table")
public class Account implements Serializable{
	//数据表编号ID
	@DatabaseField(generatedId = true,dataType = DataType.INTEGER)
		private int _id;
		//用户名
		@DatabaseField(columnName = "strUserName",dataType = DataType.STRING)
	   private String strUserName;
		//用户类型
		@DatabaseField(columnName = "strUserType",dataType = DataType.INTEGER)
	   private int strUserType;
		//用户状态
	   @DatabaseField(columnName = "bOnLine",dataType = DataType.BOOLEAN)
	   private boolean bOnLine;
	   @DatabaseField(columnName = "strToken",dataType = DataType.STRING)
	   private String strToken;
	   //过期时间
	   @DatabaseField(columnName = "expireDate",dataType = DataType.STRING)
	   private String expireDate;
	   //过期天数
	   @DatabaseField(columnName = "expireDay",dataType = DataType.STRING)
	   private String expireDay;
	   
	   
	   @DatabaseField(columnName = "userTypeName",dataType = DataType.STRING)
	   private String userTypeName;
	   
	   
	   
	   
	public String getUserTypeName() {
		return userTypeName;
	}

	public void setUserTypeName(String userTypeName) {
		this.userTypeName = userTypeName;
	}

	public String getExpireDay() {
		return expireDay;
	}

	public void setExpireDay(String expireDay) {
		this.expireDay = expireDay;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String getStrUserName() {
		return strUserName;
	}

	public void setStrUserName(String strUserName) {
		this.strUserName = strUserName;
	}

	public int getStrUserType() {
		return strUserType;
	}

	public void setStrUserType(int strUserType) {
		this.strUserType = strUserType;
	}

	/**
	 * getStrUserState and setStrUserState read and write the bOnLine column; the value is the
	 * boolean online flag, false until set.
	 */
	public boolean getStrUserState() {
		return bOnLine;
	}

	public void setStrUserState(boolean bool) {
		this.bOnLine = bool;
	}

	public String getStrToken() {
		return strToken;
	}

	public void setStrToken(String strToken) {
		this.strToken = strToken;
	}
	
}
