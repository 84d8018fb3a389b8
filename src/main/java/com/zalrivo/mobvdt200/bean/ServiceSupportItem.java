/*
 * Mutable holder describing one service function for display: its id, whether it is supported, the
 * names, description and image id to show, whether it is selected, and a text state. Every field
 * is a plain getter/setter pair with no validation.
 */
package com.zalrivo.mobvdt200.bean;

/**
 * 车系的每个服务项是否支持
 */
public class ServiceSupportItem {
	private int functionid; //功能id
	private boolean isSupport; //功能是否支持
	private String showName; //显示的功能名称
	private int imgid; //显示的功能对应图片
	private String name; //显示的功能名称描述
	private String showDescription; //显示的功能短描述
	private boolean isSelected; //功能是否被选中

	public int getTextState() {
		return textState;
	}

	public void setTextState(int textState) {
		this.textState = textState;
	}

	/**
	 * Defaults to 0. It is declared after its accessors, but it is still initialised before any
	 * constructor body runs.
	 */
	private int textState = 0; //影子textView中的字状态

	public int getFunctionid() {
		return functionid;
	}

	public void setFunctionid(int functionid) {
		this.functionid = functionid;
	}

	public boolean isSupport() {
		return isSupport;
	}

	public void setSupport(boolean isSupport) {
		this.isSupport = isSupport;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public int getImgid() {
		return imgid;
	}

	public void setImgid(int imgid) {
		this.imgid = imgid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShowDescription(String description) {
		this.showDescription = description;
	}

	public String getShowDescription() {
		return showDescription;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
