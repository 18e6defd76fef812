/*
 * Response holding only code, msg and status, convertible to an LzyResponse.
 */
package com.calvaren.managerproject.framwork.model;

import java.io.Serializable;

public class SimpleResponse<T> implements Serializable {
    private static final long serialVersionUID = -1477609349345966116L;



    public int code;

    public String msg;

    public boolean status;

    /**
     * Copies the three fields into a new LzyResponse; nothing else on it is set here.
     */
    public  LzyResponse toLzyResponse(){
        LzyResponse lzyResponse=new LzyResponse();
        lzyResponse.code=this.code;
        lzyResponse.msg=this.msg;
        lzyResponse.status=this.status;
        return lzyResponse;
    }

}
