/*
 * Popup display settings, built either directly or from a string map. fromMap turns the position
 * and background names into enum values and returns null when either is missing or not recognised.
 * url and link_destination are taken as the map holds them.
 */
package jp.co.elviro.rtoaster.api.model;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class RtoasterPopupParameter {

	public enum RtoasterPopupLayoutPosition {
		TopEdge,
		Top,
		Middle,
		Bottom,
		BottomEdge
	};
	public enum RtoasterPopupBackground {
		Transparent,
		TransparentTapAndClose,
        TransparentGray
	};

	public String url;
	public RtoasterPopupLayoutPosition position;
  	public RtoasterPopupBackground background;
    public Bitmap image;
    public String link_destination;
	
	public RtoasterPopupParameter(String url, RtoasterPopupLayoutPosition position, RtoasterPopupBackground background, String link_destination) {
		this.url = url;
		this.position = position;
		this.background = background;
		this.link_destination = link_destination;
		// The image always starts null and can only be set afterwards through the public field.
		this.image = null;
	}

	public static RtoasterPopupParameter fromMap(Map<String, String> map){
		if( map == null ){
			return null;
		}
		// Both lookup tables are built anew on each call, as anonymous HashMap subclasses.
		final Map<String,RtoasterPopupLayoutPosition> positionMap = new HashMap<String, RtoasterPopupLayoutPosition>(){
			{
				put("top_edge", RtoasterPopupLayoutPosition.TopEdge);
				put("top", RtoasterPopupLayoutPosition.Top);
				put("middle", RtoasterPopupLayoutPosition.Middle);
				put("bottom", RtoasterPopupLayoutPosition.Bottom);
				put("bottom_edge", RtoasterPopupLayoutPosition.BottomEdge);
			}
		};

		final Map<String,RtoasterPopupBackground> backgroundMap = new HashMap<String, RtoasterPopupBackground>(){
			{
				put("transparent", RtoasterPopupBackground.Transparent);
				put("transparent_tap_and_close", RtoasterPopupBackground.TransparentTapAndClose);
                put("transparent_gray", RtoasterPopupBackground.TransparentGray);
			}
		};

		String url = map.get("url");
		String position_name = map.get("position");
		// Lookup is exact and case-sensitive, so "Top" or a missing key returns null. For example,
		// position "top" with background "transparent_gray" gives Top and TransparentGray.
		if( !positionMap.containsKey(map.get("position")) ){
			return null;
		}
		
		String background_name = map.get("background");
		if( !backgroundMap.containsKey(map.get("background")) ){
			return null;
		}
		RtoasterPopupLayoutPosition position = positionMap.get(position_name);
		RtoasterPopupBackground background  = backgroundMap.get(background_name);
        // Neither link_destination nor url is checked; either may be null.
        String link_destination = map.get("link_destination");

		return new RtoasterPopupParameter(url, position, background, link_destination);
	}
};
