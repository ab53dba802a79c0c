/*
 * Holds one sent command's record: a name, an int command id, send and response times, a send
 * result and a result state. Plain getters and setters store each value as given.
 */
package com.yw.model;

public class LabeledItem {

	private String name;
	private String sendTime;
	/**
	 * commandID reads 0 until set.
	 */
	private int commandID;
	/**
	 * Times and results are strings, so no parsing or ordering check links sendTime to
	 * responseTime.
	 */
	private String responseTime;
	private String sendResult;
	private String resultState;
	
	public int getCommandID() {
		return commandID;
	}
	
	public String getName() {
		return name;
	}

	public String getResponseTime() {
		return responseTime;
	}
	
	public void setSendResult(String sendResult) {
		this.sendResult = sendResult;
	}
	
	public void setResponseTime(String responseTime) {
		this.responseTime = responseTime;
	}
	
	public void setResultState(String resultState) {
		this.resultState = resultState;
	}

	public String getSendResult() {
		return sendResult;
	}
	
	public void setCommandID(int commandID) {
		this.commandID = commandID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResultState() {
		return resultState;
	}
	
	public void setSendTime(String sendTime){
		this.sendTime = sendTime;
	}
	
	public String getSendTime(){
		return sendTime;
	}
}
