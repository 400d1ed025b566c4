package com.gardanex.imageocr.utils;

public enum RecogTypeEnum {

	
	/*识别类型enum*/
	
	COMMON_TEXT(1),//1、普通文本，
	IDENTITY_CARD(2),//2、身份证，
	DRIVING_CARD(3),//3、行驶证，
	DRIVER_CARD(4),//4、驾驶证，
	BARNK_CARD(5),//5、银行卡，
	BUSSINESS_CARD(6),//6、名片，
	RAILYWAY_CARD(7);//7、火车票
	
	/**
	 * getValue returns the explicit code, not ordinal(); COMMON_TEXT is 1, not 0.
	 */
	private int value;
	
	RecogTypeEnum(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return this.value;
	}

}
