package com.zenvitor.firmware.support.inject

/**
 * Marks a field that BaseActivity fills with the view of this id after setContentView.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class ViewInject(val id: Int)
