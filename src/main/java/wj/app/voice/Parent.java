/*
 * Plain holder for one group of voice commands; children starts null and is handed out by
 * reference, so the adapter sees later changes to that list.
 */
package wj.app.voice;

import java.util.ArrayList;

/**
 * A group of the voice command help list: its title and its commands.
 */
public class Parent {

	private String name;

	private ArrayList<Child> children;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Child> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<Child> children) {
		this.children = children;
	}
}
