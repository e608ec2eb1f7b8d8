/*
 * Holds a titled set of notification options. Each Option has a title and two Param settings, one
 * for email and one for push, and each Param pairs a notify flag with a param string. Every class
 * is Serializable, so the whole tree can be written with Java serialization.
 */
package com.miritec.MiriTec.model;

import java.io.Serializable;

public class Notifications implements Serializable {

    private static final long serialVersionUID = 1646996260168985877L;

    private String title;

    /**
     * getOptions and setOptions hand over this array itself, so writes into it show up in this
     * object.
     */
    private Option options[];

    public String getTitle() {
        return title;
    }

    public void setTitle(String mTitle) {
        this.title = mTitle;
    }

    public Option[] getOptions() {
        return options;
    }

    public void setOptions(Option[] mOptions) {
        this.options = mOptions;
    }

    /**
     * Option and Param are inner, not static, classes, so each instance needs an enclosing
     * Notifications, and serializing one also writes that enclosing object.
     */
    public class Option implements Serializable {
        private static final long serialVersionUID = 3574013539910711163L;

        private String title;

        private Param email;

        private Param push;

        public String getTitle() {
            return title;
        }

        public void setTitle(String mTitle) {
            this.title = mTitle;
        }

        public Param getEmail() {
            return email;
        }

        public void setEmail(Param email) {
            this.email = email;
        }

        public Param getPush() {
            return push;
        }

        public void setPush(Param push) {
            this.push = push;
        }

    }

    public class Param implements Serializable {

        private boolean notify;

        private String param;

        public boolean isNotify() {
            return notify;
        }

        public void setNotify(boolean mNotify) {
            this.notify = mNotify;
        }

        public String getParam() {
            return param;
        }

        public void setParam(String mParam) {
            this.param = mParam;
        }
    }
}
