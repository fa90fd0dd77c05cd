// Stand-in for the ads library's preferences: the rate result, kept in shared preferences.
package premium

import android.content.Context

class Preferences(context: Context) {
    private val prefs = context.getSharedPreferences("premium_helper", Context.MODE_PRIVATE)

    fun setRateResult(result: String) {
        prefs.edit().putString("rate_intent", result).apply()
    }

    fun getString(key: String, defaultValue: String): String = prefs.getString(key, defaultValue)!!
}
