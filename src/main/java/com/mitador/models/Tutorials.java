/*
 * Maps a tutorial list response: the items array becomes Tutorial objects, returned through
 * getItems. Each Tutorial maps short JSON keys to readable fields, such as mod to category and
 * vType to videoType, and exposes its Id through getId. TutorialDetail and TutorialsNew reuse this
 * Tutorial type under other array keys.
 */
package com.mitador.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Tutorials extends BusinessObject {
    
    @SerializedName("items")
    private ArrayList<Tutorial> tutorials;
    
    @Override
    public ArrayList<?> getItems() {
	return tutorials;
    }
    
    public class Tutorial extends  BusinessObject {
	
	@SerializedName("Id")
	private String tutorialId;
	
	@SerializedName("name")
	private String title;
	
	/**
	 * TutorialsManager matches this category to tool types when it looks up a tutorial for a tool.
	 */
	@SerializedName("mod")
	private String category;
	
	@SerializedName("txt")
	private String text;
	
	@SerializedName("vType")
	private String videoType;
	
	@SerializedName("vURL")
	private String videoUrl;
	
	@SerializedName("dlURL")
	private String downloadUrl;
	
	@SerializedName("dl")
	private String download;
	
	@SerializedName("caption")
	private String caption;
	
	
	@Override
	public String getId() {
	    return tutorialId;
	}

	public String getTitle() {
	    return title;
	}

	public String getCategory() {
	    return category;
	}
	
	public String getVideoUrl() {
	    return videoUrl;
	}
	
	public String getVideoType() {
	    return videoType;
	}
	
	public String getDownload() {
	    return download;
	}
	
	public String getDownloadUrl() {
	    return downloadUrl;
	}
	
	public String getText() {
	    return text;
	}
	
	public String getCaption() {
	    return caption;
	}
	
    }
    
}
