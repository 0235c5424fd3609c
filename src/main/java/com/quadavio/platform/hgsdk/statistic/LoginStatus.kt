/*
 * Holds the latest login model and action type as shared, mutable, process-wide state.
 */
package com.quadavio.platform.hgsdk.statistic

object LoginStatus {

    var loginModel = 0

    var loginType = 0

    fun updateStatus(loginModel: Int, actionType: Int) {
        this.loginModel = loginModel
        loginType = actionType
    }
}
