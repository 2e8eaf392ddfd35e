/*
 * Empty common parent of the request data classes DownLoadQuesData and RegisterData.
 */
package com.edu.eduguidequalification.net;

public class BaseSubmitEntity {

}
