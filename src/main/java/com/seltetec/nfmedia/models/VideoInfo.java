/*
 * Holds a video URL, a margins string and a list of button attribute maps, and can be serialized
 * as one unit.
 */
package com.seltetec.nfmedia.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoInfo implements Serializable{

	/**
	 * Fixed so that serialized data stays compatible after the class changes.
	 */
	private static final long serialVersionUID = -7241834505178615833L;
	String video_url;
    String video_margins;
    ArrayList<HashMap<String, String>> buttons;
    
    /**
     * Stores the given list reference as is, so a caller who later changes that list also changes
     * this object.
     */
    public VideoInfo(String video_url, String video_margins, ArrayList<HashMap<String, String>> buttons){
        this.video_url = video_url;
        this.video_margins = video_margins;
        this.buttons = buttons;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getVideo_margins() {
        return video_margins;
    }

    public void setVideo_margins(String video_margins) {
        this.video_margins = video_margins;
    }

    public ArrayList<HashMap<String, String>> getButtons() {
        return buttons;
    }

    public void setButtons(ArrayList<HashMap<String, String>> buttons) {
        this.buttons = buttons;
    }
    
}
