package com.yw.model;

public class ContentEntry {
	private String description;
	private String code;
	private String title;
	private String link;
	/**
	 * Every entry starts visible until setVisible(false) is called. Title, link, code and
	 * description start null.
	 */
	private boolean visible = true;
	
	public String getDescription() {
		return description;
	}

	public String getCode() {
		return code;
	}

	public void setNote(String note){
		
	}
	
	public void setHint(String hint){
		
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLink() {
		return link;
	}

	public boolean isVisible() {
		return visible;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
