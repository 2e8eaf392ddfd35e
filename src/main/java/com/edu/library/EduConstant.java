/*
 * Shared integer message codes: 1 to 3 for operation results and 1000 to 1002 for navigation
 * targets.
 */
package com.edu.library;

public class EduConstant {

	public static final int MSG_SUCCESS = 1;
	public static final int MSG_FAILURE = 2;
	public static final int MSG_REPEAT = 3;
	public static final int MSG_GOTO_GUIDANCE_VIEW = 1000;
	public static final int MSG_GOTO_WELCOME_VIEW = 1001;
	public static final int MSG_GOTO_MAIN_VIEW = 1002;
}
