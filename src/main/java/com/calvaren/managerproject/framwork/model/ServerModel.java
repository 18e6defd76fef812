/*
 * Serializable data holder for a server entry and its nested author record, with toString methods
 * that print every field.
 */
package com.calvaren.managerproject.framwork.model;

import java.io.Serializable;

public class ServerModel implements Serializable {
    /**
     * Fixed version id, so serialized instances stay readable after the class changes as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = -828322761336296999L;

    public String method;
    public String ip;
    public String url;
    public String des;
    public String upload;
    /**
     * Prints author through Author.toString, or the text null when author is unset.
     */
    @Override
    public String toString() {
        return "ServerModel{" +
                "method='" + method + '\'' +
                ", ip='" + ip + '\'' +
                ", url='" + url + '\'' +
                ", des='" + des + '\'' +
                ", upload='" + upload + '\'' +
                ", author=" + author +
                '}';
    }

    public Author author;
    /**
     * A non-static inner class, so each Author keeps a reference to an enclosing ServerModel,
     * which is serialized along with it.
     */
    public class Author implements Serializable{
        private static final long serialVersionUID = 2701611773813762723L;
        public String name;
        public String fullname;
        public String github;
        public String address;
        public String qq;
        public String email;
        public String des;
        @Override
        public String toString() {
            return "Author{" +
                    "name='" + name + '\'' +
                    ", fullname='" + fullname + '\'' +
                    ", github='" + github + '\'' +
                    ", address='" + address + '\'' +
                    ", qq='" + qq + '\'' +
                    ", email='" + email + '\'' +
                    ", des='" + des + '\'' +
                    '}';
        }
    }
}
