/*
 * Pairs a category id with its display name, both plain strings with no defaults.
 */
package com.taltetro.data;

// 保存分类数据的实体
public class TypeData {
    public String type_id;
    public String type_name;
}
