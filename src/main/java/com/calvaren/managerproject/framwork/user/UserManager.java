/*
 * Holds one shared UserManager and one static User, and hands login checks, token saving and
 * clearing to that User.
 */
package com.calvaren.managerproject.framwork.user;

public class UserManager {
    private static UserManager userManager = new UserManager();
    private static User user = new User();

    public static UserManager getInstance(){
        return  userManager;
    }

    /*用户是否登录过*/
    public boolean isLogin() {
        return user.isLogin();
    }


    /* 缓存用户Token和凭证 */
    public void saveToken(String account_id, String account_token) {
        // The id is set before the token, and each is cached as it is set.
        user.setAccount_id(account_id).setAccount_token(account_token);
    }

    /* 清除缓存的用户信息 */
    public void clearToken() {
        user.clear();
    }
    public static User getAppUser() {
        return user;
    }
}
