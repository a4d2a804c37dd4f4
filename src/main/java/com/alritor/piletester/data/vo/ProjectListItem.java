/*
 * Holds one row of the project list: number, blow count, average, result and e-mail state as
 * strings, plus a checkbox flag, through plain getters and setters. compareTo returns 0 for every
 * pair, so a stable sort such as Collections.sort leaves the order unchanged.
 */
package com.alritor.piletester.data.vo;

public class ProjectListItem implements Comparable<ProjectListItem>{

	private String no;
	private String avg;
	/**
	 * Read through getIsCheckBox and written through setCheckBox.
	 */
	private boolean isCheckBox;
	private String blow;
	private String result;
	private String emailSended;
	
	public String getBlow() {
		return blow;
	}
	public boolean getIsCheckBox() {
		return isCheckBox;
	}
	public String getAvg() {
		return avg;
	}
	public String getNo() {
		return no;
	}
	public String getResult(){
		return result;
	}
	public String getEmailSended(){
		return emailSended;
	}
	
	public void setResult(String result) {
		this.result = result;
	}
	public void setBlow(String blow) {
		this.blow = blow;
	}
	public void setAvg(String avg) {
		this.avg = avg;
	}
	public void setNo(String no) {
		this.no = no;
	}
	public void setCheckBox(boolean isCheckBox){
		this.isCheckBox = isCheckBox;
	}
	public void setEmailSended(String emailSended){
		this.emailSended = emailSended;
	}
	@Override
	public int compareTo(ProjectListItem item) {
		return 0;
	}
}
