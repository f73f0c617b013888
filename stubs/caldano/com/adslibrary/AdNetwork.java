/* Stand-in for the maker's ads library (not served by any registry here): the ad networks it serves. */
package caldano.com.adslibrary;

public enum AdNetwork {
    ADMOB, FACEBOOK
}
