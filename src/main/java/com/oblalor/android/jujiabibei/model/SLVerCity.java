/*
 * Serializable city entry holding only an id and a name, with a toString for logging.
 */
package com.oblalor.android.jujiabibei.model;

import java.io.Serializable;

public class SLVerCity implements Serializable {

    private static final long serialVersionUID = 4979202924337286676L;

    public String id;
    public String name;

    @Override
    public String toString() {
        return "SLVerCity{" +
                "id='" + id + '\'' +
                ", name=" + name +
                '}';
    }
}
