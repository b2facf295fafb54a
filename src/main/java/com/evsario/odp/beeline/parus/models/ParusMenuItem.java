/*
 * Entry in the navigation menu holding its label, the fragment name to open and a selectable flag
 * that defaults to true. It keeps object identity for equals and hashCode, which the HashMap in
 * StaticDataHelper relies on.
 */
package com.evsario.odp.beeline.parus.models;

public class ParusMenuItem {
	
	private String menuContent; 
	
	private String fragmentName;

	private boolean isSelectable = true;
	
	public ParusMenuItem(String content){
		menuContent = content;
	}
	
	public boolean getIsSelectable(){
		return isSelectable;
	}
	
	public void setIsSelectable(boolean value){
		isSelectable = value;
	}
	
	public void setMenuContent(String value){
		menuContent = value;
	}
	
	public String getMenuContent(){
		return menuContent;
	}

	public String getFragmentName() {
		return fragmentName;
	}

	public void setFragmentName(String fragmentName) {
		this.fragmentName = fragmentName;
	}
	
	/**
	 * IsSelected is a public field separate from isSelectable and starts false.
	 */
	public boolean IsSelected = false;
}
