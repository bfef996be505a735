/*
 * Gson model of one page: its number and PageType, under the JSON keys "num_page" and "type".
 */
package wj.app.respluginapp.ui.essence;

import com.google.gson.annotations.SerializedName;

import wj.app.respluginapp.ui.pages.PageType;

public class Page {
	@SerializedName("num_page")
	private Integer numPage;
	
	@SerializedName("type")
	private PageType pageType;
	
	public Page(int numPage, PageType pageType) {
		this.numPage = numPage;
		this.pageType = pageType;
	}
	
	public void setPageNum(int numPage) {
		this.numPage = numPage;
	}
	
	/**
	 * Boxed, so it can be null for a Page Gson built from JSON without "num_page"; the constructor
	 * always sets it.
	 */
	public Integer getPageNum() {
		return this.numPage;
	}
	
	public void setPageType(PageType pageType) {
		this.pageType = pageType;
	}
	
	public PageType getPageType() {
		return this.pageType;
	}
	
}
