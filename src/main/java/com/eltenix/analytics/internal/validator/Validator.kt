/*
 * isAllExcluded is true only for true, and treats null as false.
 */
package com.eltenix.analytics.internal.validator

internal object Validator {
    fun isAllExcluded(all: Boolean?) = all == true
}
