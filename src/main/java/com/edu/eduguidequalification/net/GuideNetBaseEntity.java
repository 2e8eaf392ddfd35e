/*
 * Abstract string-entity base whose only content is the shared server base address for subclasses.
 */
package com.edu.eduguidequalification.net;

import com.elrazo.app.entity.BaseStringEntity;

public abstract class GuideNetBaseEntity extends BaseStringEntity{
    public static final String SERVER_URL = "http://guide-server.example/";
}
