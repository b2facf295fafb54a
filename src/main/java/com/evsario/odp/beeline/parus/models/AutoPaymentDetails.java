/*
 * Serializable holder for an autopayment's details, filled from the nested details JSON in
 * AutoPayment.createFromJsonObject and copied field by field by AutoPayment's clone and
 * rollbackChanges, so a new field here must be added in all three places.
 */
package com.evsario.odp.beeline.parus.models;

import java.io.Serializable;
import java.util.Date;

public class AutoPaymentDetails implements Serializable {
	private int id;
	private int autopayID;
	private int payType;
	private String payTypeValue;
	/**
	 * payDates keeps the raw JSON string, while payDate holds the parsed date and stays null when
	 * parsing fails.
	 */
	private String payDates;
	private Date payDate;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getAutopayID() {
		return autopayID;
	}
	public void setAutopayID(int autopayID) {
		this.autopayID = autopayID;
	}
	public int getPayType() {
		return payType;
	}
	public void setPayType(int payType) {
		this.payType = payType;
	}
	public String getPayTypeValue() {
		return payTypeValue;
	}
	public void setPayTypeValue(String payTypeValue) {
		this.payTypeValue = payTypeValue;
	}
	public String getPayDates() {
		return payDates;
	}
	public void setPayDates(String payDates) {
		this.payDates = payDates;
	}
	public Date getPayDate() {
		return payDate;
	}
	public void setPayDate(Date payDate) {
		this.payDate = payDate;
	}
	
	
}
