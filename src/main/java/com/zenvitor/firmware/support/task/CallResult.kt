package com.zenvitor.firmware.support.task

open class CallResult {
    var isSuccess = true

    // Setting an error message marks the call as failed
    var errorMessage: String = ""
        set(value) {
            // Any assignment, even an empty string, flips isSuccess to false.
            isSuccess=false
            field=value
        }
  var    result:Any?=null
    var   exception:Throwable?=null
    /**
     * Defaults to empty string, not null.
     */
    var errorCode: String? = ""
      
}
