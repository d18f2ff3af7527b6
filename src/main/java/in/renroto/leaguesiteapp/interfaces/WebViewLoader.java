/*
 * Lets a host show or hide a loading indicator while pages load.
 */
package in.renroto.leaguesiteapp.interfaces;

public interface WebViewLoader {
    void showLoading(final boolean isLoading);
}
