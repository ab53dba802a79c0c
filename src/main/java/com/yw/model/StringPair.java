/*
 * Holds two strings fixed at construction; no setters exist, so neither value changes afterwards.
 */
package com.yw.model;

public class StringPair {
	private String first;
	private String second;

	public StringPair(String first, String second){
		this.first = first;
		this.second = second;
	}

	public String getSecond(){
		return second;
	}

	public String getFirst(){
		return first;
	}
}
