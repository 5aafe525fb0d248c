/*
 * Mutable holder for one user's account state. The constructor and initDodSDKUser reset all
 * sixteen fields to empty strings, zero or false. getLoginName derives the name to display from
 * the account type. Most setters are synchronized while the getters are not; setToken,
 * setBingPhone and setCertificName are also unsynchronized.
 */
package com.galrodex.dodsdk.api;

import com.galrodex.dodsdk.util.DodSdkLogger;

/**
 * 用户类
 *
 */
public class DodSDKUser {

	private String mUin = "";		//用户uin
	private int mCreateTime	= 0;	//创建时间
	private int mLoginTime = 0;		//登录时间
	/**
	 * 0 until set; 1, 2 and 3 match the constants in AccountType.
	 */
	private int mAccountType = 0;	//账户类型: 1是手机用户，2是帐号用户，3是游客用户
	private String mToken = "";	//用户token
	/**
	 * 0 until set; 1, 2 and 3 match the constants in VerifyType.
	 */
	private int mVerifyType = 0;	//验证类型: 1是手机，2是游戏用户密码，3是游客帐号
	private boolean mNeedSetPwd	= false;	//是否需要设置密码
	private boolean mForceSetPwd = false;	//是否需要强制设置密码
	private boolean mNeedActivate = false;	//游客是否需要激活
	private String mUserName = "";		//用户帐号号名称
	private String mPhoneNum = "";      //用户手机号
	private String mPwd = "";			//用户密码
	private boolean mNeedSetMobile = false; //是否需要绑定手机
	private boolean mNeedSetReal = false; //是否需要实名认证
	private String mBingPhoneNum  ="";//绑定的手机号
	private String mCertificName = "";//实名认证名字

    /**
     * The members are compile-time constants, so code can use them as
     * DodSDKUser.AccountType.MobileAccountType without an instance, even though the class is
     * inner.
     */
    public class AccountType {
    	public static final int MobileAccountType = 1;
    	public static final int AccountAccountType = 2;
    	public static final int GuestAccountType = 3;
    }
    
    public class VerifyType {
    	public static final int SmsVerifyType = 1;
    	public static final int AccountVerifyType = 2;
    	public static final int GuestVerfyType = 3;
    }
   
    /**
     * Repeats the field initial values through initDodSDKUser, which is public so an existing
     * object can also be cleared.
     */
    public DodSDKUser() {
    	DodSdkLogger.d("DodSdk", "This is DodSDKUser");
    	initDodSDKUser();
    }
    
    public String getUserName() {
    	return mUserName;
    }
    
    public String getUserPwd() {
    	return mPwd;
    }
    
    public synchronized void setUserPwd(String pwd) {
      	mPwd = pwd;
    }
    
    public synchronized void setUserName(String userName) {
    	mUserName = userName;
    }
    
    public String getPhoneNum() {
    	return mPhoneNum;
    }
    
    public synchronized void setPhoneNum(String phoneNum) {
    	mPhoneNum = phoneNum;
    }
    
    /**
     * Maps null to "", so getUin never returns null; the other string setters store null as given.
     */
    public synchronized void setUin(String uin) {
    	mUin = (uin == null ? "" : uin);
    }
    
    public String getUin() {
    	return mUin == null ? "" : mUin;
    }
    
    public synchronized void setCreateTime(int createTime) {
    	mCreateTime = createTime ;
    }
    
    public int getCreateTime() {
    	return mCreateTime;
    }
    
    public synchronized void setLoginTime(int loginTime) {
    	mLoginTime = loginTime;
    }
    
    public int getLoginTime() {
    	return mLoginTime;
    }
    
    public synchronized void setAccountType(int accountType) {
    	mAccountType = accountType;
    }
    
    public int getAccountType() {
    	return mAccountType;
    }

	public void setToken(String token){mToken=token;}

	public String getToken(){return mToken;}

	public void setBingPhone(String phone){mBingPhoneNum=phone;}
    public String getBingPhone(){return mBingPhoneNum;}

	public void setCertificName(String name){mCertificName = name;}

	public String getCertificName(){return mCertificName;}
    
    public synchronized void setVerifyType(int verifyType) {
    	mVerifyType = verifyType;
    }
    
    public int getVerifyType() {
    	return mVerifyType;
    }
    
    public synchronized void setNeedSetPwd(boolean needSetPwd) {
    	mNeedSetPwd = needSetPwd;
    }

	public synchronized void setForceSetPwd(boolean needSetPwd){
    	mForceSetPwd=needSetPwd;
    }

    public boolean getNeedSetPwd() {
    	return mNeedSetPwd;
    }

	public boolean getForceSetPwd(){return mForceSetPwd;}
    
    public synchronized void setNeedActive(boolean needActivate) {
    	mNeedActivate = needActivate;
    }
    
    public boolean getNeedActivate() {
    	return mNeedActivate;
    }
    
    /**
     * Types 2 and 3 return the user name, and every other value returns the phone number. For
     * example, a guest (3) gets mUserName, while a fresh object (type 0) gets mPhoneNum, which is
     * "".
     */
    public String getLoginName() {
		String loginName;
		if (mAccountType == AccountType.AccountAccountType || mAccountType == AccountType.GuestAccountType)
			loginName =  mUserName;
		else
			loginName =  mPhoneNum;
    	return loginName;
    }

	public synchronized void setNeedSetMobile(boolean needSetmoblie){
    	mNeedSetMobile=needSetmoblie;
    }

	public synchronized void setNeedSetReal(boolean needSetReal){
    	mNeedSetReal=needSetReal;
    }

	public boolean getNeedSetMobile(){
    	return mNeedSetMobile;
    }

	public boolean getNeedSetReal(){
    	return mNeedSetReal;
    }
    
    /**
     * Not synchronized, unlike most setters, so a concurrent setter can interleave with the reset.
     */
    public void initDodSDKUser() {

    	mUin = "";
    	mCreateTime	= 0;
    	mLoginTime = 0;
        mAccountType = 0;
        mToken = "";
        mVerifyType	= 0;
        mNeedSetPwd	= false;
        mNeedActivate = false;
        mForceSetPwd=false;
        mNeedSetMobile=false;
        mNeedSetReal=false;
        mUserName = "";
        mPhoneNum = "";
        mPwd = "";
        mBingPhoneNum ="";
        mCertificName = "";
    }
    
}
