/*
 * Carries a user together with a redirect-to-credits flag, which setRedirectCredits can change
 * later.
 */
package com.evvirio.paradigm.helper.storage;

public class AccountRefreshEvent {

    public AccountRefreshEvent(User user, boolean redirectCredits) {
        this.user = user;
        this.redirectCredits = redirectCredits;
    }

    private User user;
    /**
     * This initializer runs before the constructor body, so the constructor's argument wins.
     */
    private boolean redirectCredits=false;

    public void setRedirectCredits(boolean value){
        redirectCredits = value;
    }

    public boolean willRedirectToCredits(){
        return redirectCredits;
    }

    public User getUser() {
        return user;
    }
}
