/*
 * Calls a remote HTTP service to register users, check whether a login name or phone number is
 * taken, and log in, parsing each JSON reply. Login takes two requests: a salt is fetched first,
 * the password plus salt is hashed with MD5, and that hash is sent with the name or phone. On
 * success the user's profile fields and the login flag are written to shared preferences through
 * AppUtils, using the context set by setAppContext, which therefore has to be called before
 * loginUser.
 */
package com.oblerix.app_android.util;

import android.content.Context;

import org.json.JSONObject;

public class UserService {
	/**
	 * Read only by loginUser, to save preferences after a successful login.
	 */
	private static Context appContext = null;
	
	/**
	 * Returns 0 when UserRegistResult contains ok, -1 for any other reply, and 0 - 2 = -2 when
	 * encryption, the request or JSON parsing throws.
	 */
	public static int registerUser(String userLoginName, String userPhoneNum, String userPwd){
		int registerState = 0;
		{
			String loginNameUTF8="";
			String encryptedPwd="";
			try{
				loginNameUTF8 = new String(userLoginName.getBytes("UTF-8"),"UTF-8");
				encryptedPwd = com.oblerix.app_android.util.DesEncryptor.encrypt(userPwd.getBytes());
			}
			catch(Exception e){
				return registerState-2;
			}
			boolean isValid = false;
			try{
				String strHttpRet = HttpUtil.httpGet("http://203.0.113.10:8800/service1.svc/UserRegist?loginName=" + loginNameUTF8 + "&phoneNum=" + userPhoneNum + "&PassWord=" + encryptedPwd);
				JSONObject myJObject = new JSONObject(strHttpRet);
				isValid = (myJObject.getString("UserRegistResult").contains("ok") ? true : false);
			}
			catch(Exception e){
				return registerState-2;
			}
			// -1: the server refused it, e.g. the name or phone is taken
			registerState = isValid ? 0 : -1;
		}	
		return registerState;
	}
	
	/**
	 * Returns -4 when the salt reply is empty or does not start with 00, -5 when encoding, either
	 * request, JSON parsing or salt handling throws, and otherwise the server's retV mapped by the
	 * switch below.
	 */
	public static int loginUser(String userLoginNameOrPhoneNum, String userPwd, boolean isRememberPwd){//这里的userPwd为登入的原始密码，而非MD5值
		
		// -4 doubles as the bad-salt result, and subtracting 1 gives the -5 error code used by the
		// catch blocks.
		int loginState = -4;
		
		{
			String strUserLoginNameOrPhoneNum="";
			String strUserPassword="";
			
			String retLoginName = "";
			String retLoginPhoneNum = "";
			String retRegistTime = "";
			
			
			String retMessage_u_type = "";
			String retMessage_u_state = "";
			String retMessage_u_email = "";
			String retMessage_u_name = "";
			String retMessage_u_idCard = "";
			String retMessage_u_keyCode = "";
			String retMessage_u_sex = "";
			String retMessage_u_address = "";
			String retMessage_u_reserve = "";
			
			
			try{
				strUserLoginNameOrPhoneNum = new String(userLoginNameOrPhoneNum.getBytes("UTF-8"),"UTF-8");
			}
			catch(Exception e){
				return loginState-1;
			}
			
			{
				String strGetSaltResult = "";
				try{
					String strHttpRet = HttpUtil.httpGet("http://203.0.113.10:8800/service1.svc/getSalt?loginNameORphoneNum=" + strUserLoginNameOrPhoneNum);
					JSONObject myJObject = new JSONObject(strHttpRet);
					strGetSaltResult = myJObject.getString("getSaltResult");
					// A one-character reply makes substring throw, which ends in the catch and
					// yields -5 rather than -4.
					if(strGetSaltResult.equals("") || !(strGetSaltResult.substring(0, 2).equals("00"))){
						return loginState;
					}
					
					
					// The salt starts at index 3, skipping the two status digits and the character
					// after them; password pw with salt s1 is hashed as the string pws1.
					String strSalt = strGetSaltResult.substring(3);
					StringBuilder myStringBuilder = new StringBuilder(String.valueOf(userPwd));
					myStringBuilder.append(strSalt);
					String strUserPwdAndSalt = myStringBuilder.toString();
					strUserPassword = SignUtil.md5(strUserPwdAndSalt);
				}
				catch(Exception e){
					return loginState-1;
				}
				
			}
			
			
			
			try{
				String strHttpRet = HttpUtil.httpGet("http://203.0.113.10:8800/service1.svc/UserLogin?loginNameORphoneNum=" + strUserLoginNameOrPhoneNum + "&PassWordMD5=" + strUserPassword);
				JSONObject myJObject = new JSONObject(strHttpRet);
				JSONObject myJObjectRet = myJObject.getJSONObject("UserLoginResult");
				
				// Only a retV of 0 saves anything; the other cases just pass the code through.
				loginState=myJObjectRet.getInt("retV");
				
				switch (loginState) {
				case 0:
					loginState = 0;
					
					// Each field is read with getString, so a missing key throws and returns -5
					// after the earlier fields have already been saved.
					retLoginName = myJObjectRet.getString("userLoginName");
					AppUtils.saveStringPref(appContext, "userLoginName", retLoginName);
					retLoginPhoneNum = myJObjectRet.getString("userPhoneNum");
					AppUtils.saveStringPref(appContext, "userPhoneNum", retLoginPhoneNum);
					retRegistTime = myJObjectRet.getString("userRegistTime");
					AppUtils.saveStringPref(appContext, "userRegistTime", retRegistTime);
					
					retMessage_u_type = myJObjectRet.getString("u_type");
					AppUtils.saveStringPref(appContext, "u_type", retMessage_u_type);
					retMessage_u_state = myJObjectRet.getString("u_state");
					AppUtils.saveStringPref(appContext, "u_state", retMessage_u_state);
					retMessage_u_email = myJObjectRet.getString("u_email");
					AppUtils.saveStringPref(appContext, "u_email", retMessage_u_email);
					retMessage_u_name = myJObjectRet.getString("u_name");
					AppUtils.saveStringPref(appContext, "u_name", retMessage_u_name);
					retMessage_u_idCard = myJObjectRet.getString("u_idCard");
					AppUtils.saveStringPref(appContext, "u_idCard", retMessage_u_idCard);
					retMessage_u_keyCode = myJObjectRet.getString("u_keyCode");
					AppUtils.saveStringPref(appContext, "u_keyCode", retMessage_u_keyCode);
					retMessage_u_sex = myJObjectRet.getString("u_sex");
					AppUtils.saveStringPref(appContext, "u_sex", retMessage_u_sex);
					retMessage_u_address = myJObjectRet.getString("u_address");
					AppUtils.saveStringPref(appContext, "u_address", retMessage_u_address);
					retMessage_u_reserve = myJObjectRet.getString("u_reserve");
					AppUtils.saveStringPref(appContext, "u_reserve", retMessage_u_reserve);
					
					AppUtils.saveStringPref(appContext, "userPwdMD5", userPwd);
					
					// The flag is written last, so isUserLoggedIn turns true only after every
					// profile field above has been stored.
					AppUtils.saveBooleanPref(appContext, "userLoginState", true);
					
					
					break;
				case -1:
					loginState = -1;
					break;
				case -2:
					loginState = -2;
					break;
				case -3:
					loginState = -3;
					break;
				case -4:
					loginState = -4;
					break;

				// An unknown retV is reported as 0, but none of the preferences or the login flag
				// are written in that case.
				default:
					loginState = 0;
					break;
				}
				
			}
			catch(Exception e){
				return -5;
			}
		}
		return loginState;
	}
	
	public static void setAppContext(Context context)
	{
		appContext = context;
	}
	
	/**
	 * A number counts as used unless the reply contains no; network or parse failures also return
	 * true.
	 */
	public static boolean isPhoneNumberUsed(String phoneNum){
		try {
			String strHttpRet = HttpUtil.httpGet("http://203.0.113.10:8800/service1.svc/isPhoneNumUsed?phoneNum=" + phoneNum);
			JSONObject myJObject = new JSONObject(strHttpRet);
			return (myJObject.getString("isPhoneNumUsedResult").contains("no") ? false : true);
		} catch (Exception e) {
			return true;
		}
		
	}

	/**
	 * The same rule as isPhoneNumberUsed, applied to login names.
	 */
	public static boolean isLoginNameUsed(String loginName) {
		try {
			String strHttpRet = HttpUtil.httpGet("http://203.0.113.10:8800/service1.svc/isLoginNameUsed?loginName=" + new String(loginName.getBytes("UTF-8"),"UTF-8"));
			JSONObject myJObject = new JSONObject(strHttpRet);
			return (myJObject.getString("isLoginNameUsedResult").contains("no") ? false : true);
		} catch (Exception e) {
			return true;
		}	
	}

	

}
