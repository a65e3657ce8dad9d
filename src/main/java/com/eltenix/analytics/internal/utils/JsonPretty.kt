/*
 * Re-indents a JSON object string by four spaces; other input throws JSONException.
 */
package com.eltenix.analytics.internal.utils

import org.json.JSONObject

object JsonPretty {
    fun toPrettyJson(json: String): String = JSONObject(json).toString(4)
}
