/*
 * Builds a display snapshot of one subscriber from a SubscriberData, all in the constructor. It
 * copies the name, phone number, current tariff title and core balance, keeps only the non-core
 * balances, and sorts services into available tariffs, available services and enabled services.
 * Every getter returns the field itself, so callers share these lists with this object. The static
 * findCardByBalance maps a balance's semicolon-separated B-numbers to operator menu cards, and SOC
 * matches take precedence over service matches. With a null SubscriberData, the strings stay empty
 * and every list stays empty.
 */
package com.evsario.odp.cabinet;

import android.text.TextUtils;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.log.L;
import com.evsario.ussdmenu.data.CardItem;
import com.evsario.ussdmenu.data.CommandGroupItem;
import com.evsario.ussdmenu.data.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class UserInfo {
	/**
	 * The string fields start as "" so a getter returns an empty string when its source part is
	 * missing. It can still return null if the source itself returns null.
	 */
	private String name = "";
	private String currentTarif = "";
	private String phoneNumber = "";
	private String balanceCore = "";
	private boolean balanceCoreIsLow = false;
	private SubscriberData subscriberData = null;
	
	private ArrayList<Accumulator> accumulators;
	private ArrayList<Service> servicesAll;
	private ArrayList<Service> servicesEnabled;
	private ArrayList<Service> servicesAvailable;
	private ArrayList<Service> tarifsAvailable;
	private ArrayList<Balance> balances;
	
	public UserInfo(SubscriberData subscriberData) {
		this.subscriberData = subscriberData;
		prepare();
	}
	
	/**
	 * The lists are created before the null check, so no getter returns a null list even when
	 * subscriberData is null.
	 */
	private void prepare() {
		balances = new ArrayList<>();
		accumulators = new ArrayList<>();
		servicesAll = new ArrayList<>();
		servicesEnabled = new ArrayList<>();
		servicesAvailable = new ArrayList<>();
		tarifsAvailable = new ArrayList<>();
		
		L.e("btj:..........................................................");
		
		if(subscriberData != null) {
			L.e("btj: subscriberData != null");
			if(subscriberData.account != null) {
				// The phone number comes from the static UserAccount.getMSISDN(), not from the
				// account object. It is read only when an account is present.
				phoneNumber = UserAccount.getMSISDN();
				name = subscriberData.account.getSubscriber();
				
				L.e("btj: subscriberData.account != null");
			}
			
			Service currTP = subscriberData.getTP();

			if(currTP != null) {
				currentTarif = currTP.getTitle();
				
				L.e("btj: currTP != null");
			}
			
			Balance coreBalace = subscriberData.getCoreBalace();
			if(coreBalace != null) {
				balanceCoreIsLow = coreBalace.isLow();
				// This trim requires getValue() to be non-null.
				balanceCore = coreBalace.getValue().trim();
				
				L.e("btj: coreBalace != null");
			}
			
			if(subscriberData.balances != null) {
				for(int ii=0; ii<subscriberData.balances.size(); ii++) {
					Balance balance = subscriberData.balances.get(ii);
					
					// The core balance is already exposed through balanceCore and
					// balanceCoreIsLow, so it is left out of this list.
					if(!balance.isCore()) {
						balances.add(balance);
					}
				}
				
				L.e("btj: subscriberData.balances.size(): " + subscriberData.balances.size());
			}
			
			if(subscriberData.accumulators != null) {
				// This replaces the empty list with the subscriber's own list by reference, so any
				// change made through getAccumulators also affects subscriberData.accumulators.
				accumulators = subscriberData.accumulators;
				
				L.e("btj: subscriberData.accumulators.size(): " + subscriberData.accumulators.size());
			}
			
			if(subscriberData.services != null) {
				L.e("btj: subscriberData.services.size(): " + subscriberData.services.size());
				
				for(int ii=0; ii<subscriberData.services.size(); ii++) {
					Service service = subscriberData.services.get(ii);
					
					// A tariff plan is kept only when it is enabled; disabled plans appear in no
					// list. A non-plan service goes to servicesAvailable only if it is enabled and
					// not on. Anything else goes to servicesEnabled, for example enabled with on,
					// or not enabled at all.
					if(service.isTP()) {
						if(service.isEnabled()) {
							tarifsAvailable.add(service);
						}
					} else {
						if(service.isEnabled() && !service.isOn()) {
							servicesAvailable.add(service);
						} else {
							servicesEnabled.add(service);
						}
					}
				}
			}
			
			L.e("btj:..........................................................");
			L.e("btj: balances.size(): " + balances.size());
			L.e("btj: accumulators.size(): " + accumulators.size());
			L.e("btj: tarifsAvailable.size(): " + tarifsAvailable.size());
			L.e("btj: servicesAvailable.size(): " + servicesAvailable.size());
			L.e("btj: servicesEnabled.size(): " + servicesEnabled.size());
			L.e("btj:..........................................................");
		}
	}
	
	public String getName() {
		return name;
	}
	
	public String getCurrentTarif() {
		return currentTarif;
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getBalanceCore() {
		return balanceCore;
	}
	
	public boolean getBalanceCoreIsLow() {
		return balanceCoreIsLow;
	}
	
	public ArrayList<Accumulator> getAccumulators() {
		return accumulators;
	}

	public ArrayList<Service> getServicesAvailable() {
		return servicesAvailable;
	}

	public ArrayList<Service> getServicesEnabled() {
		return servicesEnabled;
	}

	public ArrayList<Service> getTarifsAvailable() {
		return tarifsAvailable;
	}

	public ArrayList<Balance> getBalances() {
		return balances;
	}

	/**
	 * Returns null when the balance has no B-numbers; otherwise it returns a list that may be
	 * empty. balanceItem must not be null.
	 */
	public static ArrayList<CardItem> findCardByBalance(Balance balanceItem) {
		ArrayList<CardItem> cards = null;
		
		if(!TextUtils.isEmpty(balanceItem.getBNumbers())) {
			String[] bNumbers = balanceItem.getBNumbers().split(";");
			
			ArrayList<CardItem> cardItemssBySocs = new ArrayList<>();
			ArrayList<CardItem> cardItemssByServices = new ArrayList<>();
			List<CardItem> cardItems = null;
			MenuItem menuItem;
			ArrayList<CommandGroupItem> commandGroupItems = new ArrayList<>();
			
			// Without an operator there are no command groups to search, so the result is an empty
			// list.
			if(ODPApplication.getInstance().getOperator() != null) {
				cardItems = ODPApplication.getInstance().getOperator().getCards();
				
				for(int ii=0; ii<cardItems.size(); ii++) {
					CardItem menuCardItem = cardItems.get(ii);
					
					// Only the direct children of each card are inspected, not deeper menu levels.
					for(int jj=0; jj<menuCardItem.getItemsCount(); jj++) {
						menuItem = menuCardItem.getItemByPosition(jj);
						if(menuItem instanceof CommandGroupItem) {
							commandGroupItems.add((CommandGroupItem) menuItem);
						}
					}
				}
			}
			
			for(int ii=0; ii<bNumbers.length; ii++) {
				for(int jj=0; jj<commandGroupItems.size(); jj++) {
					CommandGroupItem commandGroupItem = commandGroupItems.get(jj);
					
					if(commandGroupItem.getSOC() != null) {
						String soc = commandGroupItem.getSOC().toString();
						// On a SOC match, the break ends the search for this B-number. The same
						// group's service is then not checked, and neither are later groups.
						// Service matches found in earlier groups are still kept.
						if(soc.equalsIgnoreCase(bNumbers[ii])) {
							// The parent of a command group must be a CardItem, or this cast
							// fails. The same card can be added once per matching B-number.
							cardItemssBySocs.add((CardItem)commandGroupItem.getParent());
							
							break;
						}
					}
					
					if(commandGroupItem.getService() != null) {
						String service = commandGroupItem.getService().toString();
						if(service.equalsIgnoreCase(bNumbers[ii])) {
							cardItemssByServices.add((CardItem)commandGroupItem.getParent());
						}
					}
				}
			}
			
			// Any SOC match discards all service matches. For example, with "A;B", where A matches
			// a SOC in card X and B matches a service in card Y, the result is [X].
			cards = cardItemssBySocs.size() > 0 ? cardItemssBySocs : cardItemssByServices;
		}
		
		return cards;
	}
}
