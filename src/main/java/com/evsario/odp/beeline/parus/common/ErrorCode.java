/*
 * Names the result codes and pairs each with an integer held in its private value field. The
 * numbers fall into bands: 0 to 55 are general account, card, secret code and licence checks; 200
 * to 299 are EOPC card and provider states; 300 to 303 are ESPP parse and phone errors; 400 to 403
 * are GlassFish errors; and 1000 is a catch-all. Declaration order does not follow the numbers, so
 * ordinal() cannot stand in for a code.
 */
package com.evsario.odp.beeline.parus.common;

public enum ErrorCode {
    /**
     * NoError is the only constant with value 0.
     */
    NoError (0),
    LoginExist (1),
    NotUniqueValue (2),
    EmptyField (3),
    PasswordExpired (4),
    PasswordNotGenerated (5),
    BankCardExpDateNotValid (6),
    BankCardNotExistInEOPC (7),
    CTNNotExistInBilling (8),
    SecretCodeNoValid (9),
    NotUniqueBankCard (10),
    CTNEmpty (11),
    CTNNotValid (12),
    TransportCodeEmpty (13),
    CardNumberEmpty (14),
    CardNumberNotValid (15),
    ExpDateEmpty (16),
    ExpDateNotValid (17),
    UnSuccessfullEncrypt (18),
    /**
     * No constant is given the number 34, so that number maps to no name here.
     */
    SubscriberNeedConfirmSK (20),
    SubscriberTerminated (21),
    SubscriberAlreadyExist (22),
    SubscriberBlocked (23),
    SubscriberOnPause (24),
    SubscriberInBlackList (25),
    AutoPaymentIDEmpty (26),
    AutoPaymentIDNotValid (27),
    SecretCodeEmpty (28),
    DataBaseConnectionError (29),
    SubscriberNotFound (30),
    AutoPaymentNotFound (31),
    SecretCodeWrong (32),
    BankCardNotFound (33),
    TransportCodeNotValid (35),
    NewSecretCodeEmpty (36),
    NewSecretCodeIsSame (37),
    SuccessfullyLogin (38),
    NewTempPasswordWasSend (39),
    PayNumberEmpty (40),
    PayNumberNotValid (41),
    SubscriberIPInBlackList (42),
    BankCardInBlackList (43),
    BankCardOwnerWrong (44),
    NoLicenseKey (45),
    NoLicenseKeyForUserCount (46),
    NoLicenseKeyForTransactionCount (47),
    NoValidLicenseKeyForUserCount (48),
    NoValidLicenseKeyForTransactionCount (49),
    SubscriberNotActive (50),
    TryCreateDoubleAutoPaymentByPeriod (51),
    TryCreateDoubleAutoPaymentByBalance (52),
    BankCardInsufficientFunds (53),
    AmmountMustBeGreaterMessage (54),
    AmmountMustBeLessMessage (55),

    /**
     * Declared after code 55 but numbered 19, so its ordinal and its number are far apart.
     */
    CardNumberWrondCTN (19),

    EOPCStateActie (200),
    EOPCNoSMSNotification (201),
    EOPCOldCard (202),
    EOPCTempBlockedCard (203),
    EOPCFullBlocked (204),
    EOPCCardLose (205),
    EOPCCardStolen (206),
    /**
     * Numbered 299 yet declared before 207, at the top of the EOPC band.
     */
    EOPCAnyError (299),
    EOPCWrongCardNumber (207),
    EOPCWrongCardExpire (208),
    EOPCCallServiceException (209),
    EOPCProviderNotFound (210),
    EOPCMinAmount (211),
    EOPCMaxAmount (212),
    EOPCMessageFieldIncorect (213),
    EOPCServiceNotAvailable (214),
    EOPCServiceErrorAccountField (215),
    EOPCServiceProblem (216),
    EOPCReceiptNotFountOrBlocked (217),
    EOPCProcessingCenterNotAvailable (218),
    EOPCThisCardIsInvalid (219),
    EOPCProviderServiceNotAvailable (220),
    EOPCProviderDeclinedPayment (221),
    EOPCProviderServiceIsInvalid (222),
    EOPCProcessingCenterNAReceiptSetBackState (223),
    EOPCDeniedProcessingCenter (224),


    ESPPCantParseInvokeResponse (300),
    ESPPCantParseCommitResponse (301),
    ESPPServerNotResponse (302),
    ESPPWrongPhoneNumber (303),

    GlassFishResponseError (400),
    GlassFishWrongConfigured (401),
    GlassFishSubscriberInactive (402),
    GlassFishSubscriberNotSupported (403),

    /**
     * Catch-all code, set apart from every band at 1000.
     */
    AnyError (1000);


    /**
     * Set once by the constructor. Enum constants are shared singletons, so this must not be
     * changed at runtime.
     */
    private int value;

    private ErrorCode(int value) {
        this.value = value;
    }
}
