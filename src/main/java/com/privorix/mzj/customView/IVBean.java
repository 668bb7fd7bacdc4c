/*
 * Pairs an integer id with an image path, and equals and hashCode both use these two fields, so
 * equal beans hash alike. compareTo sorts in descending order: the higher id comes first, and for
 * equal ids the path that sorts later as a string comes first. For example, comparing a bean with
 * id 3 against one with id 5 gives 5-3=2, so the id 3 bean is placed after the id 5 bean.
 */
package com.privorix.mzj.customView;

import android.support.annotation.NonNull;

/**
 *  显示图片的Bean
 */
public class IVBean implements Comparable<IVBean>{
    private int id;
    private String path;

    public IVBean() {

    }

    public IVBean(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "IVBean{" +
                "id=" + id +
                ", path='" + path + '\'' +
                '}';
    }
    //    更改排序顺序
    @Override
    public int compareTo(@NonNull IVBean another) {
//       先按照id排序
       return another.getId()-getId()==0?another.getPath().compareTo(this.getPath()):another.getId()-this.id;


    }
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IVBean){
            IVBean iv= (IVBean) obj;
            if (iv.getId()==this.getId()&&iv.getPath().equals(this.getPath())){
                return true;
            }
        }
        return false;
    }
    @Override
    public int hashCode() {
        return this.getPath().hashCode()*37+id;
    }
}
