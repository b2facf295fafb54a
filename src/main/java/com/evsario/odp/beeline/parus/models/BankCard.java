/*
 * Serializable model of a bank card, built from JSON by createFromJsonObject with dates parsed
 * through DataHelper.parse. Cards compare and hash by id alone, so two objects for the same card
 * with different balance or status are equal and match each other in sets and maps.
 */
package com.evsario.odp.beeline.parus.models;

import com.evsario.odp.beeline.parus.helpers.DataHelper;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class BankCard implements Serializable {
	
	private int _id;
	private Date _TimeStamp;
	private int _CardStatus;
	private int _subscriberId;
	private String _CardNumber;
	private String _BankName;
	private Date _ExpirationDate;
	/**
	 * isMainCard is not read from JSON and is false until setIsMainCard is called.
	 */
	private boolean isMainCard;
	private String balance; 
	private Date balanceUpdateTime;
	
	/**
	 * Any argument that is not a BankCard, including null, falls to Object.equals and yields
	 * false.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof BankCard){
			return ((BankCard)o).getId() == this.getId();
		} else
			return super.equals(o);
	}
	
	@Override
	public int hashCode() {
		return _id;
	}
	
	public Date getBalanceUpdateTime(){
		return balanceUpdateTime;
	}

	/**
	 * setBalance is the only writer of balanceUpdateTime and stamps it with the current time, so a
	 * card built from JSON records when it was parsed.
	 */
	public void setBalance(String _balance){
		balance = _balance;
		balanceUpdateTime = Calendar.getInstance().getTime();
	}
	
	public String getBalance(){
		return balance;
	}

	public boolean getIsMainCard(){
		return isMainCard;
	}
	
	public void setIsMainCard(boolean value){
		isMainCard = value;
	}

	public int getSubscriberId(){
		return _subscriberId;
	}
	
	public void setSubscriberId(int value){
		_subscriberId = value;
	}
	
	public int getId(){
		return _id;
	}
	
	public void setId(int value){
		_id = value;
	}
	
	
	public int getCardStatus(){
		return _CardStatus;
	}
	
	public void setCardStatus(int value){
		_CardStatus = value;
	}
	
	
	public Date getTimeStamp(){
		return _TimeStamp;
	}
	
	public void setTimeStamp(Date value){
		_TimeStamp = value;
	}
	
	public String getCardNumber(){
		return _CardNumber;
	}
	
	public void setCardNumber(String value){
		_CardNumber = value;
	}
	
	public String getBankName(){
		return _BankName;
	}
	
	public void setBankName(String value){
		_BankName = value;
	}
	
	public Date getExpirationDate(){
		return _ExpirationDate;
	}
	
	public void setExpirationDate(Date value){
		_ExpirationDate = value;
	}
	
	/**
	 * Never returns null, since the card is created before anything can throw. Any exception is
	 * swallowed and keys after the failing one stay unset: if parsing dateCreated throws,
	 * cardNumber, bankName, expirationDate, subscriberId and balance stay empty, and a null
	 * response gives an all-default card.
	 */
	public static  BankCard createFromJsonObject(JSONObject response) {
		
		BankCard bankCard = null;
		
		try {
			bankCard = new BankCard();
			
			if(!response.isNull("id"))
				bankCard.setId(response.getInt("id"));
            
			if(!response.isNull("cardStatus"))
				bankCard.setCardStatus(response.getInt("cardStatus"));
            
			if(!response.isNull("dateCreated"))
				bankCard.setTimeStamp(DataHelper.parse(response.getString("dateCreated")));
            
			if(!response.isNull("cardNumber"))
	            bankCard.setCardNumber(response.getString("cardNumber"));
            
			if(!response.isNull("bankName"))
	            bankCard.setBankName(response.getString("bankName"));
            
			if(!response.isNull("expirationDate"))
	            bankCard.setExpirationDate(DataHelper.parse(response.getString("expirationDate")));
            
			if(!response.isNull("subscriberId"))
				bankCard.setSubscriberId(response.getInt("subscriberId"));
            
			if(!response.isNull("balance")){
				bankCard.setBalance(response.getString("balance"));
            }
			
		} catch (Exception e) {
		} 
		
		return bankCard;
	}
}
