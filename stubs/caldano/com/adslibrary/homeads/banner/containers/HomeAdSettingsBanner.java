/* Stand-in for the maker's ads library (not served by any registry here): a plain placeholder banner. */
package caldano.com.adslibrary.homeads.banner.containers;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class HomeAdSettingsBanner extends TextView {
    public HomeAdSettingsBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setHidden(boolean hidden) {
        setVisibility(hidden ? GONE : VISIBLE);
    }
}
