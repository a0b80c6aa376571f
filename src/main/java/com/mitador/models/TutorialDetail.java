/*
 * Maps a tutorial detail response whose resultList array holds the tutorials that getItems
 * returns.
 */
package com.mitador.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TutorialDetail extends BusinessObject {
    
    @SerializedName("resultList")
    private ArrayList<Tutorials.Tutorial> results;
    
  
  
    @Override
    public ArrayList<?> getItems() {
	return results;
    }
}
