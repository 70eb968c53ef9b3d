package com.dranotix.presencesdk.transfer;

/**
 * How the recipient is reached: by email, or by SMS to a phone number.
 */
enum TransferRecipientType {
    /**
     * The tests expect EMAIL for an email address and SMS for a phone number.
     */
    RECIPIENT_TYPE_EMAIL,
    RECIPIENT_TYPE_SMS
}
