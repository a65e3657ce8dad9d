/*
 * A closed pair of accrual kinds, Earned and Bought.
 */
package com.eltenix.analytics.external.analytics

enum class DTDAccrualType { Earned, Bought }
