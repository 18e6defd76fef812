package com.calvaren.managerproject.framwork.model;

import java.io.Serializable;

/**
 * Server reply {code, msg, status, data}; JsonConvert parses it and SimpleResponse copies into it.
 */
public class LzyResponse<T> implements Serializable {
    private static final long serialVersionUID = 5213230387175987834L;

    public int code;

    public String msg;

    public boolean status;

    public T data;
}
