/*
 * Holds a subscriber's account data decoded from JSON, together with lists of bank cards and
 * auto-payments that are attached later through setters. createFromJsonObject fills only the
 * scalar fields. Balance, bankCards and autoPayments are not read from JSON, which is why
 * dataInitialized checks the two lists. The helpers work on the very list instances the caller
 * supplied, not on copies. Two notions of the main card coexist, the _bankCard number string and
 * each card's main flag, and in this class only changeMainCard updates both.
 */
package com.evsario.odp.beeline.parus.models;

import com.evsario.odp.beeline.parus.helpers.DataHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Subscriber implements Serializable {

	

	private String _status;
	public String getStatus()
	{
		return _status;
	}
	public void setStatus(String value)
	{
		_status = value;
	}
	
	private int _UILangID;
	public int getUILangID()
	{
		return _UILangID;
	}
	public void setUILangID(int value)
	{
		_UILangID = value;
	}
	
	private int _ID;
	public int getID()
	{
		return _ID;
	}
	public void setID(int value)
	{
		_ID = value;
	}
	
	private String _CTN;
	public String getCTN()
	{
		return _CTN;
	}
	public void setCTN(String value)
	{
		_CTN = value;
	}
	
	private String _bankCard;
	public String getBankCard()
	{
		return _bankCard;
	}
	public void setBankCard(String value)
	{
		_bankCard = value;
	}
	
	private String _statusID;
	public String getStatusID()
	{
		return _statusID;
	}
	public void setStatusID(String value)
	{
		_statusID = value;
	}
	
	private String _timeStamp;
	public String getTimeStamp()
	{
		return _timeStamp;
	}
	public void setTimeStamp(String value)
	{
		_timeStamp = value;
	}
	
	private int _transportID;
	public int getTransportID()
	{
		return _transportID;
	}
	public void setTransportID(int value)
	{
		_transportID = value;
	}
	
	private String _mainCode;
	public String getMainCode()
	{
		return _mainCode;
	}
	public void setMainCode(String value)
	{
		_mainCode = value;
	}
	
	private Date _regDate;
	public Date getRegDate()
	{
		return _regDate;
	}
	public void setRegDate(Date value)
	{
		_regDate = value;
	}
	
	private Date _expirationDate;
	public Date getExpirationDate()
	{
		return _expirationDate;
	}
	public void setExpirationDate(Date value)
	{
		_expirationDate = value;
	}
	
	private Date _tempPasswCreateTime;
	public Date getTempPasswCreateTime()
	{
		return _tempPasswCreateTime;
	}
	public void setTempPasswCreateTime(Date value)
	{
		_tempPasswCreateTime = value;
	}
	
	private String _transport;
	public String getTransport()
	{
		return _transport;
	}
	public void setTransport(String value)
	{
		_transport = value;
	}
	
	private Date _licenseAcceptedDate;
	public Date getLicenseAcceptedDate()
	{
		return _licenseAcceptedDate;
	}
	public void setLicenseAcceptedDate(Date value)
	{
		_licenseAcceptedDate = value;
	}
	
	private boolean _licenseAccepted;
	public boolean getLicenseAccepted()
	{
		return _licenseAccepted;
	}
	public void setLicenseAccepted(boolean value)
	{
		_licenseAccepted = value;
	}
	
	private Date _lastFailedAttemptDate;
	public Date getLastFailedAttemptDate()
	{
		return _lastFailedAttemptDate;
	}
	public void setLastFailedAttemptDate(Date value)
	{
		_lastFailedAttemptDate = value;
	}
	
	private int _sKEnterAttemptCount;
	public int getSKEnterAttemptCount()
	{
		return _sKEnterAttemptCount;
	}
	public void setSKEnterAttemptCount(int value)
	{
		_sKEnterAttemptCount = value;
	}
	
	private Date _lastDateOperation;
	public Date getLastDateOperation()
	{
		return _lastDateOperation;
	}
	public void setLastDateOperation(Date value)
	{
		_lastDateOperation = value;
	}

	/**
	 * Null until setBankCards is called; the setter keeps the caller's list reference, so changes
	 * made on either side are shared.
	 */
	private ArrayList<BankCard> bankCards;
	public void setBankCards(ArrayList<BankCard> _cards)
	{
		bankCards = _cards;
	}
	/**
	 * Scans the whole list without stopping, so when several cards share the id, only the last
	 * match is removed. Removal waits until after the loop so indices stay valid while count is
	 * fixed. A null card or null list does nothing.
	 */
	public void removeBankCard(BankCard card)
	{
		if (card != null && bankCards != null)
		{
			BankCard foundItem = null;
			int count = bankCards.size();
			for (int i=0;i < count;i++)
			{
				BankCard item = bankCards.get(i);
				if (card.getId() == item.getId())
				{
					foundItem = item;
				}
			}
			if (foundItem != null)
			{
				bankCards.remove(foundItem);
			}
		}
	}
	public ArrayList<BankCard> getBankCards()
	{
		return bankCards;
	}
	
	/**
	 * Returns a new one-element list holding the first card whose main flag is set, or null when
	 * no card has the flag; it never returns an empty list. bankCards must be set before this is
	 * called.
	 */
	public ArrayList<BankCard> getDefaultBankCard()
	{
		ArrayList<BankCard> additionalBankCards = new ArrayList<BankCard>();

		for(BankCard bankCard: bankCards)
		{
			if(bankCard.getIsMainCard())
			{
				additionalBankCards.add(bankCard);
				return additionalBankCards;
			}
		}

		// no main card found
		additionalBankCards = null;
		return additionalBankCards;
	}

	/**
	 * Copies every card without the main flag into a fresh list, keeping their order; with no such
	 * card the result is empty, not null.
	 */
	public ArrayList<BankCard> getAdditionalBankCards()
	{
		ArrayList<BankCard> additionalBankCards = new ArrayList<BankCard>();

		for(BankCard bankCard: bankCards)
		{
			if(!bankCard.getIsMainCard())
			{
				additionalBankCards.add(bankCard);
			}
		}

		return additionalBankCards;
	}
	
	private ArrayList<AutoPayment> autoPayments;
	public ArrayList<AutoPayment> getAutoPayments()
	{
		return autoPayments;
	}
	public void setAutoPayments(ArrayList<AutoPayment> value)
	{
		autoPayments = value;
	}
	
	/**
	 * Replaces the first auto-payment with the same id and keeps its position; with no match the
	 * list is unchanged. autoPayments must be non-null.
	 */
	public void replaceAutoPaymentOnNew(AutoPayment newAutoPayment)
	{
		for (int i=0; i<autoPayments.size(); i++)
		{
			if (autoPayments.get(i).getId() == newAutoPayment.getId())
			{
				autoPayments.set(i, newAutoPayment);
				break;
			}
		}
	}
	
	/**
	 * Flags each card whose number equals the argument as main, clears the flag on all others,
	 * copies the number into _bankCard, and then moves the matched card to the front. Example:
	 * cards A, B, C with C chosen become C, A, B, with only C flagged. The move runs after the
	 * loop so indices stay valid during the scan. If nothing matches, every flag is cleared and
	 * _bankCard and the order stay as they were.
	 */
	public void changeMainCard(String bankCard)
	{
		if (bankCards != null)
		{
			BankCard mainCard = null;			
			int count = bankCards.size();
			for (int i=0;i<count;i++)
			{
				BankCard card = bankCards.get(i);		
				if (card.getCardNumber().equals(bankCard))
				{
					card.setIsMainCard(true);
					mainCard = card;
					setBankCard(card.getCardNumber());
				}
				else
				{
					card.setIsMainCard(false);
				}				
			}
			if (mainCard != null)
			{
				bankCards.remove(mainCard);
				bankCards.add(0, mainCard);
			}
		}
	}
	
	/**
	 * True only when both lists have been set, even if either one is empty.
	 */
	public boolean dataInitialized()
	{
		return (bankCards !=null && autoPayments != null);
	}
	
	public Subscriber()
	{
	}

    private double balance;
    public double getBalance()
    {
        return balance;
    }
    public void setBalance(double value)
    {
        balance = value;
    }

    /**
     * Matches by the _bankCard number rather than by a card's main flag, so it can differ from
     * getDefaultBankCard when the two were set separately. Returns null when the list or number is
     * null, the number is empty, or no card matches.
     */
    public BankCard getMainCard()
    {
        if (bankCards != null)
        {
            String card = getBankCard();
            if (card != null && card.length() > 0)
            {

                for (int i = 0; i < bankCards.size(); i++)
                {
                    BankCard current = bankCards.get(i);

                    if (card.equals(current.getCardNumber()))
                    {
                        return current;
                    }
                }
            }
        }

        return null;
    }
    /**
     * Each key is copied only when present and non-null, and date keys go through
     * DataHelper.parse. Any exception discards the whole object and null is returned, so callers
     * must check for null. Absent keys leave fields at 0, false or null.
     */
    public static Subscriber createFromJsonObject(JSONObject object) throws JSONException
    {
    	Subscriber newItem = null;
    	try 
    	{
    		newItem = new Subscriber();
			if (object.isNull("status") == false)
			{
				newItem.setStatus(object.getString("status"));
			}
			if (object.isNull("uILangID") == false)
			{
				newItem.setUILangID(object.getInt("uILangID"));
			}
			if (object.isNull("id") == false)
			{
				newItem.setID(object.getInt("id"));
			}
			if (object.isNull("ctn") == false)
			{
				newItem.setCTN(object.getString("ctn"));
			}
			if (object.isNull("bankCard") == false)
			{
				newItem.setBankCard(object.getString("bankCard"));
			}
			if (object.isNull("statusID") == false)
			{
				newItem.setStatusID(object.getString("statusID"));
			}
			if (object.isNull("timeStamp") == false)
			{
				newItem.setTimeStamp(object.getString("timeStamp"));
			}
			if (object.isNull("transportID") == false)
			{
				newItem.setTransportID(object.getInt("transportID"));
			}
			if (object.isNull("mainCode") == false)
			{
				newItem.setMainCode(object.getString("mainCode"));
			}
			if (object.isNull("regDate") == false)
			{					
				newItem.setRegDate(DataHelper.parse(object.getString("regDate")));
			}
			if (object.isNull("expirationDate") == false)
			{					
				newItem.setExpirationDate(DataHelper.parse(object.getString("expirationDate")));
			}
			if (object.isNull("tempPasswCreateTime") == false)
			{					
				newItem.setTempPasswCreateTime(DataHelper.parse(object.getString("tempPasswCreateTime")));
			}
			if (object.isNull("transport") == false)
			{
				newItem.setTransport(object.getString("transport"));
			}
			if (object.isNull("licenseAcceptedDate") == false)
			{
				newItem.setLicenseAcceptedDate(DataHelper.parse(object.getString("licenseAcceptedDate")));
			}
			if (object.isNull("licenseAccepted") == false)
			{
				newItem.setLicenseAccepted(object.getBoolean("licenseAccepted"));
			}
			if (object.isNull("lastFailedAttemptDate") == false)
			{
				newItem.setLastFailedAttemptDate(DataHelper.parse(object.getString("lastFailedAttemptDate")));
			}
			if (object.isNull("sKEnterAttemptCount") == false)
			{
				newItem.setSKEnterAttemptCount(object.getInt("sKEnterAttemptCount"));
			}
			if (object.isNull("lastDateOperation") == false)
			{					
				newItem.setLastDateOperation(DataHelper.parse(object.getString("lastDateOperation")));
			}						
	    		    	
    	} 
    	catch(Exception ex)
    	{

    		newItem = null;
    	}
    	return newItem;
    }
    
    /**
     * Removes the first auto-payment whose id equals the argument's id; a null argument, a null
     * list or no match changes nothing.
     */
    public void removeAutopayment(AutoPayment autoPayment)
    {
    	if (autoPayments != null && autoPayment != null)
        {
           AutoPayment pendingItem = null;
           int count = autoPayments.size();
           for (int i=0;i < count;i++)
           {
               AutoPayment item = autoPayments.get(i);
               if (item.getId() == autoPayment.getId())
               {
            	   pendingItem = item;
                   break;
               }
           }
           if (pendingItem != null)
           {
        	   autoPayments.remove(pendingItem);
           }
        }
    }

    /**
     * Sets the status id in place on the first auto-payment with the given id, so any other holder
     * of that object sees the change; an unknown id or a null list does nothing.
     */
    public void changeStatus(int id, int statudId)
    {
    	if (autoPayments != null )
        {
           AutoPayment pendingItem = null;
           int count = autoPayments.size();
           for (int i=0;i < count;i++)
           {
               AutoPayment item = autoPayments.get(i);
               if (item.getId() == id)
               {
            	   pendingItem = item;
                   break;
               }
           }
           if (pendingItem != null)
           {
        	   pendingItem.setStatusID(statudId);
           }
        }
    }

}
