package com.zenvitor.firmware.ui.activity.base

import android.support.v7.app.AppCompatActivity

import com.zenvitor.firmware.support.inject.ViewInject

/**
 * Fills every @ViewInject field of the activity with its view once the content view is set.
 */
open class BaseActivity : AppCompatActivity() {

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        var type: Class<*>? = javaClass
        while (type != null && type != BaseActivity::class.java) {
            for (field in type.declaredFields) {
                val inject = field.getAnnotation(ViewInject::class.java) ?: continue
                field.isAccessible = true
                field.set(this, findViewById(inject.id))
            }
            type = type.superclass
        }
    }
}
