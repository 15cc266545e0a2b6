/*
 * Session start callbacks for readiness or timeout, and both default to doing nothing.
 */
package com.evrovan.scannersdk.core.basic.interfaces

interface SessionListener {
    fun onSessionReady(session: IConnectSession){}

    fun onSessionStartTimeOut(session: IConnectSession){}
}
