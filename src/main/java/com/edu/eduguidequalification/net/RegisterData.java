/*
 * Request holder with getters and setters for eleven fields, extending BaseSubmitEntity, with no
 * validation. Every field except Funflag is a reference type and reads back null until its setter
 * is called.
 */
package com.edu.eduguidequalification.net;

public class RegisterData extends BaseSubmitEntity{
    private String Uslogname;//用户名
    private String Uspass;
    private String ustoken;
    /**
     * Funflag is an int here and defaults to 0, while DownLoadQuesData keeps Funflag as a String.
     */
    private int Funflag;
    private String Usid;//用户id
    private String Usnewpass;//用户新密码
    /**
     * A boxed Float, so it starts null and getMarknum returns null rather than 0 when it has never
     * been set.
     */
    private Float Marknum;//模考分数
    private String Marktitle;//模考试卷名
    private String Pname;//模考排名名
    private String Pnote;//模考排名描述
    private String Pcoid;//模考排名公司 id
    
	public String getUslogname() {
		return Uslogname;
	}
	public void setUslogname(String uslogname) {
		this.Uslogname = uslogname;
	}
    public String getUspass() {
		return Uspass;
	}
	public void setUspass(String uspass) {
		this.Uspass = uspass;
	}
	public String getUstoken() {
		return ustoken;
	}
	public void setUstoken(String ustoken) {
		this.ustoken = ustoken;
	}
	
    public int getFunflag() {
		return Funflag;
	}
	public void setFunflag(int funflag) {
		this.Funflag = funflag;
	}
	public String getUsid() {
		return Usid;
	}
	public void setUsid(String usid) {
		this.Usid = usid;
	}
	public String getUsnewpass() {
		return Usnewpass;
	}
	public void setUsnewpass(String usnewpass) {
		this.Usnewpass = usnewpass;
	}
	public Float getMarknum() {
		return Marknum;
	}
	public void setMarknum(Float marknum) {
		this.Marknum = marknum;
	}
	public String getMarktitle() {
		return Marktitle;
	}
	public void setMarktitle(String marktitle) {
		this.Marktitle = marktitle;
	}
	public String getPname() {
		return Pname;
	}
	public void setPname(String pname) {
		this.Pname = pname;
	}
	public String getPnote() {
		return Pnote;
	}
	public void setPnote(String pnote) {
		this.Pnote = pnote;
	}
	public String getPcoid() {
		return Pcoid;
	}
	public void setPcoid(String pcoid) {
		this.Pcoid = pcoid;
	}
	

}
