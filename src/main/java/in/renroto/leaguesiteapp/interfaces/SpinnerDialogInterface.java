/*
 * Callback that receives the position picked in a selection dialog.
 */
package in.renroto.leaguesiteapp.interfaces;

public interface SpinnerDialogInterface {
    void setValue(final int position);
}
