/*
 * Groups a Context, an untyped item list, a Bundle of extras and a ConfigHolder in final fields,
 * storing the references as given without copying or null checks.
 */
package params;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import config.ConfigHolder;

public class RequestParams {

    private final Context context;
    private final List items;
    private final Bundle extras;
    private final ConfigHolder config;

    public RequestParams(Context context, List items, Bundle extras, ConfigHolder config) {
        this.context = context;
        this.items = items;
        this.extras = extras;
        this.config = config;
    }

}
