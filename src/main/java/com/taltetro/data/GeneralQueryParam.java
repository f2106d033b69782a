/*
 * Describes one named report parameter as a tagged value. DataType tells which of StrData, IntData
 * or DecData holds the value, and each typed constructor sets the tag and the matching slot
 * together.
 */
package com.taltetro.data;

public class GeneralQueryParam {
    /**
     * Codes for DataType. Date and date-time have codes but no constructor here, so such a
     * parameter has to be built with the no-argument constructor and its fields set by hand.
     */
    public static class Constant{
        public static final int dataTypeStr = 0;
        public static final int dataTypeInt = 1;
        public static final int dataTypeDecimal = 2;
        public static final int dataTypeDate = 3;
        public static final int dataTypeDateTime = 4;
    }

    public String Name="";
    public int DataType=0;//0 string,1 int,2 decimal,3 date,4,date time
    public String StrData="";
    public int IntData=0;
    public double DecData=0;

    public GeneralQueryParam(){}

    /**
     * Overload choice follows the argument's static type: ("n", 5) makes an int parameter, while
     * ("n", 5.0) makes a decimal one.
     */
    public GeneralQueryParam(String name, double decData) {
        Name = name;
        DataType = Constant.dataTypeDecimal;
        DecData = decData;
    }

    public GeneralQueryParam(String name, int intData) {
        Name = name;
        DataType = Constant.dataTypeInt;
        IntData = intData;
    }

    public GeneralQueryParam(String name, String strData) {
        Name = name;
        DataType = Constant.dataTypeStr;
        StrData = strData;
    }
}
