/*
 * Holds a domain's id, name, online flag and a float percent. All of them are read and written
 * through plain getters and setters with no checks.
 */
package com.entity;

public class DomainEntity {
    private int _id;
    private String _domain_name;
    private boolean _isonline;
    private float percent;

    public int get_id() {
        return _id;
    }
    public void set_id(int _id) {
        this._id = _id;
    }
    public String get_domain_name() {
        return _domain_name;
    }
    public void set_domain_name(String _domain_name) {
        this._domain_name = _domain_name;
    }
    public boolean is_isonline() {
        return _isonline;
    }
    public void set_isonline(boolean _isonline) {
        this._isonline = _isonline;
    }
    public float getPercent() {
        return percent;
    }
    public void setPercent(float percent) {
        this.percent = percent;
    }
}
