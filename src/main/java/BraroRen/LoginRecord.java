package BraroRen;

/**
 Hold the Login credentials: user id is known.
 */
public class LoginRecord
{
    public	String		userid;		// user id
    /**
     * Starts false; only setLoggedIn changes it.
     */
    boolean	loggedIn = false;


    public LoginRecord(String user)
    {
        userid = user;
    }


    public void setLoggedIn(boolean n)
    {
        loggedIn = n;
    }


}	// class LoginRecord
