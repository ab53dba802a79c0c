package com.yw.model;

/**
 * A plain holder with no validation. Every field is set only through its setter.
 */
public class LabeledItem {

	private String name;
	private String label;
	/**
	 * priority reads 0 until set. No range or ordering is enforced here.
	 */
	private int priority;
	private String owner;
	private String alias;
	private String comment;
	
	public int getPriority() {
		return priority;
	}
	
	public String getName() {
		return name;
	}

	public String getOwner() {
		return owner;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}
	
	public void setOwner(String owner) {
		this.owner = owner;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getAlias() {
		return alias;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComment() {
		return comment;
	}
	
	public void setLabel(String label){
		this.label = label;
	}
	
	public String getLabel(){
		return label;
	}
}
