/*
 * Carries filter values for a payment history query: date range, amount range, selected day,
 * subscriber, bank card and a show-all switch. It only stores what the setters receive and checks
 * nothing, so a from value may exceed its to value. Unset fields keep Java defaults, and showAll
 * starts as false.
 */
package com.evsario.odp.beeline.parus.models;

import java.util.Date;

public class PaymentHistoryViewModel {

	private Date fromDate;
	public void setFromDate(Date value)
	{
		fromDate = value;
	}
	public Date getFromDate()
	{
		return fromDate;
	}
	
	private Date toDate;
	public void setToDate(Date value)
	{
		toDate = value;
	}
	public Date getToDate()
	{
		return toDate;
	}
	
	private double fromAmount;
	public void setFromAmount(double value)
	{
		fromAmount = value;
	}
	public double getFromAmount()
	{
		return fromAmount;
	}
	
	private double toAmount;
	/**
	 * Takes a boxed Double that is unboxed on assignment, so passing null throws
	 * NullPointerException.
	 */
	public void setToAmount(Double value)
	{
		toAmount = value;
	}
	public double getToAmount()
	{
		return toAmount;
	}
	
	private int selectedDay;
	public void setSelectedDay(int value)
	{
		selectedDay = value;
	}
	
	public int getSelectedDay()
	{
		return selectedDay;
	}
	
	private int subscriberId;
	public void setSubscriberId(int value)
	{
		subscriberId = value;
	}
	
	public int getSubscriberId()
	{
		return subscriberId;
	}
	
	private String selectedBankCard;
	public void setSelectedBankCard(String value)
	{
		selectedBankCard = value;
	}
	
	public String getSelectedBankCard()
	{
		return  selectedBankCard;
	}
	
	private int cardId;	
	public void setCardId(int value)
	{
		cardId = value;
	}
	
	public int getCardId()
	{
		return  cardId;
	}
	
   private boolean showAll = false;
	
	public boolean getShowAll()
	{
		return showAll;
	}
	
	public void setShowAll(boolean value)
	{
		showAll = value;
	}
}
