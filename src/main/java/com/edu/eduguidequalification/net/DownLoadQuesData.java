/*
 * Holder of three string fields with plain getters and setters, extending BaseSubmitEntity. It has
 * no checks, so any field stays null until its setter is called.
 */
package com.edu.eduguidequalification.net;

public class DownLoadQuesData extends BaseSubmitEntity{
    private String Usid;//用户id
    private String Ustoken;
    private String Funflag;
    
	public String getUsid() {
		return Usid;
	}
	public void setUsid(String usid) {
		this.Usid = usid;
	}
	public String getUstoken() {
		return Ustoken;
	}
	public void setUstoken(String ustoken) {
		this.Ustoken = ustoken;
	}
    public String getFunflag() {
		return Funflag;
	}
	public void setFunflag(String funflag) {
		this.Funflag = funflag;
	}
	

}
