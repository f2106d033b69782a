/*
 * Static entry points for HTTP, debug, system and database log messages; their bodies do nothing
 * with the text passed in.
 */
package com.taltetro.commom;

/**
 * 保留做打印日志功能
 */

public class Log {

    public static void http(String content) {

    }
   //调试
    public static void debug(String content) {

    }
    //系统
   public static void system(String content) {


    }

    public static void database(String msg){

    }
}
