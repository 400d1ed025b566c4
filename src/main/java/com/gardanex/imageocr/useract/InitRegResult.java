/*
 * Fills a result screen from an OCR recognition result given as a JSON string, and gathers the
 * same fields as plain text. The public entry point picks one private filler by recognition type.
 * Each filler finds its rows in the given view by resource id and parses the JSON. For each
 * expected key, it writes the value into a row and appends that row's content to the caller's
 * StringBuffer. The view must already hold the layout for the chosen type, and the caller reads
 * the buffer after the call returns.
 */
package com.gardanex.imageocr.useract;

import android.view.View;

import com.gardanex.imageocr.R;
import com.gardanex.imageocr.customview.HwRegRelativeLayout;
import com.gardanex.imageocr.utils.RecogTypeEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and keeps no state; each call works on the view, string and buffer
 * passed in.
 */
public class InitRegResult {

	//初始化识别要显示的信息
	public static void initView(View currentView, RecogTypeEnum mType, String result, StringBuffer mConten){
		// A null mType makes this enum switch throw a NullPointerException before any view is
		// touched.
		switch (mType) {
		// Each case hands the same result, view and buffer to exactly one filler, which reads the
		// JSON keys expected for that type.
		case RAILYWAY_CARD:
			initRailyView(result,currentView,mConten);
			break;
		case IDENTITY_CARD:
			initIdentityView(result,currentView,mConten);
			break;
		case DRIVING_CARD: //行驶证
			initDrivingView(result,currentView,mConten);
			break;
		case DRIVER_CARD://驾驶证
			initDriverView(result, currentView,mConten);
			break;
		case BARNK_CARD:
			initBankView(result, currentView,mConten);
			break;
		case BUSSINESS_CARD://营业执照
			initBussinessView(result, currentView,mConten);
			break;
		// Any type not listed here leaves both the view and the buffer unchanged, so the caller
		// gets no text back for it.
		default:
			break;
		}
	}

	/**营业执照识别**/
	private static void initBussinessView(String result, View currentView, StringBuffer mConten) {
		
		//营业执照识别要显示的信息
		HwRegRelativeLayout HwCode;//统一社会信用代码
		HwRegRelativeLayout HwName;//名称
		HwRegRelativeLayout HwType;//类型
		HwRegRelativeLayout HwPerson;//法定代表人
		HwRegRelativeLayout HwCapital;//注册资本
		HwRegRelativeLayout HwSetUpDate;//成立日期
		HwRegRelativeLayout HwAddress;//地址
		HwRegRelativeLayout HwRegistNo;//注册号

		// findViewById returns null when an id is not in currentView's hierarchy. The first write
		// to such a row then throws a NullPointerException, which the JSONException handler below
		// does not catch, so currentView must come from the business-licence layout.
		HwCode=currentView.findViewById(R.id.hr_reg_business_uniform_social_credit_code);
		HwName=currentView.findViewById(R.id.hr_reg_business_name);
		HwType=currentView.findViewById(R.id.hr_reg_business_type);
		HwPerson=currentView.findViewById(R.id.hr_reg_business_person);
		HwCapital=currentView.findViewById(R.id.hr_reg_business_capital);
		HwSetUpDate=currentView.findViewById(R.id.hr_reg_business_setUpDate);
		HwAddress=currentView.findViewById(R.id.hr_reg_bussiness_address);
		HwRegistNo=currentView.findViewById(R.id.hr_reg_bussines_reg_num);

	    try {
			// If result is not a JSON object, the constructor throws here, so no row is set and
			// nothing is appended.
			JSONObject json = new JSONObject(result);
			String value;	
			// getString throws JSONException when a key is absent, so fields are filled strictly
			// in this order and a missing key stops the method there. Earlier rows keep their new
			// text and their lines stay in the buffer, while later rows keep whatever they showed
			// before.
			value = json.getString("uniform_social_credit_code");
			HwCode.setmRightText(value);
			mConten.append(HwCode.getContent()+"\n");
			
			value = json.getString("name");
			HwName.setmRightText(value);
			mConten.append(HwName.getContent()+"\n");
			
			value = json.getString("type");
			HwType.setmRightText(value);
			mConten.append(HwType.getContent()+"\n");
			
			value = json.getString("person");
			HwPerson.setmRightText(value);
			mConten.append(HwPerson.getContent()+"\n");
			
			value = json.getString("capital");
			HwCapital.setmRightText(value);
			mConten.append(HwCapital.getContent()+"\n");
			
			value = json.getString("setUpDate");
			HwSetUpDate.setmRightText(value);
			mConten.append(HwSetUpDate.getContent()+"\n");
			
			value = json.getString("address");
			HwAddress.setmRightText(value);
			mConten.append(HwAddress.getContent()+"\n");
			
			value = json.getString("reg_num");
			HwRegistNo.setmRightText(value);
			// The last field gets no trailing newline, so a full read adds eight lines joined by
			// seven newlines. Text already in mConten is kept, and the first new line follows it
			// with no separator.
			mConten.append(HwRegistNo.getContent());

		} catch (JSONException e) {
			// The exception is only printed, so the caller can tell a partial result from a
			// complete one only by inspecting the buffer.
			e.printStackTrace();
		}
	}

	/**银行卡识别**/
	private static void initBankView(String result, View currentView, StringBuffer mConten) {

		//银行卡识别要显示的信息
		HwRegRelativeLayout HwBankname;//银行名称
		HwRegRelativeLayout HwCardname;//卡片类型名称
		HwRegRelativeLayout HwCardtype;//卡种类别
		HwRegRelativeLayout HwCardno;//  卡号
		HwRegRelativeLayout HwExpmonth;//有效期月
		HwRegRelativeLayout HwExpyear;// 过期年


		// The same lookup rule holds here: every id must exist in currentView, or the first write
		// to a missing row throws an uncaught NullPointerException.
		HwBankname=currentView.findViewById(R.id.hr_reg_bank_bankname);
		HwCardname=currentView.findViewById(R.id.hr_reg_bank_cardname);
		HwCardtype=currentView.findViewById(R.id.hr_reg_bank_cardtype);
		HwCardno=currentView.findViewById(R.id.hr_reg_bank_cardno);
		HwExpmonth=currentView.findViewById(R.id.hr_reg_bank_expmonth);
		HwExpyear=currentView.findViewById(R.id.hr_reg_bank_expyear);
	    try {
			JSONObject json = new JSONObject(result);
			String value;
			// Six keys are read in this order, giving at most six lines in mConten; a missing key
			// ends the sequence early, as in the other fillers.
			value = json.getString("bankname");
			HwBankname.setmRightText(value);
			mConten.append(HwBankname.getContent()+"\n");
			
			value = json.getString("cardname");
			HwCardname.setmRightText(value);
			mConten.append(HwCardname.getContent()+"\n");
			
			value = json.getString("cardtype");
			HwCardtype.setmRightText(value);
			mConten.append(HwCardtype.getContent()+"\n");
			
			value = json.getString("cardno");
			HwCardno.setmRightText(value);
			mConten.append(HwCardno.getContent()+"\n");
			
			value = json.getString("expmonth");
			HwExpmonth.setmRightText(value);
			mConten.append(HwExpmonth.getContent()+"\n");
			
			value = json.getString("expyear");
			HwExpyear.setmRightText(value);
			mConten.append(HwExpyear.getContent());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**驾驶证识别**/
	private static void initDriverView(String result, View currentView, StringBuffer mConten) {
		
		//驾驶证识别要显示的信息
		HwRegRelativeLayout HwName;     //姓名
		HwRegRelativeLayout HwGender;   //性别
		HwRegRelativeLayout HwNation;   //民族
		HwRegRelativeLayout HwCardno;   //证号
		HwRegRelativeLayout HwAddress;  //住址
		HwRegRelativeLayout HwBirthdate;//出生日期
		HwRegRelativeLayout HwIssuedate;//初次领证日期
		HwRegRelativeLayout HwDriverclass;//准驾车型
		HwRegRelativeLayout HwValiddate;//有效期
		
		// These ids must all be present in the driver-licence layout inflated into currentView.
		HwName=currentView.findViewById(R.id.hr_reg_driver_name);
		HwGender=currentView.findViewById(R.id.hr_reg_drver_gender);
		HwNation=currentView.findViewById(R.id.hr_reg_drver_nation);
		HwCardno=currentView.findViewById(R.id.hr_reg_drver_cardno);
		HwAddress=currentView.findViewById(R.id.hr_reg_drver_address);
		HwBirthdate=currentView.findViewById(R.id.hr_reg_drver_birthdate);
		HwIssuedate=currentView.findViewById(R.id.hr_reg_drver_issuedate);
		HwDriverclass=currentView.findViewById(R.id.hr_reg_driver_driverclass);
		HwValiddate=currentView.findViewById(R.id.hr_reg_driver_validdate);
		
	    try {
			JSONObject json = new JSONObject(result);
			String value;
			// Nine fields, name through valid date, are each written to their row before their
			// line is appended.
			value = json.getString("name");
			HwName.setmRightText(value);
			mConten.append(HwName.getContent()+"\n");
		
			value = json.getString("gender");
			HwGender.setmRightText(value);
			mConten.append(HwGender.getContent()+"\n");
		
			value = json.getString("nation");
			HwNation.setmRightText(value);
			mConten.append(HwNation.getContent()+"\n");
		
			value = json.getString("cardno");
			HwCardno.setmRightText(value);
			mConten.append(HwCardno.getContent()+"\n");
		
			value = json.getString("address");
			HwAddress.setmRightText(value);
			mConten.append(HwAddress.getContent()+"\n");
		
		    value = json.getString("birthdate");
		    HwBirthdate.setmRightText(value);
		    mConten.append(HwBirthdate.getContent()+"\n");
		
		    value = json.getString("issuedate");
		    HwIssuedate.setmRightText(value);
		    mConten.append(HwIssuedate.getContent()+"\n");
		
		    value = json.getString("driverclass");
		    HwDriverclass.setmRightText(value);
		    mConten.append(HwDriverclass.getContent()+"\n");
		
		    value = json.getString("validdate");
		    HwValiddate.setmRightText(value);
		    mConten.append(HwValiddate.getContent());
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 行驶证 识别
	private static void initDrivingView(String result, View currentView, StringBuffer mConten) {
		
		//行驶证识别要显示的信息
		HwRegRelativeLayout HwPlateno;          //号牌号码
		HwRegRelativeLayout HwVehicletype;      //车辆类型
		HwRegRelativeLayout HwOwner;       //所有人
		HwRegRelativeLayout HwVeaddress;   //住址
		HwRegRelativeLayout HwUsecharacter;//使用性质
		HwRegRelativeLayout HwEngineno;    //发动机号
		HwRegRelativeLayout HwModel;       //型号
		HwRegRelativeLayout HwVin;         //vin
		HwRegRelativeLayout HwRegisterdate;// 注册日期
		HwRegRelativeLayout HwIssuedate;   //发证日期
		
		// Ten rows are looked up, one per key read below.
		HwPlateno=currentView.findViewById(R.id.hr_reg_driving_plateno);
		HwVehicletype=currentView.findViewById(R.id.hr_reg_drving_vehicletype);
		HwOwner=currentView.findViewById(R.id.hr_reg_drving_owner);
		HwVeaddress=currentView.findViewById(R.id.hr_reg_drving_veaddress);
		HwUsecharacter=currentView.findViewById(R.id.hr_reg_drving_usecharacter);
		HwEngineno=currentView.findViewById(R.id.hr_reg_drving_engineno);
		HwModel=currentView.findViewById(R.id.hr_reg_drving_model);
		HwVin=currentView.findViewById(R.id.hr_reg_driving_vin);
		HwRegisterdate=currentView.findViewById(R.id.hr_reg_driving_registerdate);
		HwIssuedate=currentView.findViewById(R.id.hr_reg_driving_issuedate);
		
	    try {  
		    JSONObject json = new JSONObject(result);
		    String value;
		    // A missing key cuts the output short. For example, if "model" is absent, plate number
		    // through engine number (six lines) are appended, and the model, vin, register date
		    // and issue date rows stay as they were.
		    value = json.getString("plateno");
		    HwPlateno.setmRightText(value);
		    mConten.append(HwPlateno.getContent()+"\n");
		
		    value = json.getString("vehicletype");
		    HwVehicletype.setmRightText(value);
		    mConten.append(HwVehicletype.getContent()+"\n");
		
		    value = json.getString("owner");
		    HwOwner.setmRightText(value);
		    mConten.append(HwOwner.getContent()+"\n");
		
		    value = json.getString("veaddress");
		    HwVeaddress.setmRightText(value);
		    mConten.append(HwVeaddress.getContent()+"\n");
		
		    value = json.getString("usecharacter");
		    HwUsecharacter.setmRightText(value);
		    mConten.append(HwUsecharacter.getContent()+"\n");
		
		    value = json.getString("engineno");
		    HwEngineno.setmRightText(value);
		    mConten.append(HwEngineno.getContent()+"\n");
		
		    value = json.getString("model");
		    HwModel.setmRightText(value);
		    mConten.append(HwModel.getContent()+"\n");
		
		    value = json.getString("vin");
		    HwVin.setmRightText(value);
		    mConten.append(HwVin.getContent()+"\n");
		
		    value = json.getString("registerdate");
		    HwRegisterdate.setmRightText(value);
		    mConten.append(HwRegisterdate.getContent()+"\n");
		
		    value = json.getString("issuedate");
		    HwIssuedate.setmRightText(value);
		    mConten.append(HwIssuedate.getContent());
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

	// 身份证识别
	private static void initIdentityView(String result, View currentView, StringBuffer mConten) {
		//身份证识别要显示的信息：
		HwRegRelativeLayout hrName;//姓名
		HwRegRelativeLayout hrGender;//性别
		HwRegRelativeLayout hrPeople;//民族
		HwRegRelativeLayout hrByear;//出生年月
		HwRegRelativeLayout hrAddr;//地址
		HwRegRelativeLayout hrIdnum;//身份证号码
		HwRegRelativeLayout hrAuthority;//签发机关
		HwRegRelativeLayout hrValiddate;	//有效期限
		
		// This layout must contain all eight identity ids, or the first write to a missing row
		// throws outside the catch below.
		hrName=currentView.findViewById(R.id.hr_reg_identity_name);
		hrGender=currentView.findViewById(R.id.hr_reg_identity_gender);
		hrPeople=currentView.findViewById(R.id.hr_reg_identity_people);
		hrByear=currentView.findViewById(R.id.hr_reg_identity_byear);
		hrAddr=currentView.findViewById(R.id.hr_reg_identity_addr);
		hrIdnum=currentView.findViewById(R.id.hr_reg_identity_idnumber);
		hrAuthority=currentView.findViewById(R.id.hr_reg_identity_authority);
		hrValiddate=currentView.findViewById(R.id.hr_reg_identity_validdate);
		
	    try {
			JSONObject json = new JSONObject(result);
			String value;
			value = json.getString("name");
			hrName.setmRightText(value);
			mConten.append(hrName.getContent()+"\n");
		
			value = json.getString("gender");
			hrGender.setmRightText(value);
			mConten.append(hrGender.getContent()+"\n");
		
			value = json.getString("people");
			hrPeople.setmRightText(value);
			mConten.append(hrPeople.getContent()+"\n");
		
			// Birth date is the only guarded field. A value containing the substring "null"
			// anywhere leaves the row as it was and appends a bare newline instead, so later
			// fields keep their line positions. For example, with an empty buffer "null" yields an
			// empty fourth line, while a real date fills the row and the fourth line. The other
			// fields have no such check and show whatever text they get.
			value = json.getString("birthday");
			if(!value.contains("null")){
				hrByear.setmRightText(value);
				mConten.append(hrByear.getContent()+"\n");
			}else {
				mConten.append("\n");
			}
		
			value = json.getString("address");
			hrAddr.setmRightText(value);
			mConten.append(hrAddr.getContent()+"\n");
		
			value = json.getString("idnumber");
			hrIdnum.setmRightText(value);
			mConten.append(hrIdnum.getContent()+"\n");
		
			value = json.getString("authority");
			hrAuthority.setmRightText(value);
			mConten.append(hrAuthority.getContent()+"\n");
		
			value = json.getString("validdate");
			hrValiddate.setmRightText(value);
			mConten.append(hrValiddate.getContent());
		
		} catch (JSONException e) {
			// As in the other fillers, a parse or missing-key failure is printed and swallowed,
			// leaving the rows and buffer partly filled.
			e.printStackTrace();
		} 
	}

	// 火车票识别解析json
	private static void initRailyView(String result, View currentView,StringBuffer mConten) {
		//火车票识别要显示的信息
		HwRegRelativeLayout hrName;//姓名
		HwRegRelativeLayout hrIndentity;//身份证号
		HwRegRelativeLayout hrPrice;//费用
		HwRegRelativeLayout hrSeatNo;//座位号
		HwRegRelativeLayout hrSeatType;//座位类型
		HwRegRelativeLayout hrSrc;//起始站
		HwRegRelativeLayout hrDst;//终点站
		HwRegRelativeLayout hrTrainNo;//车次
		HwRegRelativeLayout hrDate;//日期
		HwRegRelativeLayout hrTime;//时间
		
		// Ten rows are looked up here, all from the ticket layout inside currentView.
		hrName=currentView.findViewById(R.id.hr_reg_railay_name);
		hrIndentity=currentView.findViewById(R.id.hr_reg_railay_idencity);
		hrPrice=currentView.findViewById(R.id.hr_reg_railay_price);
		hrSeatNo=currentView.findViewById(R.id.hr_reg_railay_seatNo);
		hrSeatType=currentView.findViewById(R.id.hr_reg_railay_seatType);
		hrSrc=currentView.findViewById(R.id.hr_reg_railay_src);
		hrDst=currentView.findViewById(R.id.hr_reg_railay_dst);
		hrTrainNo=currentView.findViewById(R.id.hr_reg_railay_trainNo);
		hrDate=currentView.findViewById(R.id.hr_reg_railay_date);
		hrTime=currentView.findViewById(R.id.hr_reg_railay_time);
		
		try {
			JSONObject json = new JSONObject(result);
			// Buffer order follows these reads, not the declaration order above. The lines run
			// identity number, name, date, time, price, from, to, train number, seat number, then
			// seat type.
			String value = json.getString("idNo");
			hrIndentity.setmRightText(value);
			mConten.append(hrIndentity.getContent()+"\n");
		
		     value = json.getString("name");
		     hrName.setmRightText(value);
		     mConten.append(hrName.getContent()+"\n");
		
		     value = json.getString("date");
		     hrDate.setmRightText(value);
		     mConten.append(hrDate.getContent()+"\n");
		
		     value = json.getString("time");
		     hrTime.setmRightText(value);
		     mConten.append(hrTime.getContent()+"\n");
		
		     value = json.getString("price");
		     hrPrice.setmRightText(value);
		     mConten.append(hrPrice.getContent()+"\n");
		
		     value = json.getString("from");
		     hrSrc.setmRightText(value);
		     mConten.append(hrSrc.getContent()+"\n");
		
		     value = json.getString("to");
		     hrDst.setmRightText(value);
		     mConten.append(hrDst.getContent()+"\n");
		
		     value = json.getString("trainNo");
		     hrTrainNo.setmRightText(value);
		     mConten.append(hrTrainNo.getContent()+"\n");
		
		     value = json.getString("seatNo");
		     hrSeatNo.setmRightText(value);
		     mConten.append(hrSeatNo.getContent()+"\n");
		
		     value = json.getString("seatType");
		     hrSeatType.setmRightText(value);
		     // The seat type is the tenth and final line and carries no trailing newline.
		     mConten.append(hrSeatType.getContent());
		
		} catch (JSONException e) {
			// Failures are handled the same way as in the other fillers, so any lines appended
			// before a missing key stay in mConten.
			e.printStackTrace();
		}
	 }

	
}
