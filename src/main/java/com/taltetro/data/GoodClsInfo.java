/*
 * Holds a goods class code and name.
 */
package com.taltetro.data;

public class GoodClsInfo {
    public String type_no;
    public String type_name;

    /**
     * Each line ends in "\n", and a null field prints as "null".
     */
    @Override
    public String toString() {
        String ret="";

        ret+="编码: "+type_no+"\n";
        ret+="名称: "+type_name+"\n";

        return ret;
    }
}
