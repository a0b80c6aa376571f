/*
 * Maps a response whose resultListDetails array holds the tutorials that getItems returns.
 */
package com.mitador.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TutorialsNew extends BusinessObject {
    
    @SerializedName("resultListDetails")
    private ArrayList<Tutorials.Tutorial> results;
    
  
  
    @Override
    public ArrayList<?> getItems() {
	return results;
    }
}
