/*
 * Plain holder for a request to change the security code: the current code, the new code and its
 * confirmation as entered, plus the subscriber id. It does no validation itself, so no check that
 * the new and confirmed codes match is made here.
 */
package com.evsario.odp.beeline.parus.models;

public class ChangeMainCodeModel {
	private String currentSecurityCode;
	private String newSecurityCode;
	private String confirmedSecurityCode;
	private int subscriberId;
	
	public String getCurrentSecurityCode() {
		return currentSecurityCode;
	}
	public void setCurrentSecurityCode(String currentSecurityCode) {
		this.currentSecurityCode = currentSecurityCode;
	}
	public String getNewSecurityCode() {
		return newSecurityCode;
	}
	public void setNewSecurityCode(String newSecurityCode) {
		this.newSecurityCode = newSecurityCode;
	}
	public String getConfirmedSecurityCode() {
		return confirmedSecurityCode;
	}
	public void setConfirmedSecurityCode(String confirmedSecurityCode) {
		this.confirmedSecurityCode = confirmedSecurityCode;
	}
	public int getSubscriberId() {
		return subscriberId;
	}
	public void setSubscriberId(int subscriberId) {
		this.subscriberId = subscriberId;
	}
}
