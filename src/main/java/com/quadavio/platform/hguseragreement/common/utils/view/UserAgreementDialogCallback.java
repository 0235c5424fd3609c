/*
 * Lets the caller learn that UserAgreementDialog was dismissed by its back or close button.
 */
package com.quadavio.platform.hguseragreement.common.utils.view;

public interface UserAgreementDialogCallback {
    void isClose();
}
