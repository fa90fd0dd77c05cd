// Stand-in for the ads library's config store: its Reader reads stored values from Preferences.
package config

import premium.Preferences

class ConfigStore {
    object Reader {
        @JvmStatic
        fun getString(preferences: Preferences, key: String, defaultValue: String) = preferences.getString(key, defaultValue)
    }
}
