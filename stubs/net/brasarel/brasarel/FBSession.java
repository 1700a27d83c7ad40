// Stand-in for the Facebook Connect sign-in type FBSession, which is outside code: the app names it only
// in its unused delegate interfaces (IDialogDelegate, IRequestDelegate, ISessionDelegate).
package net.brasarel.brasarel;

public class FBSession {
}
