/*
 * Maps one row of member_table, a membership option with a code, price, name, description and VIP
 * type, all stored as strings. ORMLite fills and saves the annotated fields, and _id is generated
 * on insert.
 */
package com.gardanex.imageocr.database.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "member_table")
public class MemberInfo implements Serializable{
	
	//数据表编号ID
		@DatabaseField(generatedId = true,dataType = DataType.INTEGER)
		private int _id;
		
		@DatabaseField(columnName = "strSN",dataType = DataType.STRING)
		private String strSN;
		
		/**
		 * The price is kept as text, so it must be parsed before any arithmetic or numeric
		 * sorting.
		 */
		@DatabaseField(columnName = "strPrice",dataType = DataType.STRING)
		private String strPrice;
		
		@DatabaseField(columnName = "strName",dataType = DataType.STRING)
		private String strName;
		
		@DatabaseField(columnName = "strDesc",dataType = DataType.STRING)
		private String strDesc;
		
		@DatabaseField(columnName = "strVipType",dataType = DataType.STRING)
		private String strVipType = "";
		

		public String getStrVipType() {
			return strVipType;
		}

		public void setStrVipType(String strVipType) {
			this.strVipType = strVipType;
		}

		/**
		 * getStrType and setStrType read and write the strSN column; no field named strType
		 * exists.
		 */
		public String getStrType() {
			return strSN;
		}

		public void setStrType(String strType) {
			this.strSN = strType;
		}

		public String getStrPrice() {
			return strPrice;
		}

		public void setStrPrice(String strPrice) {
			this.strPrice = strPrice;
		}

		public String getStrName() {
			return strName;
		}

		public void setStrName(String strName) {
			this.strName = strName;
		}

		public String getStrDesc() {
			return strDesc;
		}

		public void setStrDesc(String strDesc) {
			this.strDesc = strDesc;
		}
	
}
