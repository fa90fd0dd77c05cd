// Stand-in for the ads library's remote configuration: typed parameters with defaults that let a
// user reach the rate dialog on a back press.
package config;

import java.util.HashMap;
import java.util.Map;

import rate.RateHelper;

public class Configuration {
    public static final class Param<T> {
        final T defaultValue;

        Param(T defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

    public static final Param<Boolean> RATE_ON_BACK_PRESS = new Param<>(true);
    public static final Param<RateHelper.RateMode> RATE_MODE = new Param<>(RateHelper.RateMode.ALL);

    private final Map<Param<?>, Object> values = new HashMap<>();

    public Boolean getBoolean(Param<Boolean> param) {
        return get(param);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Param<T> param) {
        return values.containsKey(param) ? (T) values.get(param) : param.defaultValue;
    }

    public <T> void set(Param<T> param, T value) {
        values.put(param, value);
    }
}
