/* Stand-in for the maker's ads library (not served by any registry here): its background network services, none here. */
package caldano.com.adslibrary.networkservices;

import android.content.Context;

public class NetworkServices {
    public static void start(Context context) {
    }
}
