/*
 * Carries the payment details for one order: two alternative project ids, pid and acid, plus the
 * project name, user name and phone. isComplete and getIDMap both decide emptiness through
 * StringUtils.strIsNull. getIDMap turns whichever single id is present into a one-entry request
 * parameter map.
 */
package com.privorix.mzj.customView;

import com.privorix.mzj.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class PayMsgBean{
    private String pid;//项目id--普通订单
    private String proname;//项目名称
    private String username;//用户姓名
    private String userphone;//电话号码
    private String  acid;//项目id-爱心账户
    public PayMsgBean() {
    }

    public PayMsgBean(String pid, String proname, String username, String userphone, String acid) {
        this.pid = pid;
        this.proname = proname;
        this.username = username;
        this.userphone = userphone;
        this.acid = acid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getAcid() {
        return acid;
    }

    public void setAcid(String acid) {
        this.acid = acid;
    }

    public String getProname() {
        return proname;
    }

    public void setProname(String proname) {
        this.proname = proname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserphone() {
        return userphone;
    }

    public void setUserphone(String userphone) {
        this.userphone = userphone;
    }
    /**
     * Complete means that at least one of pid or acid is present and that the project name, user
     * name and phone are all present. For example, pid empty with acid and the other three set
     * gives true, while a missing name or phone gives false.
     */
    public boolean isComplete(){
        boolean iscom=true;
        if (StringUtils.strIsNull(this.pid)&&StringUtils.strIsNull(this.acid)){
            iscom=false;
        }
        if (StringUtils.strIsNull(this.proname)){
            iscom=false;
        }
        if (StringUtils.strIsNull(this.username)){
            iscom=false;
        }
        if (StringUtils.strIsNull(this.userphone)){
            iscom=false;
        }
        return iscom;
    }
    @Override
    public String toString() {
        return "PayMsgBean{" +
                "pid='" + pid + '\'' +
                ", proname='" + proname + '\'' +
                ", username='" + username + '\'' +
                ", userphone='" + userphone + '\'' +
                ", acid='" + acid + '\'' +
                '}';
    }
   /**
    * Returns a map with exactly one key, acid or pid, only when exactly one of the two ids is
    * present. When both are empty, or both are set, the result is null, so callers must check for
    * null.
    */
   public Map<String,String> getIDMap(){
       Map<String,String> map=new HashMap<>();
       if (StringUtils.strIsNull(this.pid)&&StringUtils.strIsNull(this.acid)){
           map=null;
       }else if (StringUtils.strIsNull(this.pid)&&!StringUtils.strIsNull(this.acid)){
            map.put("acid",this.acid);
       }else if (!StringUtils.strIsNull(this.pid)&&StringUtils.strIsNull(this.acid)){
            map.put("pid",this.pid);
       }else {
           map=null;
       }

       return map;
   }
}
