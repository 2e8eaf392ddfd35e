/*
 * Holds a student's account fields as strings: account id, token, name, admission-ticket number
 * and the enabled skill-certification name, on top of BaseSubmitEntity. Only getters and setters
 * with no checks.
 */
package com.edu.eduguidequalification.data;

import com.edu.eduguidequalification.net.BaseSubmitEntity;

public class StudentData extends BaseSubmitEntity {

	private String Usid;// 账户id
	private String Ustoken;// 用户账户token
	private String Usname;// 姓名
	private String Usstunum;// 准考证
	private String Funflag;// 开通的技能认证名称

	public String getUsid() {
		return Usid;
	}

	public void setUsid(String usid) {
		// The field names start with a capital, so they differ from the parameters and need no
		// this qualifier.
		Usid = usid;
	}

	public String getUstoken() {
		return Ustoken;
	}

	public void setUstoken(String ustoken) {
		Ustoken = ustoken;
	}

	public String getUsname() {
		return Usname;
	}

	public void setUsname(String usname) {
		Usname = usname;
	}

	public String getUsstunum() {
		return Usstunum;
	}

	public void setUsstunum(String usstunum) {
		Usstunum = usstunum;
	}

	public String getFunflag() {
		return Funflag;
	}

	public void setFunflag(String funflag) {
		Funflag = funflag;
	}
}
