/*
 * Callbacks an FBDialog reports to on success, cancel or error, plus a per-URL question about
 * opening it externally.
 */
package net.brasarel.brasarel;

import java.net.URL;

/**
 * Interface genéric de diálegs
 *  
 */
public interface IDialogDelegate {

    public void dialogDidSucceed(FBDialog dialog);
    public void dialogDidCancel(FBDialog dialog);
    public void dialogDidFailWithError(FBDialog dialog, Throwable error);   
    public boolean dialogShouldOpenUrlInExternalBrowser(FBDialog dialog, URL url);
}
