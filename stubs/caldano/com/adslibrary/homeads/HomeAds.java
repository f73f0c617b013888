/* Stand-in for the maker's ads library (not served by any registry here): the home-screen ads, none here. */
package caldano.com.adslibrary.homeads;

import android.content.Context;

public class HomeAds {
    public static void init(Context context) {
    }
}
