/*
 * Callbacks for FBSession login and logout; login and pre-logout also pass the user id.
 */
package net.brasarel.brasarel;

/**
 *  
 *  Interface genèrica per a credencials d'usuari.
 */
public interface ISessionDelegate {

    public void sessionDidLogin(FBSession session, Long userId);
    public void sessionDidLogout(FBSession session);
    public void sessionWillLogout(FBSession session, Long userId);
}
