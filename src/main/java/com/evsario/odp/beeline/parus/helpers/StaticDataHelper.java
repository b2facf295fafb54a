/*
 * Builds the two-level navigation menu: four top-level entries, each mapped in a HashMap to a list
 * of child entries. Each child carries its label from the application's UILocalization and the
 * name of the fragment to show. The caller owns both collections and the method fills them in
 * place only when either is empty, so repeated calls keep the same item instances. Labels and the
 * pause-or-restart choice come from the ODPApplication state at the moment of the build.
 */
package com.evsario.odp.beeline.parus.helpers;

import android.app.Activity;
import android.content.res.Resources;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.parus.models.ParusMenuItem;
import com.evsario.odp.beeline.parus.models.Payment;
import com.evsario.odp.beeline.parus.models.Subscriber;
import com.evsario.odp.beeline.parus.models.UILocalization;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class StaticDataHelper {
    
    /**
     * The Activity's Application must be an ODPApplication, or the cast throws ClassCastException;
     * both the localization and the subscriber are taken from it.
     */
    public static void RebuildBuildMenuItems(ArrayList<ParusMenuItem> parusMenuItem, HashMap<ParusMenuItem, List<ParusMenuItem>> menuItemChild, Activity context) {
        
        ODPApplication _app = (ODPApplication) context.getApplication();
        
        UILocalization localization = _app.getUiLocalization();
        
        Subscriber subscriber = _app.getSubscriber();
        // Builds only when either collection is empty. When both already hold entries the call
        // changes nothing, so labels from the earlier build, including the pause or restart
        // choice, stay until a caller empties one of them.
        if (parusMenuItem.size() == 0 || menuItemChild.size() == 0) {
            // Both are cleared because one may be non-empty while the other is empty; building
            // into a leftover list would append a second set of top-level items and shift the
            // get(0) to get(3) lookups below.
            parusMenuItem.clear();
            menuItemChild.clear();
            
            // The order of these four adds fixes indices 0 to 3 used as map keys below: payments,
            // autopayments, bank cards, services.
            parusMenuItem.add(new ParusMenuItem(localization.getPayments()));
            parusMenuItem.add(new ParusMenuItem(localization.getAutopayments()));
            parusMenuItem.add(new ParusMenuItem(localization.getManageBankCards()));
            parusMenuItem.add(new ParusMenuItem(localization.getManageServices()));

            // create item for first menu
            ArrayList<ParusMenuItem> payments = new ArrayList<ParusMenuItem>();
            ParusMenuItem pItem = new ParusMenuItem(localization.getOneTimePayment());
            pItem.setFragmentName("PaymentPayFragment");
            payments.add(pItem);
            // The payment-history label is used twice, here and under autopayments; the two items
            // differ only by fragment name.
            pItem = new ParusMenuItem(localization.getPaymentHistory());
            pItem.setFragmentName("PaymentHistorySearchFragment");
            payments.add(pItem);
            
            // ParusMenuItem does not override equals or hashCode, so the map matches keys by
            // identity: a child list is found only with the very instance stored in parusMenuItem,
            // not with another item holding the same text.
            menuItemChild.put(parusMenuItem.get(0), payments);

            // create item for second menu
            ArrayList<ParusMenuItem> autoPayments = new ArrayList<ParusMenuItem>();
            pItem = new ParusMenuItem(localization.getCreateNewAutopayment());
            pItem.setFragmentName("CreateAutopaymentFragment");
            autoPayments.add(pItem);

            pItem = new ParusMenuItem(localization.getAutopaymentList());
            pItem.setFragmentName("AutopaymentListFragment");
            autoPayments.add(pItem);

            pItem = new ParusMenuItem(localization.getPaymentHistory());
            pItem.setFragmentName("AutopaymentHistoryFragment");
            autoPayments.add(pItem);

            pItem = new ParusMenuItem(localization.getDeleteAutopayment());
            pItem.setFragmentName("DeleteAutopaymentFragment");
            autoPayments.add(pItem);

            pItem = new ParusMenuItem(localization.getPauseAutopayment());
            pItem.setFragmentName("PauseAutopaymentFragment");
            autoPayments.add(pItem);
            
            menuItemChild.put(parusMenuItem.get(1), autoPayments);
            
            // create item for third item
            ArrayList<ParusMenuItem> bankCards = new ArrayList<ParusMenuItem>();

            pItem = new ParusMenuItem(localization.getCheckoutBalance());
            pItem.setFragmentName("CheckoutBalanceFragment");
            bankCards.add(pItem);
            
            pItem = new ParusMenuItem(localization.getAddNewBankCard());
            pItem.setFragmentName("AddNewBankCardFragment");
            bankCards.add(pItem);
            
            pItem = new ParusMenuItem(localization.getUnregisterCard());
            pItem.setFragmentName("UnregisterCardFragment");
            bankCards.add(pItem);
            
            pItem = new ParusMenuItem(localization.getChooseDefaultBankCard());
            pItem.setFragmentName("ChooseDefaultBankCardFragment");
            bankCards.add(pItem);
            
            pItem = new ParusMenuItem(localization.getCardList());
            pItem.setFragmentName("CardListFragment");
            bankCards.add(pItem);
            menuItemChild.put(parusMenuItem.get(2), bankCards);
            
            // create item for fourth menu item
            ArrayList<ParusMenuItem> manageServices = new ArrayList<ParusMenuItem>();

            pItem = new ParusMenuItem(localization.getSubscriberDetails());
            pItem.setFragmentName("SubscriberDetailsFragment");
            manageServices.add(pItem);
            
            // Both branches open the same PauseServiceFragment; only the label follows the
            // subscriber status read at build time.
            ParusMenuItem pauseService = null;
            
            // status "P" means the service is paused, so offer to restart it
            if (!subscriber.getStatusID().equals("P")) {
                pauseService = new ParusMenuItem(localization.getPauseService());
            } else {
                pauseService = new ParusMenuItem(localization.getRestartService());
            }
            pauseService.setFragmentName("PauseServiceFragment");
            // This and the deregister entry are the only items set to not selectable; every other
            // item keeps ParusMenuItem's default of true.
            pauseService.setIsSelectable(false);
            manageServices.add(pauseService);
            
            pItem = new ParusMenuItem(localization.getChangeMainCode());
            pItem.setFragmentName("ChangeMainCodeFragment");
            manageServices.add(pItem);
            
            pItem = new ParusMenuItem(localization.getChangeLanguage());
            pItem.setFragmentName("ChangeLanguageFragment");
            manageServices.add(pItem);

            ParusMenuItem deregisterService = new ParusMenuItem(localization.getDeregisterFromService());
            deregisterService.setFragmentName("DeregisterFromServiceFragment");
            deregisterService.setIsSelectable(false);
            manageServices.add(deregisterService);
            
            menuItemChild.put(parusMenuItem.get(3), manageServices);
            
        }
    }

    private static ArrayList<ParusMenuItem> getMenuItems(int menuItemArrayResourceId, int menuItemFragmentNamesResourceId, Resources resources) {
        ArrayList<ParusMenuItem> menuItems = new ArrayList<ParusMenuItem>();
        
        ArrayList<String> staticData = new ArrayList<String>();
        
        String[] static_data = resources.getStringArray(menuItemArrayResourceId);
        
        String[] fragment_names = resources.getStringArray(menuItemFragmentNamesResourceId);

        ParusMenuItem item = null;
        
        int size = static_data.length;
        
        for(int i = 0; i < size; i++) {
            item = new ParusMenuItem(static_data[i]);
            item.setFragmentName(fragment_names[i]);
            menuItems.add(item);
        }
        
        return menuItems;
    }

    public static ArrayList<Payment> GetPaymentHistory(Date fromDate,
            Date toDate, double froumAmount, double toAmount) {
        return new ArrayList<Payment>();
    }
    
}
