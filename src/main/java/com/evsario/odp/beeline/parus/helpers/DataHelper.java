/*
 * Static helpers for the payment screens. getBankCards, getAutopayments and getPayments take an
 * ApiResponse whose status is "0", decrypt its value with Cryptography, and parse the JSON array
 * into model objects. The key for that decryption is the shared key part followed by the
 * subscriber's phone number. Other methods map numeric statuses and server error codes to
 * UILocalization texts or drawable ids, parse date strings in three layouts, build value lists for
 * month, day and year pickers, and mask card numbers.
 */
package com.evsario.odp.beeline.parus.helpers;

import android.app.Activity;
import android.text.TextUtils;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.parus.common.ErrorCode;
import com.evsario.odp.beeline.parus.models.ApiResponse;
import com.evsario.odp.beeline.parus.models.AutoPayment;
import com.evsario.odp.beeline.parus.models.BankCard;
import com.evsario.odp.beeline.parus.models.Payment;
import com.evsario.odp.beeline.parus.models.SettingItem;
import com.evsario.odp.beeline.parus.models.UILocalization;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tj.beeline.odp.R;

public class DataHelper {
	
	/**
	 * Builds 50 fake payments. The item at index 0 becomes a header through initializeHeaders, and
	 * items 1 to 49 get identical fixed values with IDs running from 2 to 50.
	 */
	public static ArrayList<Payment> getPaymentSample() {
		
		ArrayList<Payment> payments = new ArrayList<Payment>();
		Random random = new Random();
		// The deprecated constructor takes the year minus 1900 and a zero-based month, so 11
		// selects the twelfth month.
		Date date = new Date(2014 - 1900, 11, 31);

		for (int i = 0; i < 50; i++) {
			Payment p;
				p = new Payment();
				if (i == 0) {
					p.initializeHeaders();
				} else {
					p.setID(i + 1);
					p.setPaymentNumber("998000000000"); // tel
					p.setAutopayID(i + 1);
					p.setPaymentBankCard("7777666655554444");
					p.setPaymentCTN("998000000000");
					p.setPaymentDate(date);
					p.setPaymentStatus(1);
				}
				// Inserting at index i is an append, because the list already holds exactly i
				// items at this point.
				payments.add(i, p);
		}

		return payments;

	}

	/**
	 * Status 0 gives the valid text and 1 the verified text; any other value keeps the deleted
	 * text set before the switch.
	 */
	public static String GetBankCardStatusName(final UILocalization uiTexts, int BCStatus) {

		String sStatus = uiTexts.getBCStatusDeleted();

		switch (BCStatus) {
		case 0:
			sStatus = uiTexts.getBCStatusValid();
			break;
		case 1:
			sStatus = uiTexts.getBCStatusVerified();
			break;
		}

		return sStatus;
	}

	public static void setUITexts(UILocalization ui, String lang) {
	}

	/**
	 * Returns null for null or empty input and throws ParseException when the text fits no layout.
	 * Input containing a dash must be a date-time with a 'T' and seconds; input without a dash is
	 * read as day.month.year with no time.
	 */
	public static Date parse(String input) throws ParseException {

		Date resultDate = null;

		if ((input == null) || (input.length() == 0))
			return resultDate;

		// Strips double quotes so values still wrapped in JSON quotes can be parsed.
		String fixedInput = input.replace("\"", "");


		if (fixedInput.contains("-")) {

			String s[] = fixedInput.split("-");
			SimpleDateFormat df;

			// The length of the text before the first dash picks the field order: two characters
			// means day first, anything else means year first.
			if (s[0].length() == 2) {

				// A trailing Z only switches the zone to UTC. The pattern has no zone field, and
				// parse(String) ignores text left after the pattern, so the Z itself is skipped.
				// Day-first input without a Z, and all year-first input, use the device's default
				// zone.
				if (fixedInput.endsWith("Z")) {
					df = new SimpleDateFormat("dd-MM-yyyy'T'HH:mm:ss");
					df.setTimeZone(TimeZone.getTimeZone("UTC"));
				} else {
					df = new SimpleDateFormat("dd-MM-yyyy'T'HH:mm:ss");
				}

			} else {
				df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			}

			resultDate = df.parse(fixedInput);

		} else {
			 SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
			 resultDate = df.parse(fixedInput);
		}

		return resultDate;
	}
	
	/**
	 * Returns the value under code, or null when the key is absent or obj is null, because any
	 * exception from the lookup is caught.
	 */
	public static String parseJSonItem(String code, JSONObject obj) {
		
		String lang = null;
		try {
			lang = obj.getString(code);
		} catch (Exception ex) {
			lang = null;
		}
		
		return lang;
	}
	
	public static ArrayList<SettingItem> getMonthes() {
		ArrayList<SettingItem> monthes = new ArrayList<SettingItem>();
		
		for (int i = 1; i <= 12; i++) {
			SettingItem item = new SettingItem();
			item.setSettingValue(Integer.toString(i));
			monthes.add(item);
		}
		
		return monthes;
		
	}
	
	public static ArrayList<SettingItem> getDays() {
		ArrayList<SettingItem> days = new ArrayList<SettingItem>();
		
		for (int i = 1; i <= 31; i++) {
			SettingItem item = new SettingItem();
			item.setSettingValue(Integer.toString(i));
			days.add(item);
		}
		
		return days;
		
	}
	
	/**
	 * Eleven items: the current year and the ten after it, so a current year Y yields Y through
	 * Y+10.
	 */
	public static ArrayList<SettingItem> getYears() {
		ArrayList<SettingItem> years = new ArrayList<SettingItem>();
		int currentYear =  Calendar.getInstance().get(Calendar.YEAR);
		int endYear = currentYear + 10;
		
		for (int i = currentYear; i <= endYear; i++) {
			SettingItem item = new SettingItem();
			item.setSettingValue(Integer.toString(i));
			years.add(item);
		}
		
		return years;
		
	}
	
	/**
	 * Maps a server error code name to a localized message. A null code, or a name that is not an
	 * ErrorCode constant, returns the fixed default text before the activity is used. A valid
	 * constant that the switch does not list also keeps that default.
	 */
	public static String getErrorMessage(String code, Activity parent) {
		
		String sError = "Вы не можете выполнить эту операцию в данный момент. Попробуйте позже. Приносим извинения за неудобство.";
		ErrorCode eCode;
		try {
			eCode = ErrorCode.valueOf(code);
		} catch (IllegalArgumentException | NullPointerException e) {
			return sError; // no name, or a name that is no ErrorCode, such as "InternalError"
		}
		// The parent's Application must be an ODPApplication, or this cast throws
		// ClassCastException.
		ODPApplication application = (ODPApplication) parent.getApplication();
		UILocalization uiLocalization = application.getUiLocalization();
		
		switch (eCode) {
		case SubscriberNotFound:
			sError = uiLocalization.getSubscriberNotExistsMessage();
			break;
		// Grouped cases share one text each: both secret-code errors, both already-exists errors,
		// both blacklist errors and both duplicate-autopayment errors.
		case SecretCodeNoValid:
		case SecretCodeWrong:
			sError = uiLocalization.getIncorrectSecurityCodeMessage();
			break;
		case SubscriberAlreadyExist:
		case NotUniqueValue:
			sError = uiLocalization.getNumberAlreadyExistsInDatabaseMessage();
			break;
		case NotUniqueBankCard:
			sError = uiLocalization.getCardBelongsToAnotherUserMessage();
			break;
		case BankCardExpDateNotValid:
			sError = uiLocalization.getInvalidExpirationDateMesage();
			break;
		case CTNNotExistInBilling:
			sError = uiLocalization.getCTNNotExistsInBillingMesssage();
			break; 
		case EOPCNoSMSNotification:
			sError = uiLocalization.getEOPCNoSMSNotificationMessage();
			break;
		case EOPCOldCard:
			sError = uiLocalization.getEOPCOldCardMessage();
			break;
		case EOPCTempBlockedCard:
			sError = uiLocalization.getEOPCTempBlockedCardMessage();
			break;
		case EOPCFullBlocked:
			sError = uiLocalization.getEOPCFullBlockedMessage();
			break;
		case EOPCCardLose:
			sError = uiLocalization.getEOPCCardLoseMessage();
			break;
		case EOPCCardStolen:
			sError = uiLocalization.getEOPCCardStolenMessage();
			break;
		case EOPCAnyError:
			sError = uiLocalization.getEOPCAnyErrorMessage();
			break;
		case CardNumberWrondCTN:
			sError = uiLocalization.getCardNumberWrondCTNMessage();
			break;
		case EOPCWrongCardNumber:
			sError = uiLocalization.getEOPCWrongCardNumber();
			break;
		case BankCardNotExistInEOPC:
			sError = uiLocalization.getBankCardNotExistInEOPCMessage();
			break;
		case SubscriberNeedConfirmSK:
			sError = uiLocalization.getSubscriberNeedConfirmSKMessage();
			break;
		case SubscriberTerminated:
			sError = uiLocalization.getSubscriberTerminatedMessage();
			break;
		case SubscriberOnPause:
			sError = uiLocalization.getSubscriberOnPauseMessage();
			break;
		case SubscriberBlocked:
			sError = uiLocalization.getSubscriberBlockedMessage();
			break;
		case SubscriberInBlackList:
		case SubscriberIPInBlackList:
			sError = uiLocalization.getSubscriberInBlackListMessage();
			break;
		case BankCardInBlackList:
			sError = uiLocalization.getBankCardInBlackListMessage();
			break;
		case BankCardInsufficientFunds:
			sError = uiLocalization.getBankCardInsufficientFunds();
			break;
		case EOPCWrongCardExpire:
			sError = uiLocalization.getEOPCWrongCardExpire();
			break;
		case TryCreateDoubleAutoPaymentByPeriod:
		case TryCreateDoubleAutoPaymentByBalance:
			sError = uiLocalization.getTryCreateDoubleAutoPaymentByBalance();
			break;
		case GlassFishResponseError:
			sError = uiLocalization.getGlassFishResponseError();
			break;
		case AmmountMustBeGreaterMessage:
			sError = uiLocalization.getAmountMustBeGreaterMessage();
			break;
		case AmmountMustBeLessMessage:
			sError = uiLocalization.getAmountMustBeLessMessage();
			break;
		case ESPPWrongPhoneNumber:
			sError = uiLocalization.getEsppWrongPhoneNumber();
		}
		
		
		return sError;
		
	}
	
	/**
	 * Returns an empty list with no header item in these cases: the response is null, its status
	 * is null or not "0", its value is empty, or decryption yields null or empty text.
	 */
	public static ArrayList<BankCard> getBankCards(ApiResponse response, String phoneNumber) {
		ArrayList<BankCard> cardsFromServer = new ArrayList<BankCard>();
		
		if (response != null) {
			
			String resultCode = response.getStatus();
			
			if (resultCode == null) 
				return cardsFromServer;
			
			if (resultCode.equals("0")) {
				String encodedValue = response.getValue();
				
				if (encodedValue == null || encodedValue.length() <= 0)
					return cardsFromServer;
				
				// The key part is the shared constant plus phoneNumber, so phoneNumber must match
				// the one used for encryption; otherwise decoding yields null.
				String decodedValue = Cryptography.decodeMessage(encodedValue, Cryptography.cryptKeyPartAndroid + phoneNumber, Cryptography.cryptIVAndroid);
				if (decodedValue == null || decodedValue.length() <= 0) 
					return cardsFromServer;
				
				try {
					// JSonArray for bankcards
					JSONArray jsonBankCards = new JSONArray(decodedValue);
					int iSize = jsonBankCards.length();
					
					for (int i = 0; i < iSize; i++) {
						JSONObject obj = jsonBankCards.getJSONObject(i);
						BankCard card = BankCard.createFromJsonObject(obj);
						cardsFromServer.add(card);
					}
					
				} catch (JSONException e) {
					// A malformed array or element ends the loop; cards added before the failure
					// stay in the returned list.
					e.printStackTrace();
				}
						
			} // is OK result code
		} // we have answer
		
		return cardsFromServer;
		
	}
	
	
	/**
	 * Same flow as getBankCards, but the list always starts with a header item. On every failure
	 * path it therefore still holds one element, and real autopayments start at index 1.
	 * TextUtils.isEmpty also rejects an empty status.
	 */
	public static ArrayList<AutoPayment> getAutopayments(ApiResponse response, String phoneNumber) {
		ArrayList<AutoPayment> autoPaymentsFromServer = new ArrayList<AutoPayment>();
		AutoPayment p = new AutoPayment();
		p.setIsHeader(true);
		autoPaymentsFromServer.add(p);
		
		if (response != null) {
			
			String resultCode = response.getStatus();
			
			if (TextUtils.isEmpty(resultCode)) 
				return autoPaymentsFromServer;
			
			if (resultCode.equals("0")) {
				String encodedValue = response.getValue();
				
				if (encodedValue == null || encodedValue.length() <= 0)
					return autoPaymentsFromServer;
				
				String decodedValue = Cryptography.decodeMessage(encodedValue, Cryptography.cryptKeyPartAndroid + phoneNumber, Cryptography.cryptIVAndroid);
				if (decodedValue == null || decodedValue.length() <= 0) 
					return autoPaymentsFromServer;
				
				try {
					// JSonArray for autopayments
					JSONArray jsonAutoPayments = new JSONArray(decodedValue);
					int iSize = jsonAutoPayments.length();
					
					// Any exception during parsing, including one from
					// AutoPayment.createFromJsonObject, is swallowed below, and the items added so
					// far are returned.
					for (int i = 0; i < iSize; i++) {
						JSONObject obj = jsonAutoPayments.getJSONObject(i);
						AutoPayment card = AutoPayment.createFromJsonObject(obj);
						autoPaymentsFromServer.add(card);
					}
					
				} catch (Exception e) {
				}
						
			} // is OK result code
		} // we have answer
		
		return autoPaymentsFromServer;
		
	}
	
	/**
	 * Mirror of getAutopayments for Payment objects. A header comes first, then the decrypted
	 * payments; a failure returns only the header, or the header plus the payments parsed before
	 * the error.
	 */
	public static ArrayList<Payment> getPayments(ApiResponse response, String phoneNumber) {
		
		ArrayList<Payment> paymentsFromServer = new ArrayList<Payment>();
		Payment p = new Payment();
		p.setIsHeader(true);
		paymentsFromServer.add(p);
		
		if (response != null) {
			
			String resultCode = response.getStatus();
			
			if (TextUtils.isEmpty(resultCode)) 
				return paymentsFromServer;
			
			if (resultCode.equals("0")) {
				String encodedValue = response.getValue();
				
				if (encodedValue == null || encodedValue.length() <= 0)
					return paymentsFromServer;
				
				String decodedValue = Cryptography.decodeMessage(encodedValue, Cryptography.cryptKeyPartAndroid + phoneNumber, Cryptography.cryptIVAndroid);
				if (decodedValue == null || decodedValue.length() <= 0) 
					return paymentsFromServer;
				
				try {
					// JSonArray for payments
					JSONArray jsonAutoPayments = new JSONArray(decodedValue);
					int iSize = jsonAutoPayments.length();
					
					for (int i = 0; i < iSize; i++) {
						JSONObject obj = jsonAutoPayments.getJSONObject(i);
						Payment card = Payment.createFromJsonObject(obj);
						paymentsFromServer.add(card);
					}
					
				} catch (Exception e) {
				}
						
			} // is OK result code
		} // we have answer
		
		return paymentsFromServer;	
	}
	
	/**
	 * Codes 0, 1 and 9 map to added, confirmed and deleted; any other code gives an empty string.
	 */
	public static String GetPaymentStatusName(int PS, UILocalization uiLocalization) {

		String sStatus = "";

		switch (PS) {
		case 0:
			sStatus = uiLocalization.getPaymentStatusAdded();
			break;
		case 1:
			sStatus = uiLocalization.getPaymentStatusConfirmed();
			break;
		case 9:
			sStatus = uiLocalization.getPaymentStatusDeleted();
			break;
		}

		return sStatus;
	}
	
	/**
	 * Autopayments get the recycle icon whatever their status. Otherwise status 1 gets the check
	 * icon and every other status the attention icon.
	 */
	public static int getPaymentStatusIcon(int PS, boolean isAutoPayment) {
		
		int iResourceId = R.drawable.ic_parus_attention;
		
		if (isAutoPayment)
			return R.drawable.ic_parus_recycle;
		
		switch (PS) {
		case 1:
			// completed
			iResourceId = R.drawable.ic_parus_check;
			break;
		}
		
		
		return iResourceId;
	}
	
	/**
	 * Keeps the first six and last four characters with six asterisks between; null and strings
	 * shorter than 12 are returned unchanged. "1234567890123456" becomes "123456******3456". Every
	 * input of 12 or more characters yields 16 characters.
	 */
	public static String hideBankCard(String BC) {
		if (BC == null) {
			return BC;
		}
		if (BC.length() < 12) {
			return BC;
		}
		
		int iStop = BC.length();
		return BC.substring(0, 6) +"******"+ BC.substring(iStop - 4, iStop);
	}
	
	/**
	 * Status 0 gives added, 1 active and 2 paused; any other value keeps the deleted text.
	 */
	public static String GetAutopaymentStatus(int statusId, UILocalization uiLocalization) {
		
		String sResult = uiLocalization.getAutopaymentStatusDeleted();
				
		switch (statusId) {
		case 0:
			sResult = uiLocalization.getAutopaymentStatusAdded();
			break;
		case 1:
			sResult = uiLocalization.getAutopaymentStatusActive();
			break;
		case 2:
			sResult = uiLocalization.getAutopaymentStatusPaused();
			break;
		}
		
		return sResult;
	}
	
	/**
	 * Maps 1 to monthly, 2 to weekly, 3 to periodal and 4 to delayed; any other value returns
	 * null.
	 */
	public static String getPeriodicalType(int i, UILocalization uiTexts) {
		String result = null;
		
		switch (i) {
		case 1:
			result = uiTexts.getMonthlyAutopayment();
			break;
		case 2:
			result = uiTexts.getWeeklyAutopayment();
			break;
		case 3:
			result = uiTexts.getPeriodalAutopayment();
			break;	
		case 4:
			result = uiTexts.getDelayedAutopayment();
			break;		
		}
		
		return result;
	}
	
	/**
	 * Type 0 is threshold-based, and 1 and 4 give the same texts getPeriodicalType would. Every
	 * other value is delegated to it, so 2 and 3 give weekly and periodal text and unknown values
	 * give null.
	 */
	public static String getAutopyamentType(int i, UILocalization uiTexts) {
		String result = null;	
		
		switch (i) {
		case 0:
			result = uiTexts.getByThreeshold();
			break;		
		case 1:
			result = uiTexts.getMonthlyAutopayment();
			break;	
		case 4:
			result = uiTexts.getDelayedAutopayment();
			break;		
		default:
			result = getPeriodicalType(i, uiTexts);
		}
		
		return result;
	}
	
	/**
	 * Only result code "0" counts as success; resultCode must not be null.
	 */
	public static String getPaymentTitle(String resultCode, UILocalization uiTexts) {
		
		if (resultCode.equalsIgnoreCase("0"))
			return uiTexts.getPaymentSuccededTitle();
		else
			return uiTexts.getPaymentErrorTitle();
		
	}
	
	/**
	 * errorCode is read only when resultCode is not "0", and must then be non-null. It is compared
	 * case-insensitively with raw names rather than ErrorCode constants, and an unmatched code
	 * gives the internal error text.
	 */
	public static String getPaymentMessage(String resultCode, String errorCode, UILocalization uiTexts) {
		
		if (resultCode.equalsIgnoreCase("0"))
			return uiTexts.getPaymentSuccessDescription();
		else if (errorCode.equalsIgnoreCase("AmountMustBeGreaterMessage"))
			return uiTexts.getAmountMustBeGreaterError();
		else if (errorCode.equalsIgnoreCase("AmountMustBeLessMessage"))
			return uiTexts.getAmountMustBeLessError();
		else if (errorCode.equalsIgnoreCase("BankCardOwnerWrong"))
			return uiTexts.getBankCardOwnerWrong();
		else if (errorCode.equalsIgnoreCase("SubscriberNotActive"))
			return uiTexts.getSubscriberNotActive();
		else if (errorCode.equalsIgnoreCase("BankCardNotFound"))
			return uiTexts.getBankCardNotFound();
		else if (errorCode.equalsIgnoreCase("BankCardInsufficientFunds"))
			return uiTexts.getBankCardInsufficientFunds();
		else if (errorCode.equalsIgnoreCase("SubscriberOnPause"))
			return uiTexts.getSubscriberOnPause();
		else 
			return uiTexts.getInternalError();
		
	}
	
}
