/*
 * Row data of a title, a description and an image resource id, set only in the constructor and
 * read through getters.
 */
package com.obtenor.utility;

public class ListItem {

	private String title;
	private String description;
	private int imageid;

	public ListItem(String title, String description, int imageid) {
		this.title = title;
		this.description = description;
		this.imageid = imageid;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getImageid() {
		return imageid;
	}
}
