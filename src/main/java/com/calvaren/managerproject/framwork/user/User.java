/*
 * Keeps the user's id, token, icon and nickname in fields and copies each one to
 * PropertiesConfigHelper under a fixed key. Each setter writes the field and then the store. Each
 * getter returns the field, or the stored value when StringUtils.isEmpty finds the field empty, so
 * values saved earlier can be read by a new User.
 */
package com.calvaren.managerproject.framwork.user;

import com.calvaren.managerproject.framwork.utils.PropertiesConfigHelper;
import com.calvaren.managerproject.framwork.utils.StringUtils;

/**
 * 用户管理
 */

public class User {

  /**
   * The setters, getters and clear() must all use these same keys, or a value written under one
   * key is never read or removed.
   */
  private static final String ACCOUNT_ID = "account_id";
  private static final String ACCOUNT_TOKEN = "account_token";
  private static final String ICON = "icon";
  private static final String NICKNAME = "nickName";

  private String account_id;
  private String account_token;
  private String icon;
  private String nickName;

  public User() {

  }

  /* 获取用户ID */
  public String getAccount_id() {
    return getValue(ACCOUNT_ID, account_id);
  }

  public User setAccount_id(String account_id) {
    this.account_id = account_id;
    cache(ACCOUNT_ID, account_id);
    return this;
  }

  /**
   * Both values are read through the getters, so a login that exists only in the store still
   * counts.
   */
  public boolean isLogin() {
    return !StringUtils.isEmpty(getAccount_id()) && !StringUtils.isEmpty(getAccount_token());
  }

  /* 获得用户登录凭证*/
  public String getAccount_token() {
    return getValue(ACCOUNT_TOKEN, account_token);
  }

  /**
   * The field wins over the store. With icon still null and the store holding a value under
   * "icon", getIcon returns the stored value.
   */
  private String getValue(String key, String value) {
    return (StringUtils.isEmpty(value)) ? getCache(key) : value;
  }

  private String getCache(String key) {
    return PropertiesConfigHelper.getStringValue(key);
  }

  public User setAccount_token(String account_token) {
    this.account_token = account_token;
    cache(ACCOUNT_TOKEN, account_token);
    return this;
  }


  public void clear() {
    // The fields become "" and the getters then fall back to the store, so the store keys below
    // must be cleared as well.
    account_id = "";
    account_token = "";
    icon = "";
    nickName = "";
    PropertiesConfigHelper.clear(ACCOUNT_ID);
    PropertiesConfigHelper.clear(ACCOUNT_TOKEN);
    PropertiesConfigHelper.clear(ICON);
    PropertiesConfigHelper.clear(NICKNAME);
  }

  private void cache(String key, String value) {
    PropertiesConfigHelper.sava(key, value);
  }

  public String getIcon() {
    return getValue(ICON, icon);
  }

  public void setIcon(String icon) {
    this.icon = icon;
    cache(ICON, icon);
  }

  public String getNickName() {
    return getValue(NICKNAME, nickName);
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
    cache(NICKNAME, nickName);
  }
}
