/*
 * Serializable model of one automatic payment with a nested AutoPaymentDetails, filled from a JSON
 * object by createFromJsonObject. clone makes a detached copy and rollbackChanges writes a copy's
 * values back over an existing instance, so an object can be edited and later restored from a
 * saved copy. Both copy methods go field by field through the setters, so a new field must be
 * added to the JSON reader, clone and rollbackChanges to be carried along.
 */
package com.evsario.odp.beeline.parus.models;

import com.evsario.odp.beeline.parus.helpers.DataHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoPayment implements Serializable {
	private int id;
	private int subscriberID;
	private String paymentNumber;
	private int autopayType;
	private double paymentAmount;
	private String name;
	private int statusID;
	private AutoPaymentDetails details;
	/**
	 * isHeader is not read from JSON nor copied by clone or rollbackChanges: a clone has false and
	 * a rollback keeps the current value.
	 */
	private boolean isHeader = false;
	/**
	 * cardId is not read from JSON; it is set only through setCardId, and clone and
	 * rollbackChanges carry it.
	 */
	private int cardId;

	private String subscriberCTN;
	private String cardNumber;
	
	public boolean getIsHeader(){
		return isHeader;
	}
	
	public void setIsHeader(boolean value){
		isHeader = value;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getSubscriberID() {
		return subscriberID;
	}
	public void setSubscriberID(int subscriberID) {
		this.subscriberID = subscriberID;
	}
	public String getPaymentNumber() {
		return paymentNumber;
	}
	public void setPaymentNumber(String paymentNumber) {
		this.paymentNumber = paymentNumber;
	}
	public int getAutopayType() {
		return autopayType;
	}
	public void setAutopayType(int autopayType) {
		this.autopayType = autopayType;
	}
	public double getPaymentAmount() {
		return paymentAmount;
	}
	public void setPaymentAmount(double paymentAmount) {
		this.paymentAmount = paymentAmount;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getStatusID() {
		return statusID;
	}
	public void setStatusID(int statusID) {
		this.statusID = statusID;
	}
	public AutoPaymentDetails getDetails() {
		return details;
	}
	public void setDetails(AutoPaymentDetails details) {
		this.details = details;
	}

	public String getSubscriberCTN() {
		return subscriberCTN;
	}

	public void setSubscriberCTN(String subscriberCTN) {
		this.subscriberCTN = subscriberCTN;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public int getCardId() {
		return cardId;
	}

	public void setCardId(int value) {
		this.cardId = value;
	}

	/**
	 * Returns null only for a null response. isNull is true both for an absent key and for JSON
	 * null, so each field is set only when a value exists and otherwise keeps its default, 0 or
	 * null.
	 */
	public static AutoPayment createFromJsonObject(JSONObject response) {
		AutoPayment payment = null;
		
		if(response != null) {

			payment = new AutoPayment();
	
			try {
	
				if(!response.isNull("id")) {
					payment.setId(response.getInt("id"));
				}
	
				if(!response.isNull("subscriberId")) {
					payment.setSubscriberID(response.getInt("subscriberId"));
				}
	
				if(!response.isNull("paymentNumber")) {
					payment.setPaymentNumber(response.getString("paymentNumber"));
				}
	
				if(!response.isNull("autopayType")) {
					payment.setAutopayType(response.getInt("autopayType"));
				}
	
				// The JSON key paymentSumm feeds paymentAmount.
				if(!response.isNull("paymentSumm")) {
					payment.setPaymentAmount(response.getDouble("paymentSumm"));
				}
	
				if(!response.isNull("details")) {
					
					JSONObject details = response.getJSONObject("details"); 
					
					AutoPaymentDetails _details = new AutoPaymentDetails();
					
					if(!details.isNull("id")) {
						_details.setId(details.getInt("id"));
					}
					
					if(!details.isNull("autopayID")) {
						_details.setAutopayID(details.getInt("autopayID"));
					}
					
					if(!details.isNull("payType")) {
						_details.setPayType(details.getInt("payType"));
					}
					
					if(!details.isNull("payTypeValue")) {
						_details.setPayTypeValue(details.getString("payTypeValue"));
					}
					
					if(!details.isNull("payDates")) {
						_details.setPayDates(details.getString("payDates"));
					}

					// A payDate that fails to parse is dropped in its own catch, leaving payDate
					// null while the remaining keys are still read.
					if(!details.isNull("payDate")) {
						try {
							_details.setPayDate(DataHelper.parse(details.getString("payDate")));
						} catch(Exception ex) {}
					}
					
					payment.setDetails(_details);
				}
	
				if(!response.isNull("name")){
	                payment.setName(response.getString("name"));
	            }
	
				if(!response.isNull("statusID")){
					payment.setStatusID(response.getInt("statusID"));
	            }
				
				if(!response.isNull("subscriberCTN")){
					payment.setSubscriberCTN(response.getString("subscriberCTN"));
	            }
				
				if(!response.isNull("cardNumber")){
					payment.setCardNumber(response.getString("cardNumber"));
	            }

			} catch (JSONException e) {
				// A value of the wrong type, such as text under id, throws; the object is still
				// returned with every field set before the failing key and defaults after it.
				e.printStackTrace();
			}
		
		}
		
		return payment;
	}
	
	/**
	 * Builds a new instance through setters rather than super.clone, so no
	 * CloneNotSupportedException can arise. The details object is new, but its payDate refers to
	 * the same Date instance as the original's.
	 */
	@Override
	public AutoPayment clone() {
		
		AutoPayment copy = new AutoPayment();
		
		copy.setStatusID(this.getStatusID());
		copy.setSubscriberID(this.getSubscriberID());
		copy.setId((this.getId()));
		copy.setPaymentNumber(this.getPaymentNumber());
		copy.setPaymentAmount(this.getPaymentAmount());
		copy.setSubscriberCTN(this.getSubscriberCTN());
		copy.setAutopayType(this.getAutopayType());
		copy.setCardNumber(this.getCardNumber());
		copy.setName(this.getName());
		copy.setCardId(this.getCardId());

		/*Details needs to be cloned*/
		
		AutoPaymentDetails details = this.getDetails();
		// A null details stays null in the copy.
		if(details != null) {
			AutoPaymentDetails _details = new AutoPaymentDetails();
			
			_details.setPayDates(details.getPayDates());
			_details.setPayDate(details.getPayDate());
			_details.setPayTypeValue(details.getPayTypeValue());
			_details.setAutopayID(details.getAutopayID());
			_details.setId(details.getId());
			_details.setPayType(details.getPayType());

			copy.setDetails(_details);

		}
		
		return copy;
	} 
	
	/**
	 * remote must not be null. Every field that clone copies is overwritten from remote, so
	 * passing a copy taken by clone restores this object to that state.
	 */
	public void rollbackChanges(AutoPayment remote) {
		this.setStatusID(remote.getStatusID());
		this.setSubscriberID(remote.getSubscriberID());
		this.setId((remote.getId()));
		this.setPaymentNumber(remote.getPaymentNumber());
		this.setPaymentAmount(remote.getPaymentAmount());
		this.setSubscriberCTN(remote.getSubscriberCTN());
		this.setAutopayType(remote.getAutopayType());
		this.setCardNumber(remote.getCardNumber());
		this.setName(remote.getName());
		this.setCardId(remote.getCardId());

		/*Details are copied into the existing details object, created first if absent*/
		
		AutoPaymentDetails details = remote.getDetails();
		// When remote has no details, this object's details are kept as they are rather than set
		// to null.
		if(details != null) {
			// Writing into the existing details object means any other holder of a reference to it
			// sees the restored values.
			AutoPaymentDetails _details = this.getDetails();
			if(_details == null) {
				_details = new AutoPaymentDetails();
				this.setDetails(_details);
			}
			
			_details.setPayDates(details.getPayDates());
			_details.setPayDate(details.getPayDate());
			_details.setPayTypeValue(details.getPayTypeValue());
			_details.setAutopayID(details.getAutopayID());
			_details.setId(details.getId());
			_details.setPayType(details.getPayType());

		}
		
	} 
	
}
