/*
 * Plain holder for one voice command row; ExpListAdapter shows text1 on the first line and text2
 * on the second, and both stay null until set.
 */
package wj.app.voice;

/**
 * One command of the voice command help list: the phrase to say (text1) and what it does (text2).
 */
public class Child {

	private String text1;

	private String text2;

	public String getText1() {
		return text1;
	}

	public void setText1(String text1) {
		this.text1 = text1;
	}

	public String getText2() {
		return text2;
	}

	public void setText2(String text2) {
		this.text2 = text2;
	}
}
