package com.dranotix.presencesdk.transfer;

/**
 * The error shown for a failed transfer.
 */
enum TmxTransferError {
    /**
     * The tests expect this for a 403 only while MFA is on for the backend; otherwise GENERIC.
     */
    INVALID_DVT,
    GENERIC
}
