/*
 * Holds one payment record decoded from a JSON object, plus a flag and four caption fields that
 * let the same type also stand for a column-header row. createFromJsonObject creates an empty
 * instance and copies each present key into it through the setters, so a field whose key is absent
 * or null keeps its default. The class is Serializable, so its fields and their types form part of
 * any serialized form.
 */
package com.evsario.odp.beeline.parus.models;

import com.evsario.odp.beeline.parus.helpers.DataHelper;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class Payment implements Serializable{
		
	/**
	 * Defaults to false, and only setIsHeader changes it.
	 */
	private boolean isHeader = false;
	
	public boolean getIsHeader()
	{
		return isHeader;
	}
	
	public void setIsHeader(boolean value)
	{
		isHeader = value;
	}
	
	private int _ID;
	public void setID(int id)
	{
		_ID = id;
	}
	public int getID()
	{
		return _ID;
	}
	
	private String _paymentNumber;
	public void setPaymentNumber(String paymentNumber)
	{
		_paymentNumber = paymentNumber;
	}
	public String getPaymentNumber()
	{
		return (_paymentNumber);
	}
	
	private Date _paymentDate;	
	public Date getPaymentDate()
	{
		return _paymentDate;
	}
	public void setPaymentDate(Date date)
	{
		_paymentDate = date;
	}
	
	private String _paymentCTN;	
	public String getPaymentCTN()
	{
		return _paymentCTN;
	}
	public void setPaymentCTN(String paymentCTN)
	{
		_paymentCTN = paymentCTN;
	}
	
	/**
	 * Stays 0.00 when the JSON gives no usable amount.
	 */
	private double _amount=0.00;
	public void setAmount(double amount)
	{
		_amount = amount;
	}
	public double getAmount()
	{
		return _amount;
	}
	
	private int _paymentStatus;
	public int getPaymentStatus()
	{
		return _paymentStatus;
	}
	public void setPaymentStatus(int paymentStatus)
	{
		_paymentStatus=paymentStatus;
	}
	
	private String _paymentBankCard;
	public void setPaymentBankCard(String paymentBankCard)
	{
		_paymentBankCard = paymentBankCard;
	}
	public String getPaymentBankCard()
	{
		return _paymentBankCard;
	}
	
	private int _autopayID;	
	public void setAutopayID(int autopayID)
	{
		_autopayID = autopayID;
	}
	public int getAutopayID()
	{
		return _autopayID;
	}


	// Column headers
	public String CTNHeader = null;
	public String PaymentDateHeader = null;
	public String AmountHeader = null;
	public String StatusHeader = null;

	/**
	 * Fills the four caption fields with fixed Cyrillic labels; until this is called all four stay
	 * null.
	 */
	public void initializeHeaders()
	{
		CTNHeader = "НОМЕР";
		PaymentDateHeader = new String("ДАТА");
		AmountHeader = new String("СУММА");
		StatusHeader = new String("СТАТУС");
	}

	
	/**
	 * Each key is read only when isNull reports it present and non-null. Any exception, such as a
	 * wrong value type or a failure inside DataHelper.parse, stops parsing at that key. The partly
	 * filled object is still returned, never null. Example: if amount holds non-numeric text, id,
	 * number, date and owner are kept, while amount, status, card and autopay id keep their
	 * defaults.
	 */
	public static Payment createFromJsonObject(JSONObject object)
	{
		Payment newItem = new Payment();
		try 
		{			
			if(object.isNull("id") == false)
			{
				newItem.setID(object.getInt("id"));
			}
			
			// The JSON key targetNumber feeds the payment number, and paymentOwner later feeds the
			// CTN field.
			if(object.isNull("targetNumber") == false)
			{
				newItem.setPaymentNumber(object.getString("targetNumber"));
			}
			
			if(object.isNull("performedDate") == false)
			{				
				newItem.setPaymentDate(DataHelper.parse(object.getString("performedDate")));
			}		
			
			if(object.isNull("paymentOwner") == false)
			{
				newItem.setPaymentCTN(object.getString("paymentOwner"));
			}
			
			if(object.isNull("amount") == false)
			{
				newItem.setAmount(object.getDouble("amount"));
			}
			
			if(object.isNull("paymentStatus") == false)
			{
				newItem.setPaymentStatus(object.getInt("paymentStatus"));
			}
			
			if(object.isNull("paymentBankCard") == false)
			{
				newItem.setPaymentBankCard(object.getString("paymentBankCard"));
			}
			
			if(object.isNull("autoPayID") == false)
			{
				newItem.setAutopayID(object.getInt("autoPayID"));
			}								
				 	
		} 
		catch(Exception ex)
		{
		}
		return newItem;
	}
	
	
	
}
