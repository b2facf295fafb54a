/*
 * Holds a flat set of independent String properties. Each property lives in its own private field
 * and is reached through one public getter and one public setter. Each accessor reads or writes
 * only its own field, so properties share no state and setters can be called in any order. A new
 * instance has every field null. A caller fills in the values it needs through the setters and
 * reads them back through the getters, getting null for anything never set. Values pass through
 * unchanged: nothing is validated, trimmed, defaulted or converted.
 */
package com.evsario.odp.beeline.parus.models;

/**
 * No constructor is declared, so Java supplies a public no-argument one that leaves all fields
 * null. The class extends only Object and implements no interfaces, so equals and hashCode compare
 * identity, not contents: two instances holding the same strings are not equal, and a map keyed by
 * one of them finds only that same object. Because toString is inherited from Object, printing an
 * instance shows the class name and a hash, never any stored value. It is not Serializable, so
 * ObjectOutputStream would throw NotSerializableException.
 */
public class UILocalization {

    /**
     * Returns the stored reference exactly as set, or null if setMondayShortName has not been
     * called. Each day name has its own field, with no array or map behind them, so there is no
     * lookup by weekday index. A caller that maps a day number to a name has to pick the matching
     * getter itself.
     */
    public String getMondayShortName() {
        return _mondayShortName;
    }
    /**
     * Stores the argument as given; null and the empty string are both accepted. The new value
     * replaces the previous one, and a later call replaces it again.
     */
    public void setMondayShortName(String value) {
        this._mondayShortName = value;
    }

    /**
     * Setting this value leaves Monday and every other day field as they were; no method writes
     * more than one field.
     */
    public String getTuesdayShortName() {
        return _tuesdayShortName;
    }
    public void setTuesdayShortName(String value) {
        this._tuesdayShortName = value;
    }

    /**
     * The seven day accessors are not in weekday order: Wednesday and Thursday are declared much
     * further down. To confirm that all seven exist, search by name rather than scanning this
     * block.
     */
    public String getFridayShortName() {
        return _fridayShortName;
    }
    /**
     * Returns void like every setter here, so calls cannot be chained builder-style; each
     * assignment is its own statement.
     */
    public void setFridayShortName(String value) {
        this._fridayShortName = value;
    }

    public String getSaturdayShortName() {
        return _saturdayShortName;
    }
    public void setSaturdayShortName(String value) {
        this._saturdayShortName = value;
    }

    public String getSundayShortName() {
        return _sundayShortName;
    }
    public void setSundayShortName(String value) {
        this._sundayShortName = value;
    }

    /**
     * Under the usual JavaBeans naming rule, this getter and setCreate together form a property
     * named create. The getter has no side effects, so calling it repeatedly is harmless.
     */
    public String getCreate() {
        return _create;
    }
    public void setCreate(String value) {
        this._create = value;
    }

    /**
     * The yes and no values sit in unrelated fields, and nothing checks that both are set. Filling
     * only one leaves the other null.
     */
    public String getYes() {
        return _yes;
    }
    public void setYes(String value) {
        this._yes = value;
    }

    public String getNo() {
        return _no;
    }
    public void setNo(String value) {
        this._no = value;
    }

    /**
     * Returns null until set. Nothing in this class falls back to another property, such as name,
     * when this one is missing.
     */
    public String getNameRequiredMessage() {
        return _nameRequiredMessage;
    }
    public void setNameRequiredMessage(String value) {
        this._nameRequiredMessage = value;
    }

    /**
     * This field is separate from amountMustBeLessError, declared much later. Populating one
     * leaves the other null, so a loader that fills only one name will see null from the other
     * getter.
     */
    public String getAmountMustBeLessMessage() {
        return _amountMustBeLessMessage;
    }
    public void setAmountMustBeLessMessage(String value) {
        this._amountMustBeLessMessage = value;
    }

    /**
     * Paired in the same way with amountMustBeGreaterError further down: two fields, two accessor
     * pairs, no link between them.
     */
    public String getAmountMustBeGreaterMessage() {
        return _amountMustBeGreaterMessage;
    }
    public void setAmountMustBeGreaterMessage(String value) {
        this._amountMustBeGreaterMessage = value;
    }

    /**
     * Property names are case-sensitive, and this one spells AutoPayment with a capital P while
     * many others use Autopayment. Any code that matches properties by exact name must use the
     * capitalisation shown here.
     */
    public String getChooseAutoPaymentToDelete() {
        return _chooseAutoPaymentToDelete;
    }
    public void setChooseAutoPaymentToDelete(String value) {
        this._chooseAutoPaymentToDelete = value;
    }

    /**
     * Uses the same capital-P spelling as the delete variant above, unlike pauseAutopayment and
     * putAutopaymentIntoPause further down.
     */
    public String getChooseAutoPaymentToPause() {
        return _chooseAutoPaymentToPause;
    }
    public void setChooseAutoPaymentToPause(String value) {
        this._chooseAutoPaymentToPause = value;
    }

    /**
     * Independent of the homePage and back properties; setting one of them does not fill this.
     */
    public String getBackToHomePage() {
        return _backToHomePage;
    }
    public void setBackToHomePage(String value) {
        this._backToHomePage = value;
    }

    public String getDeleteTemplate() {
        return _deleteTemplate;
    }
    public void setDeleteTemplate(String value) {
        this._deleteTemplate = value;
    }

    public String getHomePage() {
        return _homePage;
    }
    public void setHomePage(String value) {
        this._homePage = value;
    }

    public String getYouRequiredNotExistingPage() {
        return _youRequiredNotExistingPage;
    }
    public void setYouRequiredNotExistingPage(String value) {
        this._youRequiredNotExistingPage = value;
    }

    /**
     * payments and autopayments, the next pair, are separate fields. Neither is derived from the
     * other.
     */
    public String getPayments() {
        return _payments;
    }
    public void setPayments(String value) {
        this._payments = value;
    }

    /**
     * The plural autopayments is a different property from the singular autopayment declared
     * further down. The names differ by one letter and the two values never affect each other.
     */
    public String getAutopayments() {
        return _autopayments;
    }
    public void setAutopayments(String value) {
        this._autopayments = value;
    }

    public String getTemplates() {
        return _templates;
    }
    public void setTemplates(String value) {
        this._templates = value;
    }

    public String getExit() {
        return _exit;
    }
    public void setExit(String value) {
        this._exit = value;
    }

    /**
     * deleteAutopayment, deletingAutopayment and deletingAutoPayment are three separate fields.
     * Each needs its own setter call to hold a value.
     */
    public String getDeleteAutopayment() {
        return _deleteAutopayment;
    }
    public void setDeleteAutopayment(String value) {
        this._deleteAutopayment = value;
    }

    /**
     * Independent of deleteBankCard and deregisterFromService; nothing maps one to another.
     */
    public String getUnregisterCard() {
        return _unregisterCard;
    }
    public void setUnregisterCard(String value) {
        this._unregisterCard = value;
    }

    /**
     * A plain String, not a collection. Despite the List in the name it holds a single text value
     * and nothing here adds or removes elements.
     */
    public String getTemplateList() {
        return _templateList;
    }
    public void setTemplateList(String value) {
        this._templateList = value;
    }

    public String getPauseService() {
        return _pauseService;
    }
    public void setPauseService(String value) {
        this._pauseService = value;
    }

    public String getChangeMainCode() {
        return _changeMainCode;
    }
    public void setChangeMainCode(String value) {
        this._changeMainCode = value;
    }

    public String getPerformPayment() {
        return _performPayment;
    }
    public void setPerformPayment(String value) {
        this._performPayment = value;
    }

    /**
     * Separate from bankCard, bankCardList and bankCardNumber. The short name is not produced by
     * shortening any of them; it is simply whatever was last set.
     */
    public String getBankCardShortName() {
        return _bankCardShortName;
    }
    public void setBankCardShortName(String value) {
        this._bankCardShortName = value;
    }

    /**
     * With the JavaBeans rule, get is removed and the first letter is lowercased unless the first
     * two letters are both capitals. OK keeps its case, so this pair forms a property named OK.
     * The backing field is spelled _oK, which tools that map fields directly by name would see as
     * oK.
     */
    public String getOK() {
        return _oK;
    }
    public void setOK(String value) {
        this._oK = value;
    }

    /**
     * signInUser and signIn, the next pair, are distinct properties, so a value set on one is not
     * visible through the other.
     */
    public String getSignInUser() {
        return _signInUser;
    }
    public void setSignInUser(String value) {
        this._signInUser = value;
    }

    public String getSignIn() {
        return _signIn;
    }
    public void setSignIn(String value) {
        this._signIn = value;
    }

    public String getChooseBankCard() {
        return _chooseBankCard;
    }
    public void setChooseBankCard(String value) {
        this._chooseBankCard = value;
    }

    /**
     * After get is removed, ChooseBCToViewBalance starts with C followed by lowercase h. The usual
     * rule therefore lowercases it to the property name chooseBCToViewBalance, and the capital BC
     * in the middle is kept.
     */
    public String getChooseBCToViewBalance() {
        return _chooseBCToViewBalance;
    }
    public void setChooseBCToViewBalance(String value) {
        this._chooseBCToViewBalance = value;
    }

    /**
     * Separate from youCannotPerformThisOperationMessage and youCannotPerformPaymentMessage
     * declared later. The three hold unrelated values.
     */
    public String getOperationCannotBeProceededMessage() {
        return _operationCannotBeProceededMessage;
    }
    public void setOperationCannotBeProceededMessage(String value) {
        this._operationCannotBeProceededMessage = value;
    }

    /**
     * cannotCheckBalance, checkingBalance and checkoutBalance are three independent fields. None
     * is computed from another.
     */
    public String getCannotCheckBalance() {
        return _cannotCheckBalance;
    }
    public void setCannotCheckBalance(String value) {
        this._cannotCheckBalance = value;
    }

    /**
     * Returns exactly what setWaitTemporaryPassword stored, with no placeholder substitution.
     */
    public String getWaitTemporaryPassword() {
        return _waitTemporaryPassword;
    }
    public void setWaitTemporaryPassword(String value) {
        this._waitTemporaryPassword = value;
    }

    public String getCheckingBalance() {
        return _checkingBalance;
    }
    public void setCheckingBalance(String value) {
        this._checkingBalance = value;
    }

    public String getBankCard() {
        return _bankCard;
    }
    public void setBankCard(String value) {
        this._bankCard = value;
    }

    public String getSubscriberDetails() {
        return _subscriberDetails;
    }
    public void setSubscriberDetails(String value) {
        this._subscriberDetails = value;
    }

    /**
     * Typed as String like every field here, so nothing parses, formats or checks it as a date.
     */
    public String getSubscriberRegisteredDate() {
        return _subscriberRegisteredDate;
    }
    public void setSubscriberRegisteredDate(String value) {
        this._subscriberRegisteredDate = value;
    }

    /**
     * A single cancel value shared by every caller holding this instance; there is no per-screen
     * variant.
     */
    public String getCancel() {
        return _cancel;
    }
    public void setCancel(String value) {
        this._cancel = value;
    }

    public String getManageTemplates() {
        return _manageTemplates;
    }
    public void setManageTemplates(String value) {
        this._manageTemplates = value;
    }

    /**
     * createTemplate, creatingTemplate and addNewTemplate are three different properties, each set
     * separately.
     */
    public String getCreateTemplate() {
        return _createTemplate;
    }
    public void setCreateTemplate(String value) {
        this._createTemplate = value;
    }

    public String getManageBankCards() {
        return _manageBankCards;
    }
    public void setManageBankCards(String value) {
        this._manageBankCards = value;
    }

    public String getTemplateDetails() {
        return _templateDetails;
    }
    public void setTemplateDetails(String value) {
        this._templateDetails = value;
    }

    public String getManageServices() {
        return _manageServices;
    }
    public void setManageServices(String value) {
        this._manageServices = value;
    }

    public String getSubscribeToService() {
        return _subscribeToService;
    }
    public void setSubscribeToService(String value) {
        this._subscribeToService = value;
    }

    /**
     * Separate from specifyNewPassword, confirmNewPassword and specifyCurrentPassword. The class
     * does not compare or link any of them.
     */
    public String getChangingPassword() {
        return _changingPassword;
    }
    public void setChangingPassword(String value) {
        this._changingPassword = value;
    }

    public String getSpecifyNewPassword() {
        return _specifyNewPassword;
    }
    public void setSpecifyNewPassword(String value) {
        this._specifyNewPassword = value;
    }

    public String getConfirmNewPassword() {
        return _confirmNewPassword;
    }
    public void setConfirmNewPassword(String value) {
        this._confirmNewPassword = value;
    }

    /**
     * The singular form, distinct from autopayments above.
     */
    public String getAutopayment() {
        return _autopayment;
    }
    public void setAutopayment(String value) {
        this._autopayment = value;
    }

    /**
     * bankCardList here and cardList further down are separate properties, though their names
     * overlap.
     */
    public String getBankCardList() {
        return _bankCardList;
    }
    public void setBankCardList(String value) {
        this._bankCardList = value;
    }

    /**
     * paymentNumber and paymentID, declared later, are independent fields; neither is derived from
     * the other.
     */
    public String getPaymentNumber() {
        return _paymentNumber;
    }
    public void setPaymentNumber(String value) {
        this._paymentNumber = value;
    }

    /**
     * Typed as String, so no numeric parsing or range check happens here; amountFrom and amountTo
     * are separate fields again.
     */
    public String getAmount() {
        return _amount;
    }
    public void setAmount(String value) {
        this._amount = value;
    }

    public String getDisplayBalanceHere() {
        return _displayBalanceHere;
    }
    public void setDisplayBalanceHere(String value) {
        this._displayBalanceHere = value;
    }

    /**
     * One of several properties whose names mention the main code (changeMainCode, getMainCode,
     * specifyMainCodeMessage, mainCodeSentViaSMSMessage). Each has its own field.
     */
    public String getConfirmMainCodeViaSMS() {
        return _confirmMainCodeViaSMS;
    }
    public void setConfirmMainCodeViaSMS(String value) {
        this._confirmMainCodeViaSMS = value;
    }

    public String getSpecifyMainCodeMessage() {
        return _specifyMainCodeMessage;
    }
    public void setSpecifyMainCodeMessage(String value) {
        this._specifyMainCodeMessage = value;
    }

    /**
     * The property is named name. Its value has nothing to do with the class name or any identity
     * of the instance.
     */
    public String getName() {
        return _name;
    }
    public void setName(String value) {
        this._name = value;
    }

    /**
     * Payment statuses Confirmed, Deleted and Added (the last declared much later) are separate
     * fields. No enum or lookup maps a status code to one of them, so a caller picks the getter by
     * hand.
     */
    public String getPaymentStatusConfirmed() {
        return _paymentStatusConfirmed;
    }
    public void setPaymentStatusConfirmed(String value) {
        this._paymentStatusConfirmed = value;
    }

    /**
     * Separate from autopaymentStatusDeleted and bCStatusDeleted; the three deleted values are not
     * shared.
     */
    public String getPaymentStatusDeleted() {
        return _paymentStatusDeleted;
    }
    public void setPaymentStatusDeleted(String value) {
        this._paymentStatusDeleted = value;
    }

    public String getNextPayment() {
        return _nextPayment;
    }
    public void setNextPayment(String value) {
        this._nextPayment = value;
    }

    public String getInvalidСardNumber() {
        return _invalidСardNumber;
    }
    public void setInvalidСardNumber(String value) {
        this._invalidСardNumber = value;
    }

    public String getDeletingAutopayment() {
        return _deletingAutopayment;
    }
    public void setDeletingAutopayment(String value) {
        this._deletingAutopayment = value;
    }

    /**
     * Both leading letters of CTNNotExistsInBillingMesssage are capitals, so the usual rule keeps
     * it as the property name unchanged. A loader that matches by name must reproduce it letter
     * for letter.
     */
    public String getCTNNotExistsInBillingMesssage() {
        return _cTNNotExistsInBillingMesssage;
    }
    public void setCTNNotExistsInBillingMesssage(String value) {
        this._cTNNotExistsInBillingMesssage = value;
    }

    /**
     * The property name is EOPCWrongCardNumber, because the two leading capitals keep it from
     * being lowercased. The other EOPC-prefixed properties below follow the same pattern.
     */
    public String getEOPCWrongCardNumber() {
        return _eOPCWrongCardNumber;
    }
    public void setEOPCWrongCardNumber(String value) {
        this._eOPCWrongCardNumber = value;
    }

    /**
     * acceptLicense, iFullyAcceptLicense, pleaseAccept, declinetLicense and licenseText are five
     * separate fields. Nothing here links accepting to declining.
     */
    public String getAcceptLicense() {
        return _acceptLicense;
    }
    public void setAcceptLicense(String value) {
        this._acceptLicense = value;
    }

    public String getIncorrectCurrentPasswordMessage() {
        return _incorrectCurrentPasswordMessage;
    }
    public void setIncorrectCurrentPasswordMessage(String value) {
        this._incorrectCurrentPasswordMessage = value;
    }

    /**
     * Separate from wrongSecurityCodeMessage and incorrectSecurityCodeMessage; each holds its own
     * value.
     */
    public String getTryAgainSecurityCodeMessage() {
        return _tryAgainSecurityCodeMessage;
    }
    public void setTryAgainSecurityCodeMessage(String value) {
        this._tryAgainSecurityCodeMessage = value;
    }

    /**
     * Distinct from the internalError property near the end of the class. Filling one does not
     * fill the other.
     */
    public String getInternalErrorMessage() {
        return _internalErrorMessage;
    }
    public void setInternalErrorMessage(String value) {
        this._internalErrorMessage = value;
    }

    public String getCardBelongsToAnotherUserMessage() {
        return _cardBelongsToAnotherUserMessage;
    }
    public void setCardBelongsToAnotherUserMessage(String value) {
        this._cardBelongsToAnotherUserMessage = value;
    }

    public String getInvalidLoginAttemptMessage() {
        return _invalidLoginAttemptMessage;
    }
    public void setInvalidLoginAttemptMessage(String value) {
        this._invalidLoginAttemptMessage = value;
    }

    /**
     * Holds a single String, not a set of selected days; the seven day short names live in their
     * own fields.
     */
    public String getSpecifyWeekDaysMessage() {
        return _specifyWeekDaysMessage;
    }
    public void setSpecifyWeekDaysMessage(String value) {
        this._specifyWeekDaysMessage = value;
    }

    public String getPaymentHistory() {
        return _paymentHistory;
    }
    public void setPaymentHistory(String value) {
        this._paymentHistory = value;
    }

    /**
     * oneTimePayment and oneTimePaymentMessage, declared later, are two properties with separate
     * storage.
     */
    public String getOneTimePayment() {
        return _oneTimePayment;
    }
    public void setOneTimePayment(String value) {
        this._oneTimePayment = value;
    }

    /**
     * back, backToList and backToHomePage are independent values.
     */
    public String getBack() {
        return _back;
    }
    public void setBack(String value) {
        this._back = value;
    }

    public String getAutopaymentList() {
        return _autopaymentList;
    }
    public void setAutopaymentList(String value) {
        this._autopaymentList = value;
    }

    public String getAutopaymentHistory() {
        return _autopaymentHistory;
    }
    public void setAutopaymentHistory(String value) {
        this._autopaymentHistory = value;
    }

    public String getPauseAutopayment() {
        return _pauseAutopayment;
    }
    public void setPauseAutopayment(String value) {
        this._pauseAutopayment = value;
    }

    public String getAddNewBankCard() {
        return _addNewBankCard;
    }
    public void setAddNewBankCard(String value) {
        this._addNewBankCard = value;
    }

    public String getCardList() {
        return _cardList;
    }
    public void setCardList(String value) {
        this._cardList = value;
    }

    public String getAddNewTemplate() {
        return _addNewTemplate;
    }
    public void setAddNewTemplate(String value) {
        this._addNewTemplate = value;
    }

    public String getDeregisterFromService() {
        return _deregisterFromService;
    }
    public void setDeregisterFromService(String value) {
        this._deregisterFromService = value;
    }

    /**
     * Capitalised SK in the middle does not affect the property name, which is
     * subscriberNeedConfirmSKMessage, because only the first letter after get is considered.
     */
    public String getSubscriberNeedConfirmSKMessage() {
        return _subscriberNeedConfirmSKMessage;
    }
    public void setSubscriberNeedConfirmSKMessage(String value) {
        this._subscriberNeedConfirmSKMessage = value;
    }

    public String getSpecifyAmount() {
        return _specifyAmount;
    }
    public void setSpecifyAmount(String value) {
        this._specifyAmount = value;
    }

    /**
     * Stored and returned exactly like every other field, with no special handling of its
     * contents.
     */
    public String getPassword() {
        return _password;
    }
    public void setPassword(String value) {
        this._password = value;
    }

    public String getRegister() {
        return _register;
    }
    public void setRegister(String value) {
        this._register = value;
    }

    /**
     * Separate from subscriberOnPause, declared near the end; the Message suffix is the only
     * difference in name, and the two values never affect each other.
     */
    public String getSubscriberOnPauseMessage() {
        return _subscriberOnPauseMessage;
    }
    public void setSubscriberOnPauseMessage(String value) {
        this._subscriberOnPauseMessage = value;
    }

    public String getSubscriberBlockedMessage() {
        return _subscriberBlockedMessage;
    }
    public void setSubscriberBlockedMessage(String value) {
        this._subscriberBlockedMessage = value;
    }

    /**
     * CTN begins with two capitals, so the property is CTN, not cTN. The backing field, though, is
     * _cTN.
     */
    public String getCTN() {
        return _cTN;
    }
    public void setCTN(String value) {
        this._cTN = value;
    }

    public String getSubscriberInBlackListMessage() {
        return _subscriberInBlackListMessage;
    }
    public void setSubscriberInBlackListMessage(String value) {
        this._subscriberInBlackListMessage = value;
    }

    public String getNoBankCard() {
        return _noBankCard;
    }
    public void setNoBankCard(String value) {
        this._noBankCard = value;
    }

    /**
     * Another String-typed field whose name mentions a date; nothing parses or checks its content.
     */
    public String getBankCardExpirationDate() {
        return _bankCardExpirationDate;
    }
    public void setBankCardExpirationDate(String value) {
        this._bankCardExpirationDate = value;
    }

    /**
     * createNewAutopayment and creatingNewAutopayment are distinct properties, each set on its
     * own.
     */
    public String getCreateNewAutopayment() {
        return _createNewAutopayment;
    }
    public void setCreateNewAutopayment(String value) {
        this._createNewAutopayment = value;
    }

    public String getCreatingNewAutopayment() {
        return _creatingNewAutopayment;
    }
    public void setCreatingNewAutopayment(String value) {
        this._creatingNewAutopayment = value;
    }

    public String getCreatingTemplate() {
        return _creatingTemplate;
    }
    public void setCreatingTemplate(String value) {
        this._creatingTemplate = value;
    }

    public String getEditingTemplate() {
        return _editingTemplate;
    }
    public void setEditingTemplate(String value) {
        this._editingTemplate = value;
    }

    /**
     * amountFrom, amountTo, dateFrom and dateTo are four unrelated fields. No ordering or range
     * rule between the From and To values is enforced.
     */
    public String getAmountFrom() {
        return _amountFrom;
    }
    public void setAmountFrom(String value) {
        this._amountFrom = value;
    }

    public String getAmountTo() {
        return _amountTo;
    }
    public void setAmountTo(String value) {
        this._amountTo = value;
    }

    public String getDateFrom() {
        return _dateFrom;
    }
    public void setDateFrom(String value) {
        this._dateFrom = value;
    }

    public String getDateTo() {
        return _dateTo;
    }
    public void setDateTo(String value) {
        this._dateTo = value;
    }

    public String getSearchParameters() {
        return _searchParameters;
    }
    public void setSearchParameters(String value) {
        this._searchParameters = value;
    }

    /**
     * sevenDays, thirtyDays, sixtyDays and customDays each hold text only. No day count is stored
     * as a number here.
     */
    public String getSevenDays() {
        return _sevenDays;
    }
    public void setSevenDays(String value) {
        this._sevenDays = value;
    }

    public String getThirtyDays() {
        return _thirtyDays;
    }
    public void setThirtyDays(String value) {
        this._thirtyDays = value;
    }

    public String getSixtyDays() {
        return _sixtyDays;
    }
    public void setSixtyDays(String value) {
        this._sixtyDays = value;
    }

    public String getCustomDays() {
        return _customDays;
    }
    public void setCustomDays(String value) {
        this._customDays = value;
    }

    public String getChoosePeriod() {
        return _choosePeriod;
    }
    public void setChoosePeriod(String value) {
        this._choosePeriod = value;
    }

    /**
     * autopaymentType, paymentType and the bare type property are three independent fields.
     */
    public String getAutopaymentType() {
        return _autopaymentType;
    }
    public void setAutopaymentType(String value) {
        this._autopaymentType = value;
    }

    /**
     * Wednesday's pair appears here, well after the Monday, Tuesday, Friday, Saturday and Sunday
     * pairs at the top.
     */
    public String getWednesdayShortName() {
        return _wednesdayShortName;
    }
    public void setWednesdayShortName(String value) {
        this._wednesdayShortName = value;
    }

    public String getChooseBankCardToUnregister() {
        return _chooseBankCardToUnregister;
    }
    public void setChooseBankCardToUnregister(String value) {
        this._chooseBankCardToUnregister = value;
    }

    /**
     * monthlyAutopayment, weeklyAutopayment, periodalAutopayment, byThreeshold and byPeriod are
     * separate properties. The class has no notion of which one is selected.
     */
    public String getMonthlyAutopayment() {
        return _monthlyAutopayment;
    }
    public void setMonthlyAutopayment(String value) {
        this._monthlyAutopayment = value;
    }

    public String getWeeklyAutopayment() {
        return _weeklyAutopayment;
    }
    public void setWeeklyAutopayment(String value) {
        this._weeklyAutopayment = value;
    }

    public String getPeriodalAutopayment() {
        return _periodalAutopayment;
    }
    public void setPeriodalAutopayment(String value) {
        this._periodalAutopayment = value;
    }

    /**
     * Spelled byThreeshold; the getter, setter and field all use this exact spelling, so it must
     * be matched as written.
     */
    public String getByThreeshold() {
        return _byThreeshold;
    }
    public void setByThreeshold(String value) {
        this._byThreeshold = value;
    }

    public String getPaymentType() {
        return _paymentType;
    }
    public void setPaymentType(String value) {
        this._paymentType = value;
    }

    public String getConfirmPaymentMessage() {
        return _confirmPaymentMessage;
    }
    public void setConfirmPaymentMessage(String value) {
        this._confirmPaymentMessage = value;
    }

    /**
     * The two leading capitals keep this property name as BCStatusValid. The BCStatusVerified and
     * BCStatusDeleted properties work the same way.
     */
    public String getBCStatusValid() {
        return _bCStatusValid;
    }
    public void setBCStatusValid(String value) {
        this._bCStatusValid = value;
    }

    public String getBCStatusVerified() {
        return _bCStatusVerified;
    }
    public void setBCStatusVerified(String value) {
        this._bCStatusVerified = value;
    }

    /**
     * The property name is confirmedSCDonotMatchMessage. Only the first letter after get is
     * lowercased, and the inner capitals stay as written.
     */
    public String getConfirmedSCDonotMatchMessage() {
        return _confirmedSCDonotMatchMessage;
    }
    public void setConfirmedSCDonotMatchMessage(String value) {
        this._confirmedSCDonotMatchMessage = value;
    }

    public String getSpecifyCurrentSecurityCode() {
        return _specifyCurrentSecurityCode;
    }
    public void setSpecifyCurrentSecurityCode(String value) {
        this._specifyCurrentSecurityCode = value;
    }

    /**
     * One of a run of EOPC-prefixed properties. Each has its own field, so setting one gives no
     * value to the others.
     */
    public String getEOPCNoSMSNotificationMessage() {
        return _eOPCNoSMSNotificationMessage;
    }
    public void setEOPCNoSMSNotificationMessage(String value) {
        this._eOPCNoSMSNotificationMessage = value;
    }

    public String getEOPCOldCardMessage() {
        return _eOPCOldCardMessage;
    }
    public void setEOPCOldCardMessage(String value) {
        this._eOPCOldCardMessage = value;
    }

    public String getEOPCTempBlockedCardMessage() {
        return _eOPCTempBlockedCardMessage;
    }
    public void setEOPCTempBlockedCardMessage(String value) {
        this._eOPCTempBlockedCardMessage = value;
    }

    public String getEOPCFullBlockedMessage() {
        return _eOPCFullBlockedMessage;
    }
    public void setEOPCFullBlockedMessage(String value) {
        this._eOPCFullBlockedMessage = value;
    }

    public String getEOPCCardStolenMessage() {
        return _eOPCCardStolenMessage;
    }
    public void setEOPCCardStolenMessage(String value) {
        this._eOPCCardStolenMessage = value;
    }

    /**
     * The Thursday pair, the last of the seven day-name pairs.
     */
    public String getThursdayShortName() {
        return _thursdayShortName;
    }
    public void setThursdayShortName(String value) {
        this._thursdayShortName = value;
    }

    /**
     * Differs from deletingAutopayment only by the capital P. Java identifiers are case-sensitive,
     * so these are two fields and two properties, each set and read on its own.
     */
    public String getDeletingAutoPayment() {
        return _deletingAutoPayment;
    }
    public void setDeletingAutoPayment(String value) {
        this._deletingAutoPayment = value;
    }

    public String getAutopaymentDeleteConfirmationMessage() {
        return _autopaymentDeleteConfirmationMessage;
    }
    public void setAutopaymentDeleteConfirmationMessage(String value) {
        this._autopaymentDeleteConfirmationMessage = value;
    }

    /**
     * autopaymentDetails, paymentDetails, templateDetails and subscriberDetails hold separate
     * values.
     */
    public String getAutopaymentDetails() {
        return _autopaymentDetails;
    }
    public void setAutopaymentDetails(String value) {
        this._autopaymentDetails = value;
    }

    public String getBackToList() {
        return _backToList;
    }
    public void setBackToList(String value) {
        this._backToList = value;
    }

    public String getEditAutopayment() {
        return _editAutopayment;
    }
    public void setEditAutopayment(String value) {
        this._editAutopayment = value;
    }

    /**
     * submit and save, declared later, are different properties.
     */
    public String getSubmit() {
        return _submit;
    }
    public void setSubmit(String value) {
        this._submit = value;
    }

    public String getPauseAutopaymentConfirmMessage() {
        return _pauseAutopaymentConfirmMessage;
    }
    public void setPauseAutopaymentConfirmMessage(String value) {
        this._pauseAutopaymentConfirmMessage = value;
    }

    public String getSpecifyNewSecurityCode() {
        return _specifyNewSecurityCode;
    }
    public void setSpecifyNewSecurityCode(String value) {
        this._specifyNewSecurityCode = value;
    }

    public String getPutAutopaymentIntoPause() {
        return _putAutopaymentIntoPause;
    }
    public void setPutAutopaymentIntoPause(String value) {
        this._putAutopaymentIntoPause = value;
    }

    public String getPasswordChangeSuccededMessage() {
        return _passwordChangeSuccededMessage;
    }
    public void setPasswordChangeSuccededMessage(String value) {
        this._passwordChangeSuccededMessage = value;
    }

    /**
     * operationSucceded and passwordChangeSuccededMessage are independent; neither falls back to
     * the other.
     */
    public String getOperationSucceded() {
        return _operationSucceded;
    }
    public void setOperationSucceded(String value) {
        this._operationSucceded = value;
    }

    public String getPaymentNumberRequiredMessage() {
        return _paymentNumberRequiredMessage;
    }
    public void setPaymentNumberRequiredMessage(String value) {
        this._paymentNumberRequiredMessage = value;
    }

    public String getCannotDeleteBankCardMessage() {
        return _cannotDeleteBankCardMessage;
    }
    public void setCannotDeleteBankCardMessage(String value) {
        this._cannotDeleteBankCardMessage = value;
    }

    public String getAmountRequiredMessage() {
        return _amountRequiredMessage;
    }
    public void setAmountRequiredMessage(String value) {
        this._amountRequiredMessage = value;
    }

    public String getMainCodeSentViaSMSMessage() {
        return _mainCodeSentViaSMSMessage;
    }
    public void setMainCodeSentViaSMSMessage(String value) {
        this._mainCodeSentViaSMSMessage = value;
    }

    public String getYouArePausedMessage() {
        return _youArePausedMessage;
    }
    public void setYouArePausedMessage(String value) {
        this._youArePausedMessage = value;
    }

    public String getYouAreUnsubscribedMessage() {
        return _youAreUnsubscribedMessage;
    }
    public void setYouAreUnsubscribedMessage(String value) {
        this._youAreUnsubscribedMessage = value;
    }

    /**
     * The bare property type. Note that autopaymentType and paymentType do not read from it.
     */
    public String getType() {
        return _type;
    }
    public void setType(String value) {
        this._type = value;
    }

    public String getPleaseWaitMessage() {
        return _pleaseWaitMessage;
    }
    public void setPleaseWaitMessage(String value) {
        this._pleaseWaitMessage = value;
    }

    /**
     * error is separate from internalError, internalErrorMessage and glassFishResponseError.
     */
    public String getError() {
        return _error;
    }
    public void setError(String value) {
        this._error = value;
    }

    public String getPaymentTarget() {
        return _paymentTarget;
    }
    public void setPaymentTarget(String value) {
        this._paymentTarget = value;
    }

    /**
     * paymentSuccededMessage and paymentSuccededTitle, declared later, are stored separately.
     */
    public String getPaymentSuccededMessage() {
        return _paymentSuccededMessage;
    }
    public void setPaymentSuccededMessage(String value) {
        this._paymentSuccededMessage = value;
    }

    public String getPauseServiceConfirmMessage() {
        return _pauseServiceConfirmMessage;
    }
    public void setPauseServiceConfirmMessage(String value) {
        this._pauseServiceConfirmMessage = value;
    }

    /**
     * Removing get leaves GetMainCode, which is lowercased to the property name getMainCode. The
     * method is therefore named getGetMainCode and its setter setGetMainCode. It only returns a
     * stored String and performs no retrieval.
     */
    public String getGetMainCode() {
        return _getMainCode;
    }
    public void setGetMainCode(String value) {
        this._getMainCode = value;
    }

    public String getPaymentStatusAdded() {
        return _paymentStatusAdded;
    }
    public void setPaymentStatusAdded(String value) {
        this._paymentStatusAdded = value;
    }

    public String getRestartService() {
        return _restartService;
    }
    public void setRestartService(String value) {
        this._restartService = value;
    }

    public String getRestartServiceConfirmMessage() {
        return _restartServiceConfirmMessage;
    }
    public void setRestartServiceConfirmMessage(String value) {
        this._restartServiceConfirmMessage = value;
    }

    public String getConfirmPerfomPaymentMessage() {
        return _confirmPerfomPaymentMessage;
    }
    public void setConfirmPerfomPaymentMessage(String value) {
        this._confirmPerfomPaymentMessage = value;
    }

    public String getEnglishCharactersRequiredMessage() {
        return _englishCharactersRequiredMessage;
    }
    public void setEnglishCharactersRequiredMessage(String value) {
        this._englishCharactersRequiredMessage = value;
    }

    public String getWrongSecurityCodeMessage() {
        return _wrongSecurityCodeMessage;
    }
    public void setWrongSecurityCodeMessage(String value) {
        this._wrongSecurityCodeMessage = value;
    }

    public String getSpecifyYourSecutiryMessage() {
        return _specifyYourSecutiryMessage;
    }
    public void setSpecifyYourSecutiryMessage(String value) {
        this._specifyYourSecutiryMessage = value;
    }

    public String getCardAlreadyExistsMessage() {
        return _cardAlreadyExistsMessage;
    }
    public void setCardAlreadyExistsMessage(String value) {
        this._cardAlreadyExistsMessage = value;
    }

    public String getInvalidExpirationDateMesage() {
        return _invalidExpirationDateMesage;
    }
    public void setInvalidExpirationDateMesage(String value) {
        this._invalidExpirationDateMesage = value;
    }

    public String getSubscriberNotExistsMessage() {
        return _subscriberNotExistsMessage;
    }
    public void setSubscriberNotExistsMessage(String value) {
        this._subscriberNotExistsMessage = value;
    }

    public String getLicenseText() {
        return _licenseText;
    }
    public void setLicenseText(String value) {
        this._licenseText = value;
    }

    public String getIFullyAcceptLicense() {
        return _iFullyAcceptLicense;
    }
    public void setIFullyAcceptLicense(String value) {
        this._iFullyAcceptLicense = value;
    }

    public String getPasswordRequired() {
        return _passwordRequired;
    }
    public void setPasswordRequired(String value) {
        this._passwordRequired = value;
    }

    public String getDeclinetLicense() {
        return _declinetLicense;
    }
    public void setDeclinetLicense(String value) {
        this._declinetLicense = value;
    }

    /**
     * A single String, not a list. Nothing here splits it into separate languages.
     */
    public String getLanguages() {
        return _languages;
    }
    public void setLanguages(String value) {
        this._languages = value;
    }

    public String getStatus() {
        return _status;
    }
    public void setStatus(String value) {
        this._status = value;
    }

    public String getDelayedAutopayment() {
        return _delayedAutopayment;
    }
    public void setDelayedAutopayment(String value) {
        this._delayedAutopayment = value;
    }

    /**
     * tryCreateDoubleAutoPaymentByPeriod and tryCreateDoubleAutoPaymentByBalance are separate
     * fields.
     */
    public String getTryCreateDoubleAutoPaymentByPeriod() {
        return _tryCreateDoubleAutoPaymentByPeriod;
    }
    public void setTryCreateDoubleAutoPaymentByPeriod(String value) {
        this._tryCreateDoubleAutoPaymentByPeriod = value;
    }

    public String getEOPCWrongCardExpire() {
        return _eOPCWrongCardExpire;
    }
    public void setEOPCWrongCardExpire(String value) {
        this._eOPCWrongCardExpire = value;
    }

    /**
     * Property name glassFishResponseError. It holds only a String and is not filled automatically
     * from any response.
     */
    public String getGlassFishResponseError() {
        return _glassFishResponseError;
    }
    public void setGlassFishResponseError(String value) {
        this._glassFishResponseError = value;
    }

    public String getEditTemplate() {
        return _editTemplate;
    }
    public void setEditTemplate(String value) {
        this._editTemplate = value;
    }

    public String getPaymentTemplate() {
        return _paymentTemplate;
    }
    public void setPaymentTemplate(String value) {
        this._paymentTemplate = value;
    }

    public String getSave() {
        return _save;
    }
    public void setSave(String value) {
        this._save = value;
    }

    public String getUnsubscribeConfirmMessage() {
        return _unsubscribeConfirmMessage;
    }
    public void setUnsubscribeConfirmMessage(String value) {
        this._unsubscribeConfirmMessage = value;
    }

    public String getBankCardNumber() {
        return _bankCardNumber;
    }
    public void setBankCardNumber(String value) {
        this._bankCardNumber = value;
    }

    public String getRegisterBankCard() {
        return _registerBankCard;
    }
    public void setRegisterBankCard(String value) {
        this._registerBankCard = value;
    }

    public String getServiceList() {
        return _serviceList;
    }
    public void setServiceList(String value) {
        this._serviceList = value;
    }

    public String getSpecifyCurrentPassword() {
        return _specifyCurrentPassword;
    }
    public void setSpecifyCurrentPassword(String value) {
        this._specifyCurrentPassword = value;
    }

    public String getUnregisterCardConfirmMessage() {
        return _unregisterCardConfirmMessage;
    }
    public void setUnregisterCardConfirmMessage(String value) {
        this._unregisterCardConfirmMessage = value;
    }

    public String getPaymentDate() {
        return _paymentDate;
    }
    public void setPaymentDate(String value) {
        this._paymentDate = value;
    }

    public String getSendBalanceViaSMS() {
        return _sendBalanceViaSMS;
    }
    public void setSendBalanceViaSMS(String value) {
        this._sendBalanceViaSMS = value;
    }

    public String getTryCreateDoubleAutoPaymentByBalance() {
        return _tryCreateDoubleAutoPaymentByBalance;
    }
    public void setTryCreateDoubleAutoPaymentByBalance(String value) {
        this._tryCreateDoubleAutoPaymentByBalance = value;
    }

    public String getChangeLanguage() {
        return _changeLanguage;
    }
    public void setChangeLanguage(String value) {
        this._changeLanguage = value;
    }

    public String getChooseDefaultBankCard() {
        return _chooseDefaultBankCard;
    }
    public void setChooseDefaultBankCard(String value) {
        this._chooseDefaultBankCard = value;
    }

    public String getChooseBCToMakeDefaultMessage() {
        return _chooseBCToMakeDefaultMessage;
    }
    public void setChooseBCToMakeDefaultMessage(String value) {
        this._chooseBCToMakeDefaultMessage = value;
    }

    /**
     * Stored as a plain String. This class never applies it as a format or checks it for
     * placeholders, so a null or malformed value is kept as given and handed back unchanged.
     */
    public String getPossibleDaysStringFormat() {
        return _possibleDaysStringFormat;
    }
    public void setPossibleDaysStringFormat(String value) {
        this._possibleDaysStringFormat = value;
    }

    public String getRegisteringSubscriber() {
        return _registeringSubscriber;
    }
    public void setRegisteringSubscriber(String value) {
        this._registeringSubscriber = value;
    }

    public String getAutopaymentTarget() {
        return _autopaymentTarget;
    }
    public void setAutopaymentTarget(String value) {
        this._autopaymentTarget = value;
    }

    /**
     * The autopayment statuses Deleted, Added, Active and Paused each have their own field.
     * Nothing restricts an autopayment to one of them, and no field records which one applies.
     */
    public String getAutopaymentStatusDeleted() {
        return _autopaymentStatusDeleted;
    }
    public void setAutopaymentStatusDeleted(String value) {
        this._autopaymentStatusDeleted = value;
    }

    public String getAutopaymentStatusAdded() {
        return _autopaymentStatusAdded;
    }
    public void setAutopaymentStatusAdded(String value) {
        this._autopaymentStatusAdded = value;
    }

    public String getAutopaymentStatusActive() {
        return _autopaymentStatusActive;
    }
    public void setAutopaymentStatusActive(String value) {
        this._autopaymentStatusActive = value;
    }

    public String getAutopaymentStatusPaused() {
        return _autopaymentStatusPaused;
    }
    public void setAutopaymentStatusPaused(String value) {
        this._autopaymentStatusPaused = value;
    }

    /**
     * The loading and updating values for settings, dictionary and languages are six separate
     * fields.
     */
    public String getLoadingSettings() {
        return _loadingSettings;
    }
    public void setLoadingSettings(String value) {
        this._loadingSettings = value;
    }

    public String getLoadingDictionary() {
        return _loadingDictionary;
    }
    public void setLoadingDictionary(String value) {
        this._loadingDictionary = value;
    }

    public String getLoadingLanguages() {
        return _loadingLanguages;
    }
    public void setLoadingLanguages(String value) {
        this._loadingLanguages = value;
    }

    public String getUpdatingSettings() {
        return _updatingSettings;
    }
    public void setUpdatingSettings(String value) {
        this._updatingSettings = value;
    }

    public String getForgotYourPassword() {
        return _forgotYourPassword;
    }
    public void setForgotYourPassword(String value) {
        this._forgotYourPassword = value;
    }

    /**
     * As with getGetMainCode, the property here is getTempPassword, and the method that reads it
     * is getGetTempPassword.
     */
    public String getGetTempPassword() {
        return _getTempPassword;
    }
    public void setGetTempPassword(String value) {
        this._getTempPassword = value;
    }

    public String getPaymentReceiver() {
        return _paymentReceiver;
    }
    public void setPaymentReceiver(String value) {
        this._paymentReceiver = value;
    }

    public String getPleaseAccept() {
        return _pleaseAccept;
    }
    public void setPleaseAccept(String value) {
        this._pleaseAccept = value;
    }

    public String getPersonalAccount() {
        return _personalAccount;
    }
    public void setPersonalAccount(String value) {
        this._personalAccount = value;
    }

    public String getUpdatingDictionary() {
        return _updatingDictionary;
    }
    public void setUpdatingDictionary(String value) {
        this._updatingDictionary = value;
    }

    public String getUpdatingLanguages() {
        return _updatingLanguages;
    }
    public void setUpdatingLanguages(String value) {
        this._updatingLanguages = value;
    }

    public String getYouCannotPerformThisOperationMessage() {
        return _youCannotPerformThisOperationMessage;
    }
    public void setYouCannotPerformThisOperationMessage(String value) {
        this._youCannotPerformThisOperationMessage = value;
    }

    /**
     * delayedAutopaymentTo is independent of delayedAutopayment; setting one leaves the other
     * null.
     */
    public String getDelayedAutopaymentTo() {
        return _delayedAutopaymentTo;
    }
    public void setDelayedAutopaymentTo(String value) {
        this._delayedAutopaymentTo = value;
    }

    public String getActivate() {
        return _activate;
    }
    public void setActivate(String value) {
        this._activate = value;
    }

    public String getPaymentID() {
        return _paymentID;
    }
    public void setPaymentID(String value) {
        this._paymentID = value;
    }

    public String getUpdatesAvailableMessage() {
        return _updatesAvailableMessage;
    }
    public void setUpdatesAvailableMessage(String value) {
        this._updatesAvailableMessage = value;
    }

    public String getPasswordSentViaSMSMessage() {
        return _passwordSentViaSMSMessage;
    }
    public void setPasswordSentViaSMSMessage(String value) {
        this._passwordSentViaSMSMessage = value;
    }

    public String getBankCardInBlackListMessage() {
        return _bankCardInBlackListMessage;
    }
    public void setBankCardInBlackListMessage(String value) {
        this._bankCardInBlackListMessage = value;
    }

    public String getYouCannotPerformPaymentMessage() {
        return _youCannotPerformPaymentMessage;
    }
    public void setYouCannotPerformPaymentMessage(String value) {
        this._youCannotPerformPaymentMessage = value;
    }

    public String getNumberAlreadyExistsInDatabaseMessage() {
        return _numberAlreadyExistsInDatabaseMessage;
    }
    public void setNumberAlreadyExistsInDatabaseMessage(String value) {
        this._numberAlreadyExistsInDatabaseMessage = value;
    }

    public String getPhoneNumberRequiredMessage() {
        return _phoneNumberRequiredMessage;
    }
    public void setPhoneNumberRequiredMessage(String value) {
        this._phoneNumberRequiredMessage = value;
    }

    public String getCardNumberRequiredMessage() {
        return _cardNumberRequiredMessage;
    }
    public void setCardNumberRequiredMessage(String value) {
        this._cardNumberRequiredMessage = value;
    }

    /**
     * year and month are text values, not numbers, and nothing checks their content.
     */
    public String getYear() {
        return _year;
    }
    public void setYear(String value) {
        this._year = value;
    }

    public String getMonth() {
        return _month;
    }
    public void setMonth(String value) {
        this._month = value;
    }

    /**
     * The monthly Each and Date values and the periodical Each and Days values are four
     * independent fields.
     */
    public String getMonthlyAutopaymentEach() {
        return _monthlyAutopaymentEach;
    }
    public void setMonthlyAutopaymentEach(String value) {
        this._monthlyAutopaymentEach = value;
    }

    public String getMonthlyAutopaymentDate() {
        return _monthlyAutopaymentDate;
    }
    public void setMonthlyAutopaymentDate(String value) {
        this._monthlyAutopaymentDate = value;
    }

    public String getPeriodicalAutopaymentEach() {
        return _periodicalAutopaymentEach;
    }
    public void setPeriodicalAutopaymentEach(String value) {
        this._periodicalAutopaymentEach = value;
    }

    public String getPeriodicalAutopaymentDays() {
        return _periodicalAutopaymentDays;
    }
    public void setPeriodicalAutopaymentDays(String value) {
        this._periodicalAutopaymentDays = value;
    }

    public String getSubscriberTerminatedMessage() {
        return _subscriberTerminatedMessage;
    }
    public void setSubscriberTerminatedMessage(String value) {
        this._subscriberTerminatedMessage = value;
    }

    public String getCheckoutBalance() {
        return _checkoutBalance;
    }
    public void setCheckoutBalance(String value) {
        this._checkoutBalance = value;
    }

    /**
     * mobile and homeInternet are separate properties with no shared storage.
     */
    public String getMobile() {
        return _mobile;
    }
    public void setMobile(String value) {
        this._mobile = value;
    }

    public String getByPeriod() {
        return _byPeriod;
    }
    public void setByPeriod(String value) {
        this._byPeriod = value;
    }

    public String getEditBankCard() {
        return _editBankCard;
    }
    public void setEditBankCard(String value) {
        this._editBankCard = value;
    }

    public String getHomeInternet() {
        return _homeInternet;
    }
    public void setHomeInternet(String value) {
        this._homeInternet = value;
    }

    public String getNoData() {
        return _noData;
    }
    public void setNoData(String value) {
        this._noData = value;
    }

    public String getOneTimePaymentMessage() {
        return _oneTimePaymentMessage;
    }
    public void setOneTimePaymentMessage(String value) {
        this._oneTimePaymentMessage = value;
    }

    public String getToProceedConfirmSCMessage() {
        return _toProceedConfirmSCMessage;
    }
    public void setToProceedConfirmSCMessage(String value) {
        this._toProceedConfirmSCMessage = value;
    }

    public String getSearchResults() {
        return _searchResults;
    }
    public void setSearchResults(String value) {
        this._searchResults = value;
    }

    public String getBCStatusDeleted() {
        return _bCStatusDeleted;
    }
    public void setBCStatusDeleted(String value) {
        this._bCStatusDeleted = value;
    }

    public String getConfirmToMakeCardDefaultMessage() {
        return _confirmToMakeCardDefaultMessage;
    }
    public void setConfirmToMakeCardDefaultMessage(String value) {
        this._confirmToMakeCardDefaultMessage = value;
    }

    public String getPay() {
        return _pay;
    }
    public void setPay(String value) {
        this._pay = value;
    }

    /**
     * A third security-code-failure property besides wrongSecurityCodeMessage and
     * tryAgainSecurityCodeMessage; each is stored separately.
     */
    public String getIncorrectSecurityCodeMessage() {
        return _incorrectSecurityCodeMessage;
    }
    public void setIncorrectSecurityCodeMessage(String value) {
        this._incorrectSecurityCodeMessage = value;
    }

    public String getEOPCCardLoseMessage() {
        return _eOPCCardLoseMessage;
    }
    public void setEOPCCardLoseMessage(String value) {
        this._eOPCCardLoseMessage = value;
    }

    public String getEOPCAnyErrorMessage() {
        return _eOPCAnyErrorMessage;
    }
    public void setEOPCAnyErrorMessage(String value) {
        this._eOPCAnyErrorMessage = value;
    }

    public String getCardNumberWrondCTNMessage() {
        return _cardNumberWrondCTNMessage;
    }
    public void setCardNumberWrondCTNMessage(String value) {
        this._cardNumberWrondCTNMessage = value;
    }

    public String getBankCardExpDateNotValidMessage() {
        return _bankCardExpDateNotValidMessage;
    }
    public void setBankCardExpDateNotValidMessage(String value) {
        this._bankCardExpDateNotValidMessage = value;
    }

    public String getBankCardNotExistInEOPCMessage() {
        return _bankCardNotExistInEOPCMessage;
    }
    public void setBankCardNotExistInEOPCMessage(String value) {
        this._bankCardNotExistInEOPCMessage = value;
    }

    public String getConfirmNewSecurityCode() {
        return _confirmNewSecurityCode;
    }
    public void setConfirmNewSecurityCode(String value) {
        this._confirmNewSecurityCode = value;
    }

    /**
     * The property is setMain, so the accessors are getSetMain and setSetMain. The setter only
     * assigns the field; it does not mark any card or record as main.
     */
    public String getSetMain() {
        return _setMain;
    }
    public void setSetMain(String value) {
        this._setMain = value;
    }

    public String getDeleteBankCard() {
        return _deleteBankCard;
    }
    public void setDeleteBankCard(String value) {
        this._deleteBankCard = value;
    }

    /**
     * The property name is all. It holds one String and does not gather the other properties.
     */
    public String getAll() {
        return _all;
    }
    public void setAll(String value) {
        this._all = value;
    }

    public String getActivateAutoPayment() {
        return _activateAutoPayment;
    }
    public void setActivateAutoPayment(String value) {
        this._activateAutoPayment = value;
    }

    public String getActivateAutoPaymentConfirmMessage() {
        return _activateAutoPaymentConfirmMessage;
    }
    public void setActivateAutoPaymentConfirmMessage(String value) {
        this._activateAutoPaymentConfirmMessage = value;
    }

    public String getPaymentSuccededTitle() {
        return _paymentSuccededTitle;
    }
    public void setPaymentSuccededTitle(String value) {
        this._paymentSuccededTitle = value;
    }

    public String getPaymentSuccessDescription() {
        return _paymentSuccessDescription;
    }
    public void setPaymentSuccessDescription(String value) {
        this._paymentSuccessDescription = value;
    }

    public String getPaymentErrorTitle() {
        return _paymentErrorTitle;
    }
    public void setPaymentErrorTitle(String value) {
        this._paymentErrorTitle = value;
    }

    public String getAmountMustBeGreaterError() {
        return _amountMustBeGreaterError;
    }
    public void setAmountMustBeGreaterError(String value) {
        this._amountMustBeGreaterError = value;
    }

    /**
     * Counterpart of amountMustBeLessMessage near the top; the two fields are filled
     * independently.
     */
    public String getAmountMustBeLessError() {
        return _amountMustBeLessError;
    }
    public void setAmountMustBeLessError(String value) {
        this._amountMustBeLessError = value;
    }

    public String getBankCardOwnerWrong() {
        return _bankCardOwnerWrong;
    }
    public void setBankCardOwnerWrong(String value) {
        this._bankCardOwnerWrong = value;
    }

    public String getSubscriberNotActive() {
        return _subscriberNotActive;
    }
    public void setSubscriberNotActive(String value) {
        this._subscriberNotActive = value;
    }

    public String getBankCardNotFound() {
        return _bankCardNotFound;
    }
    public void setBankCardNotFound(String value) {
        this._bankCardNotFound = value;
    }

    public String getBankCardInsufficientFunds() {
        return _bankCardInsufficientFunds;
    }
    public void setBankCardInsufficientFunds(String value) {
        this._bankCardInsufficientFunds = value;
    }

    /**
     * Separate from internalErrorMessage; a caller that reads this one gets null if only the other
     * was set.
     */
    public String getInternalError() {
        return _internalError;
    }
    public void setInternalError(String value) {
        this._internalError = value;
    }

    public String getPaymentDetails() {
        return _paymentDetails;
    }
    public void setPaymentDetails(String value) {
        this._paymentDetails = value;
    }

    public String getPayInternet() {
        return _payInternet;
    }
    public void setPayInternet(String value) {
        this._payInternet = value;
    }

    public String getAccountBlocked() {
        return _accountBlocked;
    }
    public void setAccountBlocked(String value) {
        this._accountBlocked = value;
    }

    /**
     * default is a reserved word in Java and cannot be a bare identifier. The underscore prefix
     * that every field here carries makes _default legal, and the property name is default.
     */
    public String getDefault() {
        return _default;
    }
    public void setDefault(String value) {
        this._default = value;
    }

    public String getAdditional() {
        return _additional;
    }
    public void setAdditional(String value) {
        this._additional = value;
    }

    public String getSpecifyDates() {
        return _specifyDates;
    }
    public void setSpecifyDates(String value) {
        this._specifyDates = value;
    }

    /**
     * Distinct from subscriberOnPauseMessage, with separate storage.
     */
    public String getSubscriberOnPause() {
        return _subscriberOnPause;
    }
    public void setSubscriberOnPause(String value) {
        this._subscriberOnPause = value;
    }

    /**
     * Only the leading E is a capital, since s follows it. The property name is therefore
     * lowercased to esppWrongPhoneNumber.
     */
    public String getEsppWrongPhoneNumber() {
        return _esppWrongPhoneNumber;
    }
    public void setEsppWrongPhoneNumber(String value) {
        this._esppWrongPhoneNumber = value;
    }

    /**
     * The last accessor pair. Like the rest, it returns null until its setter has run.
     */
    public String getLogin() {
        return _login;
    }
    public void setLogin(String value) {
        this._login = value;
    }

    /**
     * Every field below is private, non-final and has no initializer, so each starts as null and
     * can be replaced through its setter at any time. Only the accessors above read or write them.
     */
    private String _mondayShortName;
    private String _tuesdayShortName;
    private String _fridayShortName;
    private String _saturdayShortName;
    private String _sundayShortName;
    private String _create;
    private String _yes;
    private String _no;
    private String _nameRequiredMessage;
    private String _amountMustBeLessMessage;
    private String _amountMustBeGreaterMessage;
    private String _chooseAutoPaymentToDelete;
    private String _chooseAutoPaymentToPause;
    private String _backToHomePage;
    private String _deleteTemplate;
    private String _homePage;
    private String _youRequiredNotExistingPage;
    private String _payments;
    private String _autopayments;
    private String _templates;
    private String _exit;
    private String _deleteAutopayment;
    private String _unregisterCard;
    private String _templateList;
    private String _pauseService;
    private String _changeMainCode;
    private String _performPayment;
    private String _bankCardShortName;
    /**
     * Backs getOK and setOK; note the lowercase o followed by a capital K.
     */
    private String _oK;
    private String _signInUser;
    private String _signIn;
    private String _chooseBankCard;
    private String _chooseBCToViewBalance;
    private String _operationCannotBeProceededMessage;
    private String _cannotCheckBalance;
    private String _waitTemporaryPassword;
    private String _checkingBalance;
    private String _bankCard;
    private String _subscriberDetails;
    private String _subscriberRegisteredDate;
    private String _cancel;
    private String _manageTemplates;
    private String _createTemplate;
    private String _manageBankCards;
    private String _templateDetails;
    private String _manageServices;
    private String _subscribeToService;
    private String _changingPassword;
    private String _specifyNewPassword;
    private String _confirmNewPassword;
    private String _autopayment;
    private String _bankCardList;
    private String _paymentNumber;
    private String _amount;
    private String _displayBalanceHere;
    private String _confirmMainCodeViaSMS;
    private String _specifyMainCodeMessage;
    private String _name;
    private String _paymentStatusConfirmed;
    private String _paymentStatusDeleted;
    private String _nextPayment;
    private String _invalidСardNumber;
    private String _deletingAutopayment;
    private String _cTNNotExistsInBillingMesssage;
    private String _eOPCWrongCardNumber;
    private String _acceptLicense;
    private String _incorrectCurrentPasswordMessage;
    private String _tryAgainSecurityCodeMessage;
    private String _internalErrorMessage;
    private String _cardBelongsToAnotherUserMessage;
    private String _invalidLoginAttemptMessage;
    private String _specifyWeekDaysMessage;
    private String _paymentHistory;
    private String _oneTimePayment;
    private String _back;
    private String _autopaymentList;
    private String _autopaymentHistory;
    private String _pauseAutopayment;
    private String _addNewBankCard;
    private String _cardList;
    private String _addNewTemplate;
    private String _deregisterFromService;
    private String _subscriberNeedConfirmSKMessage;
    private String _specifyAmount;
    private String _password;
    private String _register;
    private String _subscriberOnPauseMessage;
    private String _subscriberBlockedMessage;
    /**
     * Backs getCTN and setCTN; the field name starts with a lowercase c even though the accessor
     * names use three capitals.
     */
    private String _cTN;
    private String _subscriberInBlackListMessage;
    private String _noBankCard;
    private String _bankCardExpirationDate;
    private String _createNewAutopayment;
    private String _creatingNewAutopayment;
    private String _creatingTemplate;
    private String _editingTemplate;
    private String _amountFrom;
    private String _amountTo;
    private String _dateFrom;
    private String _dateTo;
    private String _searchParameters;
    private String _sevenDays;
    private String _thirtyDays;
    private String _sixtyDays;
    private String _customDays;
    private String _choosePeriod;
    private String _autopaymentType;
    private String _wednesdayShortName;
    private String _chooseBankCardToUnregister;
    private String _monthlyAutopayment;
    private String _weeklyAutopayment;
    private String _periodalAutopayment;
    private String _byThreeshold;
    private String _paymentType;
    private String _confirmPaymentMessage;
    private String _bCStatusValid;
    private String _bCStatusVerified;
    private String _confirmedSCDonotMatchMessage;
    private String _specifyCurrentSecurityCode;
    private String _eOPCNoSMSNotificationMessage;
    private String _eOPCOldCardMessage;
    private String _eOPCTempBlockedCardMessage;
    private String _eOPCFullBlockedMessage;
    private String _eOPCCardStolenMessage;
    private String _thursdayShortName;
    private String _deletingAutoPayment;
    private String _autopaymentDeleteConfirmationMessage;
    private String _autopaymentDetails;
    private String _backToList;
    private String _editAutopayment;
    private String _submit;
    private String _pauseAutopaymentConfirmMessage;
    private String _specifyNewSecurityCode;
    private String _putAutopaymentIntoPause;
    private String _passwordChangeSuccededMessage;
    private String _operationSucceded;
    private String _paymentNumberRequiredMessage;
    private String _cannotDeleteBankCardMessage;
    private String _amountRequiredMessage;
    private String _mainCodeSentViaSMSMessage;
    private String _youArePausedMessage;
    private String _youAreUnsubscribedMessage;
    private String _type;
    private String _pleaseWaitMessage;
    private String _error;
    private String _paymentTarget;
    private String _paymentSuccededMessage;
    private String _pauseServiceConfirmMessage;
    private String _getMainCode;
    private String _paymentStatusAdded;
    private String _restartService;
    private String _restartServiceConfirmMessage;
    private String _confirmPerfomPaymentMessage;
    private String _englishCharactersRequiredMessage;
    private String _wrongSecurityCodeMessage;
    private String _specifyYourSecutiryMessage;
    private String _cardAlreadyExistsMessage;
    private String _invalidExpirationDateMesage;
    private String _subscriberNotExistsMessage;
    private String _licenseText;
    private String _iFullyAcceptLicense;
    private String _passwordRequired;
    private String _declinetLicense;
    private String _languages;
    private String _status;
    private String _delayedAutopayment;
    private String _tryCreateDoubleAutoPaymentByPeriod;
    private String _eOPCWrongCardExpire;
    private String _glassFishResponseError;
    private String _editTemplate;
    private String _paymentTemplate;
    private String _save;
    private String _unsubscribeConfirmMessage;
    private String _bankCardNumber;
    private String _registerBankCard;
    private String _serviceList;
    private String _specifyCurrentPassword;
    private String _unregisterCardConfirmMessage;
    private String _paymentDate;
    private String _sendBalanceViaSMS;
    private String _tryCreateDoubleAutoPaymentByBalance;
    private String _changeLanguage;
    private String _chooseDefaultBankCard;
    private String _chooseBCToMakeDefaultMessage;
    private String _possibleDaysStringFormat;
    private String _registeringSubscriber;
    private String _autopaymentTarget;
    private String _autopaymentStatusDeleted;
    private String _autopaymentStatusAdded;
    private String _autopaymentStatusActive;
    private String _autopaymentStatusPaused;
    private String _loadingSettings;
    private String _loadingDictionary;
    private String _loadingLanguages;
    private String _updatingSettings;
    private String _forgotYourPassword;
    private String _getTempPassword;
    private String _paymentReceiver;
    private String _pleaseAccept;
    private String _personalAccount;
    private String _updatingDictionary;
    private String _updatingLanguages;
    private String _youCannotPerformThisOperationMessage;
    private String _delayedAutopaymentTo;
    private String _activate;
    private String _paymentID;
    private String _updatesAvailableMessage;
    private String _passwordSentViaSMSMessage;
    private String _bankCardInBlackListMessage;
    private String _youCannotPerformPaymentMessage;
    private String _numberAlreadyExistsInDatabaseMessage;
    private String _phoneNumberRequiredMessage;
    private String _cardNumberRequiredMessage;
    private String _year;
    private String _month;
    private String _monthlyAutopaymentEach;
    private String _monthlyAutopaymentDate;
    private String _periodicalAutopaymentEach;
    private String _periodicalAutopaymentDays;
    private String _subscriberTerminatedMessage;
    private String _checkoutBalance;
    private String _mobile;
    private String _byPeriod;
    private String _editBankCard;
    private String _homeInternet;
    private String _noData;
    private String _oneTimePaymentMessage;
    private String _toProceedConfirmSCMessage;
    private String _searchResults;
    private String _bCStatusDeleted;
    private String _confirmToMakeCardDefaultMessage;
    private String _pay;
    private String _incorrectSecurityCodeMessage;
    private String _eOPCCardLoseMessage;
    private String _eOPCAnyErrorMessage;
    private String _cardNumberWrondCTNMessage;
    private String _bankCardExpDateNotValidMessage;
    private String _bankCardNotExistInEOPCMessage;
    private String _confirmNewSecurityCode;
    private String _setMain;
    private String _deleteBankCard;
    private String _all;
    private String _activateAutoPayment;
    private String _activateAutoPaymentConfirmMessage;
    private String _paymentSuccededTitle;
    private String _paymentSuccessDescription;
    private String _paymentErrorTitle;
    private String _amountMustBeGreaterError;
    private String _amountMustBeLessError;
    private String _bankCardOwnerWrong;
    private String _subscriberNotActive;
    private String _bankCardNotFound;
    private String _bankCardInsufficientFunds;
    private String _internalError;
    private String _paymentDetails;
    private String _payInternet;
    private String _accountBlocked;
    /**
     * Backs getDefault and setDefault; the underscore lets the reserved word default be part of
     * the name.
     */
    private String _default;
    private String _additional;
    private String _specifyDates;
    private String _subscriberOnPause;
    private String _esppWrongPhoneNumber;
    /**
     * The last field. Adding a new property means adding a field here plus a getter and setter
     * above, because no shared map or reflection fills them.
     */
    private String _login;
}
