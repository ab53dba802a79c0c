/*
 * Holds one content record: creation time, voice id, file path and length, all kept as strings,
 * plus a mine flag. Getters and setters read and write each field directly, with no parsing or
 * checks.
 */
package com.yw.model;

public class ContentEntry {
	private String createTime;
	private String voiceId;
	private String path;
	/**
	 * Length is a string, so any text, including a non-number, is stored as given.
	 */
	private String length;
	/**
	 * Every entry starts as mine until setMine(false) is called. Path, length, voiceId and
	 * createTime start null.
	 */
	private boolean mine = true;
	
	public String getCreateTime() {
		return createTime;
	}

	public String getVoiceId() {
		return voiceId;
	}

	public void setNote(String note){
		
	}
	
	public void setHint(String hint){
		
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getLength() {
		return length;
	}

	public boolean isMine() {
		return mine;
	}
	
	public void setMine(boolean mine) {
		this.mine = mine;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setVoiceId(String voiceId) {
		this.voiceId = voiceId;
	}

}
