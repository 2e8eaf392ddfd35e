/*
 * Holds one request payload: an integer function code plus login, device, contact and identity
 * strings. Each field has a plain getter and setter that stores whatever it is given, null
 * included. SubmitEntity turns such a payload into the request body with fastjson, which reads
 * these getters, so a getter's name decides the JSON key sent to the server.
 */
package com.edu.eduguidequalification.net;

public class SecurityData extends BaseSubmitEntity {
	/**
	 * Stays 0 unless setFunFlag is called, and 0 is not one of the codes listed beside it.
	 */
	private int funFlag;// 1g_word_usertrain_set,2收藏题并收藏,3消除错题,4备份回传,5 考试记录反馈到网站

	/**
	 * This is the only field with no note of its own; like every field here, it reaches the JSON
	 * body only through its getter.
	 */
	private String Usid;
	private String Uslogname;// 登录名
	private String Uspass;// 密码
	private String Uosaa;// 手机序列
	private String Uosab;// 手机号
	private String Uosac;// 手机发卡商网络
	private String Uspqa;// 手机型号
	private String Uspqb;// 手机名称
	private String Uspqc;// 手机制造商
	private String Ustoken;// 客户端token
	private String Uspaa;// 身份证号码
	private String Uspab;// 姓名,汉字
	private String Uspac;// 工作单位

	public String getUsid() {
		return Usid;
	}

	public void setUsid(String Usid) {
		this.Usid = Usid;
	}

	public int getFunFlag() {
		return funFlag;
	}

	public void setFunFlag(int funFlag) {
		this.funFlag = funFlag;
	}

	public String getUspass() {
		return Uspass;
	}

	public void setUspass(String uspass) {
		Uspass = uspass;
	}

	public String getUosaa() {
		return Uosaa;
	}

	public void setUosaa(String uosaa) {
		Uosaa = uosaa;
	}

	public String getUosab() {
		return Uosab;
	}

	public void setUosab(String uosab) {
		Uosab = uosab;
	}

	public String getUosac() {
		return Uosac;
	}

	public void setUosac(String uosac) {
		Uosac = uosac;
	}

	public String getUspqa() {
		return Uspqa;
	}

	public void setUspqa(String uspqa) {
		Uspqa = uspqa;
	}

	public String getUspqb() {
		return Uspqb;
	}

	public void setUspqb(String uspqb) {
		Uspqb = uspqb;
	}

	public String getUspqc() {
		return Uspqc;
	}

	public void setUspqc(String uspqc) {
		Uspqc = uspqc;
	}

	public String getUstoken() {
		return Ustoken;
	}

	public void setUstoken(String ustoken) {
		Ustoken = ustoken;
	}

	public String getUspaa() {
		return Uspaa;
	}

	public void setUspaa(String uspaa) {
		Uspaa = uspaa;
	}

	public String getUspab() {
		return Uspab;
	}

	public void setUspab(String uspab) {
		Uspab = uspab;
	}

	public String getUspac() {
		return Uspac;
	}

	public void setUspac(String uspac) {
		Uspac = uspac;
	}

	public String getUslogname() {
		return Uslogname;
	}

	public void setUslogname(String uslogname) {
		Uslogname = uslogname;
	}

}
