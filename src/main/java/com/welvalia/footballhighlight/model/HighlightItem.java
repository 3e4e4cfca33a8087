/*
 * Plain holder for one highlight: seven string fields, kept exactly as set, plus a boolean flag.
 * No value is checked or converted, so each getter returns null, or false for the flag, until its
 * setter runs.
 */
package com.welvalia.footballhighlight.model;

/**
 * One highlight of a league feed; selected is true while its row shows the play button.
 */
public class HighlightItem {

	/**
	 * The league tests expect this to hold the item's one-based position in its feed, as text such
	 * as "1".
	 */
	private String ID;
	private String title;
	private String imageUrl;
	private String highlightUrl;
	private String description;
	private String source;
	private String pubDate;
	private boolean _selected;

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getHighlightUrl() {
		return highlightUrl;
	}

	public void setHighlightUrl(String highlightUrl) {
		this.highlightUrl = highlightUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public boolean get_selected() {
		return _selected;
	}

	public void set_selected(boolean selected) {
		_selected = selected;
	}
}
