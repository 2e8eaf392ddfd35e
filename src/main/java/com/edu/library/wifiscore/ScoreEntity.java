package com.edu.library.wifiscore;

import org.droidparts.model.Entity;

/**
 * WIFI安全检测评分
 *@ClassName: ScoreEntity 
 *
 */
public class ScoreEntity extends Entity{
	/**
	 * The fields are plain public strings, filled and read directly by the entity layer.
	 */
	private static final long serialVersionUID = 1L;

	public String appName;
	public String value;//评分
	public String name;//评分等级名称
	public String score;//评分essid文案
	public String no;//评分标准编号
	public String packageName;//包名

}
