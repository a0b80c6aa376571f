/*
 * Base for the response models; getItems and getId return null unless a subclass overrides them.
 */
package com.mitador.models;

import java.io.Serializable;
import java.util.ArrayList;

public class BusinessObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean valid = false;
    private String message = "";
    
    public ArrayList<?> getItems() {
	return null;
    }
    public String getId() {
	return null;
    }
}
