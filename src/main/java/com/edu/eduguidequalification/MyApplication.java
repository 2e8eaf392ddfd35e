/*
 * Application class that inherits all its behaviour from EduCrashApplication.
 */
package com.edu.eduguidequalification;

import com.edu.library.EduCrashApplication;

public class MyApplication extends EduCrashApplication {

}
