/*
 * Builds a request-body map through chained put calls and serializes it to JSON with fastjson.
 */
package com.calvaren.managerproject.framwork.http;

import com.alibaba.fastjson.JSON;
import com.calvaren.managerproject.framwork.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;

public class MHttpParams {
    private static final String TAG = "MHttpParams";

    /**
     * Static, so each new MHttpParams replaces the map seen by every instance, including ones
     * built earlier.
     */
    public static HashMap<String ,Object> reuestData;
    public static ArrayList list;
    public MHttpParams(){
        reuestData=new HashMap();
    }
    /**
     * Adds the current user's account id under user_id; since it only puts into the map, it can
     * come anywhere in the chain.
     */
    public MHttpParams initParams(){
        reuestData.put("user_id", UserManager.getAppUser().getAccount_id());
        return this;
    }
    public MHttpParams putDataParams(String key,String value){
        reuestData.put(key,value);
        return this;
    }
    public MHttpParams putDataParams(String key,Object value){
        reuestData.put(key,value);
        return this;
    }

    public HashMap<String ,Object> getData(){
           return   reuestData;
    }
  public String toJson(){
        return JSON.toJSONString(reuestData);
    }

}
