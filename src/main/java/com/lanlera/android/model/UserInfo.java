package com.lanlera.android.model;

/**
 * Holds one shared object for the app process with the phone number, the current account, a paused
 * account and two free strings. The convenience getters read names and avatars from those accounts
 * and return an empty string instead of null when an account is not set.
 */
public class UserInfo{

    private static UserInfo userInfo;
    
    private String phone;
    private Account currentAccount;
    private Account pauseAccount;
    
    private String preView;
    private String content;
    private UserInfo(){
        
    }
    
    /**
     * Creates the object lazily. The null check inside the lock keeps two threads that both saw
     * null from creating two objects.
     */
    public static UserInfo getInstance(){
        if(userInfo==null){
            synchronized (UserInfo.class) {
                if(userInfo==null){
                    userInfo=new UserInfo();
                }
            }
        }
        return userInfo;
    }
    
    public String getCurrentAccountName(){
        // Returns "" with no current account, but can still return null if the account has no
        // account string set.
        return currentAccount!=null?currentAccount.getUserAccount():"";
    }
    
    public String getCurrentAccountNick(){
        return currentAccount!=null?currentAccount.getUserName():"";
    }
    
    public String getCurrentHeadImg(){
        return currentAccount!=null?currentAccount.getUserAvatar():"";

    }
    
    public String getPauseAccountName(){
        return pauseAccount!=null?pauseAccount.getUserAccount():"";
    
    }
    
    
    public String getPhone() {
        // Never returns null: an unset phone reads as "".
        return phone!=null?phone:"";
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Account getCurrentAccount() {
        return currentAccount;
    }

    public void setCurrentAccount(Account currentAccount) {
        this.currentAccount = currentAccount;
    }

    /**
     * Unlike the name getters, this and getContent may return null.
     */
    public String getPreView() {
        return preView;
    }

    public void setPreView(String preView) {
        this.preView = preView;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
    
    public Account getPauseAccount() {
        return pauseAccount;
    }

    public void setPauseAccount(Account pauseAccount) {
        this.pauseAccount = pauseAccount;
    }
    
}
